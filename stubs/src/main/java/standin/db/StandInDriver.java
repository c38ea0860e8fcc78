/* Stand-in for the Oracle database: the JDBC driver of URLs jdbc:standin:<path of a data file>.
 * Connections to the same URL share one in-memory Database. Only the JDBC members the project
 * calls work; the others throw SQLFeatureNotSupportedException. */
package standin.db;

import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public final class StandInDriver implements Driver {

	private static final String PREFIX = "jdbc:standin:";

	private static final Map<String, Database> DATABASES = new HashMap<>();

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Database db;
		synchronized (DATABASES) {
			db = DATABASES.get(url);
			if (db == null) {
				DATABASES.put(url, db = Database.load(url.substring(PREFIX.length())));
			}
		}
		Database database = db;
		// Only the three statement factories, close, isClosed and the Object methods work on this
		// connection. Commit, setAutoCommit and every other Connection method throw
		// SQLFeatureNotSupportedException here, unlike a real JDBC driver, which supports them.
		return proxy(Connection.class, (n, a) -> switch (n) {
			case "createStatement" -> statement(Statement.class, database, null);
			case "prepareStatement" -> statement(PreparedStatement.class, database, (String) a[0]);
			case "prepareCall" -> statement(CallableStatement.class, database, (String) a[0]);
			default -> throw new SQLFeatureNotSupportedException(n);
		});
	}

	/** A statement; sql is null for a plain Statement, whose execute methods take the SQL. */
	private static <T extends Statement> T statement(Class<T> type, Database db, String sql) {
		Map<Integer, String> binds = new HashMap<>();
		return proxy(type, (n, a) -> switch (n) {
			case "setString" -> binds.put((Integer) a[0], (String) a[1]);
			case "executeQuery" -> resultSet(db.run(sql != null ? sql : (String) a[0], binds));
			case "execute" -> db.run(sql != null ? sql : (String) a[0], binds) != null;
			default -> throw new SQLFeatureNotSupportedException(n);
		});
	}

	private static ResultSet resultSet(Database.Result result) {
		List<String> rows = result == null ? List.of() : result.rows();
		int[] row = {-1};
		return proxy(ResultSet.class, (n, a) -> {
			if (n.equals("next")) {
				return ++row[0] < rows.size();
			}
			if (!n.equals("getString") && !n.equals("getInt")) {
				throw new SQLFeatureNotSupportedException(n);
			}
			if (!a[0].equals(1) && !result.column().equalsIgnoreCase(String.valueOf(a[0]))) {
				throw new SQLException("Invalid column " + a[0]);
			}
			String value = rows.get(row[0]);
			return n.equals("getString") ? value : value == null ? 0 : Integer.parseInt(value);
		});
	}

	private interface Handler {
		Object call(String name, Object[] args) throws SQLException;
	}

	/** A proxy of the JDBC interface type: close, isClosed and the Object methods, else the handler. */
	private static <T> T proxy(Class<T> type, Handler handler) {
		boolean[] closed = {false};
		return type.cast(Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> switch (m.getName()) {
					case "close" -> closed[0] = true;
					case "isClosed" -> closed[0];
					case "toString" -> "standin " + type.getSimpleName() + "@" + Integer.toHexString(p.hashCode());
					case "hashCode" -> System.identityHashCode(p);
					case "equals" -> p == a[0];
					default -> handler.call(m.getName(), a);
				}));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
