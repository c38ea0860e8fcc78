/*
 * Serves two broker requests and leaves every other GET or PUT to the HttpServlet defaults. A GET
 * ending in /v2/catalog reads the handler's catalog template from the class path as UTF-8, fills
 * in the handler's tokens for POOL_ID and writes the result as JSON. A PUT under
 * /v2/service_instances/ has its body read by Jackson into a ProvisioningRequest, which goes with
 * the response to the handler, and the handler writes the reply itself. The handler is built on
 * this servlet, so it reaches the same connection, log and mapper.
 */
package oracle.dbtools.dbapi.openservicebroker;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 * The Open Service Broker API over the ords pool: its catalog, and provisioning of database users.
 */
@Provides
@Dispatches({
	@PathTemplate(value = "/openservicebroker/v2/catalog", transport = TransportPolicy.SECURE),
	@PathTemplate(value = "/openservicebroker/v2/service_instances/{instance_id}", transport = TransportPolicy.SECURE) })
public class OpenServiceBrokerServlet extends AbstractOpenServiceBroker {

	private static final long serialVersionUID = 1L;

	// Also the @Named binding the connection is injected under. Being name-based, the UUID made
	// from it is the same on every run, and substring(24) keeps its last group of 12 hex digits.
	private static final String POOL = "ords";

	/** 12 hex digits that stand for the pool in the service and plan ids. */
	private static final String POOL_ID = UUID.nameUUIDFromBytes(POOL.getBytes(StandardCharsets.UTF_8))
			.toString().substring(24);

	private final transient OpenServiceBrokerHandler handler;

	@Inject
	public OpenServiceBrokerServlet(@Named(POOL) Connection connection, Log log) {
		super(connection, log);
		this.handler = new NonCDBServiceHandler(this);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (!req.getRequestURI().endsWith("/v2/catalog")) {
			super.doGet(req, resp);
			return;
		}
		try (InputStream in = classLoaderResources().get(handler.staticCatalogPath()).inputStream()) {
			String catalog = template(streams().asString(in), null).render(handler.tokens(POOL_ID));
			// Set before getWriter so that it applies to the writer.
			resp.setContentType(ContentTypes.JSON.mediaType());
			resp.getWriter().write(catalog);
		}
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (!req.getRequestURI().contains("/v2/service_instances/")) {
			super.doPut(req, resp);
			return;
		}
		handler.provision(mapper().readValue(req.getReader(), ProvisioningRequest.class), resp);
	}
}
