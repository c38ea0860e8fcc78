package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of a PUT to a service instance; fields other than these are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvisioningRequest {
	public String service_id;

	public String plan_id;

	/** Any JSON value; the handler maps it to a CreateUserRequest. */
	public Object parameters;
}
