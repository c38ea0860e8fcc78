package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SQLScripts;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;

public class NonCDBServiceHandler implements OpenServiceBrokerHandler {

	private static final String CREATE_USER_PLAN_PREFIX = "c03a85a4-dc35-c8ef-971e-";
	
	/**
	 * Both values are bound, not joined in Java. The name must pass qualified_sql_name (ORA-44004
	 * otherwise), and the password is enquoted so it is used as one quoted token.
	 */
	private static final String CREATE_USER_SQL =
		"BEGIN " +
		"EXECUTE IMMEDIATE 'CREATE USER ' || DBMS_ASSERT.qualified_sql_name(?) || " +
			"' IDENTIFIED BY ' || DBMS_ASSERT.enquote_name(?, FALSE) || ' ACCOUNT UNLOCK'; " +
		"END;";
	
	private static final String CREATE_USER_SQL_TASH = 
		"oracle/dbtools/dbapi/openservicebroker/create_user_sql.tash";
	
	private static final String DROP_USER_STMT =
		"BEGIN " +
		"EXECUTE IMMEDIATE 'DROP USER ' || DBMS_ASSERT.qualified_sql_name(?); " +
		"END;";
	
	/**
	 * Double quote, single quote and newline; grant names containing any of them are rejected in
	 * validate.
	 */
	private static final String INVALID_GRANT_CHARS = "\"'\n";
	
	private static final String ORA_INVALID_PRIVILEGE = "ORA-00990";
	
	private static final String ORA_INVALID_QUALIFIED_SQL_NAME = "ORA-44004";
	
	private static final String ORA_INVALID_ROLE = "ORA-01919";

	private static final int ORA_USER_EXISTS_ERROR_CODE = 1920;
	
	/**
	 * Differs from CREATE_USER_PLAN_PREFIX in its fourth group, so a startsWith check on the plan
	 * id tells the two plans apart.
	 */
	private static final String ORDS_ENABLED_PLAN_PREFIX = "c03a85a4-dc35-c8ef-e432-";
	
	private static final String PARAMETERS_GRANTS = "parameters.grants";
	
	private static final String PARAMETERS_PASSWORD = "parameters.password";
	
	private static final String PARAMETERS_URL_MAPPING_TYPE = "parameters.url_mapping_type";
	
	private static final String PARAMETERS_URL_MAPPING_PATTERN = "parameters.url_mapping_pattern";
	
	private static final String PARAMETERS_USER = "parameters.user";
	
	private static final String SERVICE_ID_PREFIX = "c03a85a4-dc35-db7d-3692-";

	private static final String STATIC_CATALOG = 
		"oracle/dbtools/dbapi/openservicebroker/static_catalog.tash";
	
	private static final String TOKEN_KEY_AUTO_REST_AUTH = "auto_rest_auth";
	
	private static final String TOKEN_KEY_CREATE_ORDS_USER_PLAN = "create_ords_user_plan_id";
	
	private static final String TOKEN_KEY_CREATE_USER_PLAN = "create_user_plan_id";
	
	private static final String TOKEN_KEY_PRIVILEGE_OR_ROLE = "privilege_or_role";
	
	private static final String TOKEN_KEY_SERVICE_ID = "service_id";
	
	private static final String TOKEN_KEY_URL_MAPPING_PATTERN = "url_mapping_pattern";
	
	private static final String TOKEN_KEY_URL_MAPPING_TYPE = "url_mapping_type";
	
	private static final String TOKEN_KEY_USER = "user";
	
	private static final String VERIFY_GRANT_STMT_PREFIX = "select count(*) from (";
	
	private static final String VERIFY_GRANT_STMT_SUFFIX = 
			") requested_grants " +
			"left join (select role grant_name from SYS.DBA_ROLES " +
				"union " + 
				"select name grant_name from SYS.SYSTEM_PRIVILEGE_MAP) valid_grants " +
			"on valid_grants.grant_name = requested_grants.grant_name " +
			"where valid_grants.grant_name is null";
	
