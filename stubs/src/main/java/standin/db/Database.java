/* Stand-in for the Oracle database: the in-memory database, seeded from a data file, that answers
 * the statements the project sends, recognised by their shape (case and white space aside). */
package standin.db;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Database {

	/** One column of a query's result: its name and its rows. */
	record Result(String column, List<String> rows) {}

	private static final String NAME = "\\s*(\\p{L}[\\p{L}\\d_$#]*|\"([^\"]|\"\")+\")\\s*";

	private static final String QUALIFIED = NAME + "(\\." + NAME + ")*(@" + NAME + "(\\." + NAME + ")*)?";

	private static final String VERIFY_USER =
			"select 1 from all_users where username = upper(dbms_assert.simple_sql_name(:username))";

	private static final String REQUESTED = "select upper\\(\\?\\) grant_name from dual";

	private static final String VERIFY_GRANTS = "select count(*) from (#) requested_grants left join "
			+ "(select role grant_name from SYS.DBA_ROLES union select name grant_name from SYS.SYSTEM_PRIVILEGE_MAP) "
			+ "valid_grants on valid_grants.grant_name = requested_grants.grant_name where valid_grants.grant_name is null";

	private static final String CREATE_USER = "BEGIN EXECUTE IMMEDIATE 'CREATE USER ' || DBMS_ASSERT.qualified_sql_name(?) || "
			+ "' IDENTIFIED BY ' || DBMS_ASSERT.enquote_name(?, FALSE) || ' ACCOUNT UNLOCK'; END;";

	private static final String DROP_USER = "BEGIN EXECUTE IMMEDIATE 'DROP USER ' || DBMS_ASSERT.qualified_sql_name(?); END;";

	/** One statement of the broker's script block: a GRANT, or the call that enables a schema for REST. */
	private static final String STEP = " ?(?:EXECUTE IMMEDIATE 'GRANT ([^']+?) TO ([^']+)'|ENABLE_REST_SCHEMA ?\\( ?"
			+ "p_schema ?=> ?'([^']*)' ?, ?p_url_mapping_type ?=> ?'([^']*)' ?, ?"
			+ "p_url_mapping_pattern ?=> ?('[^']*'|NULL) ?, ?p_auto_rest_auth ?=> ?(TRUE|FALSE) ?\\)) ?;";

	private static final Pattern SCRIPT = Pattern.compile("BEGIN(?:" + STEP + ")+ ?END ?;", Pattern.CASE_INSENSITIVE);

	private final Set<String> roles;
	private final Set<String> privileges;
	private final Set<String> users;
	private final String cloudIdentity;
	private final Map<String, Set<String>> grants = new HashMap<>();
	private final Map<String, String> restEnabled = new HashMap<>();

	private Database(Properties data) {
		roles = names(data, "roles");
		privileges = names(data, "privileges");
		users = names(data, "users");
		cloudIdentity = data.getProperty("cloud_identity");
	}

	static Database load(String path) throws SQLException {
		try (Reader in = Files.newBufferedReader(Path.of(path))) {
			Properties data = new Properties();
			data.load(in);
			return new Database(data);
		} catch (IOException e) {
			throw new SQLException("cannot read the stand-in data file " + path, e);
		}
	}

	private static Set<String> names(Properties data, String key) {
		Set<String> names = new HashSet<>();
		for (String name : data.getProperty(key, "").split(",")) {
			if (!name.isBlank()) {
				names.add(name.trim());
			}
		}
		return names;
	}

	/** Runs one statement with its bound values; gives the result of a query, null for any other. */
	synchronized Result run(String sql, Map<Integer, String> binds) throws SQLException {
		// Statements are matched only by their text after trimming, collapsing white space and
		// ignoring case, and are not parsed as Oracle would parse them.
		String s = sql.trim().replaceAll("\\s+", " ");
		if (s.equalsIgnoreCase("SELECT cloud_identity FROM v$pdbs")) {
			return new Result("cloud_identity", Collections.singletonList(cloudIdentity));
		}
		if (s.equalsIgnoreCase(VERIFY_USER)) {
			String name = binds.get(1);
			if (name == null || !name.matches(NAME)) {
				throw ora(44003, "invalid SQL name");
			}
			return new Result("1", users.contains(name.toUpperCase()) ? List.of("1") : List.of());
		}
		if (s.replaceAll("(?i)" + REQUESTED + "( union all " + REQUESTED + ")*", "#").equalsIgnoreCase(VERIFY_GRANTS)) {
			int count = 0;
			for (int i = 1; i <= s.length() - s.replace("?", "").length(); i++) {
				String name = binds.get(i);
				count += name == null || !isGrant(name.toUpperCase()) ? 1 : 0;
			}
			return new Result("count(*)", List.of(String.valueOf(count)));
		}
		if (s.equalsIgnoreCase(CREATE_USER)) {
			String user = user(binds.get(1));
			String password = binds.get(2);
			if (password == null || password.replaceFirst("^\"(.*)\"$", "$1").contains("\"")) {
				throw ora(44003, "invalid SQL name");
			}
			if (users.contains(user) || roles.contains(user)) {
				throw ora(1920, "user name '" + user + "' conflicts with another user or role name");
			}
			users.add(user);
			log("created user " + user);
			return null;
		}
		if (s.equalsIgnoreCase(DROP_USER)) {
			String user = user(binds.get(1));
			if (!users.remove(user)) {
				throw ora(1918, "user '" + user + "' does not exist");
			}
			grants.remove(user);
			restEnabled.remove(user);
			log("dropped user " + user);
			return null;
		}
		if (SCRIPT.matcher(s).matches()) {
			Matcher step = Pattern.compile(STEP, Pattern.CASE_INSENSITIVE).matcher(s);
			while (step.find()) {
				if (step.group(1) != null) {
					grant(step.group(1).toUpperCase(), identifier(step.group(2)));
				} else {
					enableSchema(identifier(step.group(3)), step.group(4), step.group(5), step.group(6));
				}
			}
			return null;
		}
		// Any statement of another shape gets ORA-00900 here, whereas Oracle would run any valid
		// statement.
		throw ora(900, "invalid SQL statement");
	}

	private void grant(String grant, String grantee) throws SQLException {
		if (!isGrant(grant)) {
			throw grant.contains(" ") ? ora(990, "missing or invalid privilege") : ora(1919, "role '" + grant + "' does not exist");
		}
		if (!users.contains(grantee) && !roles.contains(grantee)) {
			throw ora(1917, "user or role '" + grantee + "' does not exist");
		}
		grants.computeIfAbsent(grantee, k -> new LinkedHashSet<>()).add(grant);
		log("granted " + grant + " to " + grantee);
	}

	private void enableSchema(String schema, String type, String pattern, String autoRESTAuth) throws SQLException {
		if (!users.contains(schema)) {
			throw ora(1917, "user or role '" + schema + "' does not exist");
		}
		String mapping = "url_mapping_type=" + type + " url_mapping_pattern="
				+ (pattern.startsWith("'") ? pattern.substring(1, pattern.length() - 1) : null)
				+ " auto_rest_auth=" + autoRESTAuth.toLowerCase();
		restEnabled.put(schema, mapping);
		log("enabled REST schema " + schema + " " + mapping);
	}

	private boolean isGrant(String name) {
		return roles.contains(name) || privileges.contains(name);
	}

	/** The user of a qualified_sql_name argument in CREATE USER or DROP USER. */
	private static String user(String name) throws SQLException {
		if (name == null || !name.matches(QUALIFIED)) {
			throw ora(44004, "invalid qualified SQL name");
		}
		if (!name.matches(NAME)) {
			throw ora(922, "missing or invalid option");
		}
		return identifier(name);
	}

	/** A quoted name as written, an unquoted one in upper case. */
	private static String identifier(String name) {
		name = name.trim();
		return name.matches("\".+\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name.toUpperCase();
	}

	private static SQLException ora(int code, String message) {
		return new SQLException(String.format("ORA-%05d: %s", code, message), null, code);
	}

	private static void log(String change) {
		System.err.println("standin: " + change);
	}
}
