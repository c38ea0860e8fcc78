/*
 * Drives the servlet directly through service(), with mocked requests and responses, against a
 * JDBC connection opened for each test. Plan ids are read from the catalog before each PUT, so
 * request bodies follow the catalog template. Provisioning is judged by the response, by what the
 * database wrote to System.err and by doesUserExist. No dispatcher wraps the servlet, so HTTP
 * errors reach the tests as thrown BadRequestException or InternalServerException.
 */
package oracle.dbtools.dbapi.openservicebroker;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.*;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.SQLScripts;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.logging.Log;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OpenServiceBrokerServletTest {

	private Connection db;

	private OpenServiceBrokerServlet servlet;

	@BeforeEach
	void setUp() throws SQLException {
		db = DriverManager.getConnection("jdbc:standin:../stubs/standin.properties");
		servlet = new OpenServiceBrokerServlet(db, new Log("test"));
	}

	/**
	 * The URI carries the /ords prefix, and the servlet checks only its tail. The protocol is
	 * mocked because HttpServlet's default handlers read it to choose between 405 and 400.
	 */
	private static HttpServletResponse call(OpenServiceBrokerServlet s, String method, String path, String body,
			StringWriter out) throws Exception {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getMethod()).thenReturn(method);
		when(req.getProtocol()).thenReturn("HTTP/1.1");
		when(req.getRequestURI()).thenReturn("/ords/openservicebroker/v2/" + path);
		when(req.getReader()).thenReturn(new BufferedReader(new StringReader(body)));
		HttpServletResponse resp = mock(HttpServletResponse.class);
		when(resp.getWriter()).thenReturn(new PrintWriter(out));
		s.service(req, resp);
		return resp;
	}

	/**
	 * Also asserts that the catalog is served as JSON with exactly one service.
	 */
	private JsonNode plans() throws Exception {
		StringWriter out = new StringWriter();
		verify(call(servlet, "GET", "catalog", "", out)).setContentType("application/json");
		JsonNode services = servlet.mapper().readTree(out.toString()).get("services");
		assertEquals(1, services.size());
		return services.get(0).get("plans");
	}

	/** PUT of a service instance with the plan (0 create user, 1 REST-enabled) and parameters ('' for "). */
	private HttpServletResponse put(OpenServiceBrokerServlet s, int plan, String parameters, StringWriter out)
			throws Exception {
		// Single quotes are swapped for double quotes afterwards, so parameters may be written
		// with ' too. organization_guid is not a ProvisioningRequest field and is ignored.
		String body = "{'service_id':'x','plan_id':'" + plans().get(plan).get("id").asText()
				+ "','organization_guid':'o','parameters':" + parameters + "}";
		return call(s, "PUT", "service_instances/1", body.replace('\'', '"'), out);
	}

	/** Provisions and gives what the stand-in database logged meanwhile. */
	private String provision(int plan, String user, String parameters) throws Exception {
		// The database writes its log to System.err, which is captured here with autoflush and put
		// back in finally, even when an assertion fails.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StringWriter out = new StringWriter();
		System.setErr(new PrintStream(log, true));
		try {
			verify(put(servlet, plan, "{'user':'" + user + "','password':'Secret1'," + parameters + "}", out))
					.setStatus(201);
		} finally {
			System.setErr(err);
		}
		assertEquals("{\"state\":\"succeeded\",\"description\":\"Created user " + user + "\"}", out.toString());
		assertTrue(new NonCDBServiceHandler(servlet).doesUserExist(user));
		return log.toString();
	}

	/**
	 * Passes only if put throws BadRequestException with status 400 and a message holding every
	 * given part.
	 */
	private void assertBadRequest(OpenServiceBrokerServlet s, int plan, String parameters, String... message) {
		BadRequestException e = assertThrows(BadRequestException.class,
				() -> put(s, plan, parameters, new StringWriter()));
		assertEquals(400, e.status());
		for (String part : message) {
			assertTrue(e.getMessage().contains(part), e.getMessage());
		}
	}

	@Test
	void catalogListsOneServiceAndTwoPlans() throws Exception {
		StringWriter out = new StringWriter();
		call(servlet, "GET", "catalog", "", out);
		JsonNode service = servlet.mapper().readTree(out.toString()).get("services").get(0);
		String id = service.get("id").asText();
		// The leading groups come from the template. The last 12 digits are POOL_ID, which both
		// plan ids must share.
		assertTrue(id.matches("c03a85a4-dc35-db7d-3692-[0-9a-f]{12}"), id);
		String pool = id.substring(24);
		JsonNode plans = plans();
		assertEquals(2, plans.size());
		assertEquals("c03a85a4-dc35-c8ef-971e-" + pool, plans.get(0).get("id").asText());
		assertEquals("c03a85a4-dc35-c8ef-e432-" + pool, plans.get(1).get("id").asText());
	}

	@Test
	void createUserPlanCreatesTheUserWithItsGrants() throws Exception {
		String log = provision(0, "osb_alice", "'grants':['connect','CREATE SESSION']");
		// Grants and the user name are upper-cased, so connect becomes CONNECT to the upper-cased
		// user.
		assertTrue(log.contains("granted CONNECT to OSB_ALICE"), log);
		assertTrue(log.contains("granted CREATE SESSION to OSB_ALICE"), log);
		assertFalse(log.contains("enabled REST schema"), log);
		// The same name in another case is refused as already existing. The message names the
		// field and echoes the name as it was sent.
		assertBadRequest(servlet, 0, "{'user':'OSB_Alice','password':'p','grants':['CONNECT']}",
				"parameters.user", "OSB_Alice", "already exists");
	}

	@Test
	void restEnabledPlanAlsoEnablesTheSchema() throws Exception {
		String log = provision(1, "osb_bob", "'grants':['RESOURCE']");
		assertTrue(log.contains("granted RESOURCE to OSB_BOB"), log);
		// Without mapping parameters the REST plan uses BASE_PATH, no pattern and auto_rest_auth
		// false. The next call shows that given values are passed through.
		assertTrue(log.contains("enabled REST schema OSB_BOB url_mapping_type=BASE_PATH url_mapping_pattern=null "
				+ "auto_rest_auth=false"), log);
		log = provision(1, "osb_carol", "'grants':['CONNECT'],'url_mapping_type':'BASE_URL',"
				+ "'url_mapping_pattern':'carol','auto_rest_auth':true");
		assertTrue(log.contains("enabled REST schema OSB_CAROL url_mapping_type=BASE_URL url_mapping_pattern=carol "
				+ "auto_rest_auth=true"), log);
	}

	@Test
	void invalidParametersAreBadRequests() throws Exception {
		// Each invalid field is reported under parameters.<field>. A non-boolean auto_rest_auth
		// instead fails the mapping as a whole with a format message. No attempt leaves the user
		// behind.
		assertBadRequest(servlet, 0, "{'user':'osb_dan','password':'p','grants':['CONNECT','NO_SUCH_ROLE']}",
				"parameters.grants");
		assertBadRequest(servlet, 0, "{'user':'osb_dan','grants':['CONNECT']}", "parameters.password", "missing");
		assertBadRequest(servlet, 1, "{'user':'osb_dan','password':'p','grants':['CONNECT'],"
				+ "'url_mapping_type':'BASE'}", "parameters.url_mapping_type");
		assertBadRequest(servlet, 0, "{'user':'osb_dan','password':'p','auto_rest_auth':'maybe'}",
				"parameters", "format");
		assertFalse(new NonCDBServiceHandler(servlet).doesUserExist("osb_dan"));
	}

	@Test
	void failedScriptDropsTheUserItCreated() throws Exception {
		// Delegates every call to db except createStatement, which throws. The ORA text reaches
		// the client in the 400 message.
		Connection failing = mock(Connection.class, delegatesTo(db));
		doThrow(new SQLException("ORA-01031: insufficient privileges")).when(failing).createStatement();
		assertBadRequest(new OpenServiceBrokerServlet(failing, new Log("test")), 0,
				"{'user':'osb_erin','password':'p','grants':['CONNECT']}", "ORA-01031: insufficient privileges");
		assertFalse(new NonCDBServiceHandler(servlet).doesUserExist("osb_erin"));
	}

	@Test
	void unreadableTemplateFailsTheRequest() throws Exception {
		// streams() is package-private, so a subclass here can fail every template read. put still
		// reads plan ids through the unchanged servlet field, so only provisioning sees the
		// failure, which gives 500 and no user.
		OpenServiceBrokerServlet unreadable = new OpenServiceBrokerServlet(db, new Log("test")) {
			@Override
			Streams streams() {
				return in -> {
					throw new IOException("unreadable");
				};
			}
		};
		InternalServerException e = assertThrows(InternalServerException.class, () -> put(unreadable, 0,
				"{'user':'osb_fay','password':'p','grants':['CONNECT']}", new StringWriter()));
		assertEquals(500, e.status());
		assertFalse(new NonCDBServiceHandler(servlet).doesUserExist("osb_fay"));
	}

	@Test
	void scriptStopsAtTheFailingBlockWhichTheErrorReportStartsAt() {
		// Blocks end at a line holding /. Execution stops at the failing DROP, so the second grant
		// never runs, and errorReport cuts the output at the ORA- line.
		String output = SQLScripts.execute(db, "BEGIN EXECUTE IMMEDIATE 'GRANT CONNECT TO HR'; END;\n/\n"
				+ "DROP TABLE nothing\n/\nBEGIN EXECUTE IMMEDIATE 'GRANT DBA TO HR'; END;\n/\n");
		assertEquals("PL/SQL procedure successfully completed.\nORA-00900: invalid SQL statement", output);
		assertEquals("ORA-00900: invalid SQL statement", servlet.errorReport(output));
	}
}
