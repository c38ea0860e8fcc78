package oracle.dbtools.dbapi.openservicebroker;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Serves the broker requests for one kind of database.
 */
public interface OpenServiceBrokerHandler {

	/** Creates what the request asks for and writes the response. */
	void provision(ProvisioningRequest provisioningRequest, HttpServletResponse resp);

	/** Class-path location of the catalog template. */
	String staticCatalogPath();

	/** The catalog template's values: the service and plan ids made with the pool's identifier. */
	Map<String, String> tokens(String encodedPoolIdentifier);
}