	private static final String VERIFY_USER_STMT =
		"select 1 from all_users where username = upper(dbms_assert.simple_sql_name(:username))";
	
	private final Resource createUserSQLTash;
	
	private final AbstractOpenServiceBroker osbServlet;
	
	NonCDBServiceHandler(AbstractOpenServiceBroker osbServlet) {
		this.osbServlet = osbServlet;
		
		// get the ".tash" template used to generate the sql to create a new database user
		this.createUserSQLTash = this.osbServlet.classLoaderResources().get(CREATE_USER_SQL_TASH);
	}
	
	@Override
	public void provision(ProvisioningRequest provisioningRequest, HttpServletResponse resp) {
		try {
			// Jackson's convertValue throws IllegalArgumentException when the parameters cannot be
			// mapped to CreateUserRequest; the outer catch turns that into a bad request on
			// "parameters".
			CreateUserRequest parameters = osbServlet.mapper().convertValue(
					provisioningRequest.parameters, CreateUserRequest.class);
	
			validate(parameters);
			
			// Set only after createUser succeeds, so the cleanup paths drop a user only if this
			// call created it, never one that was already there.
			boolean createdUser = false;
			
			try (InputStream resource = createUserSQLTash.inputStream()) {
				String createUserSQLTashString = osbServlet.streams().asString(resource);
				TashTemplate template = osbServlet.template(createUserSQLTashString, null);
				
				String script = template.render(tokens(provisioningRequest.plan_id, parameters));
			
				/* To prevent any type of injection in user provided input-values like 
				 * the user-name or password, the following approach is taken:
				 * - the user-name and password are first passed to 'create user'-statement
				 *   without permissions. If the user-name is recognized to be invalid, a 
				 *   bad request error can be raised and the script is not run. If the 
				 *   user-name is valid and does not collide with some existing user in
				 *   the database, the 'create user'-statement should succeed executing.
				 * - after the user is created successfully, then the statements to grant
				 *   priviliges can be run.
				 */
				createUser(parameters.user, parameters.password);
				
				createdUser = true;
				
				osbServlet.log().fine("OpenServiceBrokerServlet create user PL/SQL script generated for user " + 
						parameters.user);

				String result = runScript(script);
				
				// Success is judged only by this exact output text after trimming; any other
				// output, or null, counts as a failed script and leads to the user being dropped.
				if (result != null && result.trim().equals("PL/SQL procedure successfully completed.")) {
					try (JsonGenerator json = osbServlet.createGenerator(resp.getWriter())) {
						resp.setStatus(HttpServletResponse.SC_CREATED);
						resp.setContentType(ContentTypes.JSON.mediaType());
						
						json.writeStartObject();
						json.writeStringField("state", "succeeded");
						json.writeStringField("description", "Created user " + parameters.user);
						json.writeEndObject();
					} catch (IOException e) {
						throw new InternalServerException(e);
					}
					
				} else {
					String errorReport = "";
					
					osbServlet.log().fine("OpenServiceBrokerServlet did not provision a new user. " +
							"PL/SQL procedure did not successfully complete.");
					
					if (result != null) {
						errorReport = osbServlet.errorReport(result);
						osbServlet.log().fine("OpenServiceBrokerServlet result: " + errorReport);
					}
					
					/* if the script run fails, make sure to remove the created user to
					 * provide a 'clean' provisioning attempt before throwing the Bad Request Exception.
					 */
					try {
						// Existence is checked again so that no drop is tried for a user that is
						// gone. A SQLException during cleanup is only logged, so the bad request
						// below is still thrown.
						if (createdUser && doesUserExist(parameters.user)) {
							dropUser(parameters.user);
						}
					} catch (SQLException e) {
						osbServlet.log().fine(e);
					}

					// ORA-00990 and ORA-01919 are reported against the grants, ORA-44004 against
					// the user name; any other error report is passed to the client as it is.
					if (errorReport != null &&
							(errorReport.startsWith(ORA_INVALID_PRIVILEGE) || 
									errorReport.startsWith(ORA_INVALID_ROLE))) { // privilege or role does not exist
						throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
								"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_GRANTS })));
					} else if (errorReport != null && errorReport.startsWith(ORA_INVALID_QUALIFIED_SQL_NAME)) {
						throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
								"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_USER })));
					}
					throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
							"ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] { errorReport })));
				}
			} catch (IOException e) {
				/* try to drop the user if it was already created, then log the failure and fail
				 * the request. 
				 */
				try {
					if (createdUser && doesUserExist(parameters.user)) {
						dropUser(parameters.user);
					}
				} catch (SQLException ex) {
					osbServlet.log().fine(ex);
				}
				
				osbServlet.log().severe(e);
				throw new InternalServerException(e);
			}
		} catch (IllegalArgumentException ex) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"InvalidFormatException", "Invalid request parameters", new Object[] { "parameters" })));
		} catch (SQLException e) {
			// inspect the first line of the error message to provide a specific reason for Bad Request
			osbServlet.log().fine(e);
			// Reached from createUser for errors other than "user exists", which already became a
			// bad request there, and from doesUserExist during cleanup.
			String errorReport = sqlErrorMessage(e);
			
			if (errorReport != null && errorReport.startsWith(ORA_INVALID_QUALIFIED_SQL_NAME)) {
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
						"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_USER })));
			}
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"ERROR_PROCESSING_REQUEST", "Invalid request parameters", new Object[] { errorReport })));
		}
	}

	// path of the static catalog template
	@Override
	public String staticCatalogPath() {
		return STATIC_CATALOG;
	}

	// service and plan ids, each made of its prefix followed by the encodedPoolIdentifier
	@Override
	public Map<String, String> tokens(String encodedPoolIdentifier) {
		// Each id is a prefix plus encodedPoolIdentifier; for a 12-character identifier the result
		// has the 8-4-4-4-12 layout of a UUID.
		Map<String, String> tokens = new HashMap<>();
		
		tokens.put(TOKEN_KEY_SERVICE_ID, SERVICE_ID_PREFIX + encodedPoolIdentifier);
		tokens.put(TOKEN_KEY_CREATE_USER_PLAN, CREATE_USER_PLAN_PREFIX + encodedPoolIdentifier);
		tokens.put(TOKEN_KEY_CREATE_ORDS_USER_PLAN, ORDS_ENABLED_PLAN_PREFIX + encodedPoolIdentifier);
		
		return tokens;
	}
	
	protected String runScript(String script) throws IOException {
		return SQLScripts.execute(osbServlet.connection(), script);
	}
	
	protected CallableStatement statement(String sql) throws SQLException {
		return osbServlet.connection().prepareCall(sql);
	}
	
	protected void executeStatement(String sql, String... parameters) throws SQLException {
		// Parameters are bound in the order given, so the order of the varargs must match the
		// order of the ? markers in sql.
		try (CallableStatement stmt = statement(sql)) {
			// unnamed params in the prepared statement: 1,2,...,parameters.length
			for (int i = 0; i < parameters.length; i++) {
				stmt.setString(i+1, parameters[i]);
			}
			
			stmt.execute();
		}
	}
	
	protected boolean doesUserExist(String user) throws SQLException {
		try (PreparedStatement ps = osbServlet.connection().prepareStatement(VERIFY_USER_STMT)) {
			ps.setString(1, user);
			
			// The name is compared in uppercase, so "scott" and "SCOTT" are the same user. A name
			// that fails simple_sql_name raises a SQLException instead of returning false.
			return ps.executeQuery().next();
		}
	}
	
	/* returns true if all the grants are known to Oracle by checking DBA_ROLES and SYSTEM_PRIVILEGE_MAP.
	 * Role and privilege names are case-insensitive but will be stored in the respective Oracle views
	 * in uppercase. Therefore, the requested grant names are converted to uppercase.
	 */
	protected boolean areGrantsRecognized(List<String> grantNames) throws SQLException {
		// An empty list counts as not recognized; validate rejects an empty list before this is
		// reached.
		if (grantNames.isEmpty()) {
			return false;
		}
		
		StringBuilder sql = new StringBuilder(VERIFY_GRANT_STMT_PREFIX); 
		
		StringJoiner requestedGrants = new StringJoiner(" union all ");
		
		// One bound subquery per grant, so no grant name is joined into the SQL. Example with two
		// grants: "select count(*) from (select upper(?) grant_name from dual union all select
		// upper(?) grant_name from dual) requested_grants left join ...", binding parameters 1 and
		// 2.
		for (int i = 0; i < grantNames.size(); i++) {
			requestedGrants.add("select upper(?) grant_name from dual");
		}
		
		sql.append(requestedGrants);
		sql.append(VERIFY_GRANT_STMT_SUFFIX);
		
		boolean recognized;
		try (PreparedStatement ps = osbServlet.connection().prepareStatement(sql.toString())) {
			// unnamed params in the prepared statement: 1,2,...,grantNames.size()
			int parameter = 1;
			
			for (String grantName : grantNames) {
				ps.setString(parameter++, grantName);
			}
			
			try (ResultSet rs = ps.executeQuery()) {
				/* a requested grant_name that is found neither in DBA_ROLES nor in
				 * SYSTEM_PRIVILEGE_MAP is matched with a NULL grant_name on the right-hand side
				 * and counted. A count of 0 means the given grants are all recognized
				 * Oracle roles and/or privileges.
				 */
				recognized = rs.next() && rs.getInt(1) == 0;
			}
		}
		
		return recognized;
	}
	
	/* run the statement to create the user with its password but without any privileges.
	 * The pl/sql script generated from the create user template is run after this
	 * statement succeeds.
	 */
	private void createUser(String user, String password) throws SQLException {
		try {
			executeStatement(CREATE_USER_SQL, user, password);
		} catch (SQLException e) {
			// validate already rejects existing users, but another request can create the same
			// name between that check and this statement. This compares the numeric error code,
			// while provision matches message prefixes.
			if (e.getErrorCode() == ORA_USER_EXISTS_ERROR_CODE) {
				osbServlet.log().fine("OpenServiceBrokerServlet create user failed " +
						"because the user already exists: " + user);
				
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
						"InvalidParameterAlreadyExists", "Invalid request parameters",
						new Object[] { PARAMETERS_USER, user })));
			}
			
			throw e;
		}
	}
	
	/* Assumes the first line of the exception message is the actual error message.
	 */
	private String sqlErrorMessage(SQLException e) {
		String message = e.getMessage();
		
		// A null message gives null, which the callers check for. Otherwise the text is cut at the
		// first LF or CRLF.
		return message == null ? null : message.split("\\r?\\n")[0];
	}
	
	// Oracle user names are case-insensitive unless written with double-quotes.
	protected void dropUser(String user) throws SQLException {
		executeStatement(DROP_USER_STMT, user);
	}
	
	// tokens used to render the create user template
	private Map<String, ?> tokens(String plan_id, CreateUserRequest parameters) {
		Map<String, Object> tokens = new HashMap<>();
		
		tokens.put(TOKEN_KEY_USER, parameters.user);
		
		// Each grant entry carries the user as well as the privilege or role, so the template can
		// name the user inside the grant loop.
		if (!parameters.grants.isEmpty()) {
			List<AssociativeArray<String, String>> grants = new ArrayList<>();
			
			for (String privilege_or_role : parameters.grants) {
				Map<String, String> context = new HashMap<>();
				
				context.put(TOKEN_KEY_PRIVILEGE_OR_ROLE, privilege_or_role);
				context.put(TOKEN_KEY_USER, parameters.user);
				
				grants.add(AssociativeArrays.fromMap(context));
			}
			
			tokens.put("grants", grants);
		}
		
		// The URL mapping tokens are only set for the ORDS-enabled plan; for other plans the
		// template gets no such keys.
		if (plan_id.startsWith(ORDS_ENABLED_PLAN_PREFIX)) {
			tokens.put(TOKEN_KEY_URL_MAPPING_TYPE, parameters.urlMappingType);
			tokens.put(TOKEN_KEY_URL_MAPPING_PATTERN, parameters.urlMappingPattern); // can be NULL
			// Passed as the string "true" or "false", not as a Boolean.
			tokens.put(TOKEN_KEY_AUTO_REST_AUTH, Boolean.toString(parameters.autoRESTAuth));
		}
		
		return tokens;
	}
	
	private void validate(CreateUserRequest parameters) {
		/* NOTE: Any errors thrown from this point on indicate an issue with the
		 * provisioning request parameters.
		 */
		if (parameters == null) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"MISSING_REQUIRED_PARAMETER", "Invalid request parameters", new Object[] { "parameters" })));
		}
		
		// The user is checked before the password, so a request with both wrong reports only the
		// user.
		if (NullOrEmpty.nullOrEmpty(parameters.user)) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"MISSING_REQUIRED_PARAMETER", "Invalid request parameters", new Object[] { PARAMETERS_USER })));
		} else if (osbServlet.containsIllegalChars(parameters.user.toCharArray())) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_USER })));
		} else { // check whether the user already exists
			
			try {
				// This pre-check gives a clear "already exists" reply before anything is created;
				// createUser still handles the case where the user appears after this check.
				if (doesUserExist(parameters.user)) {
					throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
							"InvalidParameterAlreadyExists", "Invalid request parameters", 
							new Object[] { PARAMETERS_USER, parameters.user })));
				}
			} catch (SQLException e) {
				// don't disclose any more info to the client
				osbServlet.log().finer(e);
				
				// Query errors are only logged at finer level and reported as an invalid user
				// parameter.
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
						"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_USER })));
			}
		}
		
		if (NullOrEmpty.nullOrEmpty(parameters.password)) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"MISSING_REQUIRED_PARAMETER", "Invalid request parameters", new Object[] { PARAMETERS_PASSWORD })));
		} else if (osbServlet.containsIllegalChars(parameters.password.toCharArray())) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_PASSWORD })));
		}
		
		if (parameters.grants.isEmpty()) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"MISSING_REQUIRED_PARAMETER", "Invalid request parameters", new Object[] { PARAMETERS_GRANTS })));
		} else {
			/* Reject any privilege or role names which are empty or contain quotation
			 * characters ( ", ' ) or newlines.
			 */
			for (String grant : parameters.grants) {
				if (NullOrEmpty.nullOrEmpty(grant) || 
						osbServlet.containsIllegalChars(INVALID_GRANT_CHARS, grant.toCharArray())) {
					throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
							"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_GRANTS })));
				}
			}
			
			try {
				// Runs only after every name has passed the character check above, so only
				// non-empty names without quotes or newlines reach the query.
				if (!areGrantsRecognized(parameters.grants)) {
					throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
						"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_GRANTS })));
				}
			} catch (SQLException e) {
				osbServlet.log().finer(e);
				
				throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_GRANTS })));
			}
		}
		
		if (parameters.urlMappingType == null) {
			// The request object is changed here: a missing type becomes BASE_PATH, and tokens
			// later reads that value.
			parameters.urlMappingType = "BASE_PATH";
		} else if (!parameters.urlMappingType.matches("BASE_PATH|BASE_URL")) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_URL_MAPPING_TYPE })));
		}
		
		// a null urlMappingPattern yields a null token
		if (parameters.urlMappingPattern != null
				&& osbServlet.containsIllegalChars(parameters.urlMappingPattern.toCharArray())) {
			throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class, 
					"InvalidParameter", "Invalid request parameters", new Object[] { PARAMETERS_URL_MAPPING_PATTERN })));
		}
	}
}
