package oracle.dbtools.common.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;

public final class SQLScripts {
    private static final String COMPLETED = "PL/SQL procedure successfully completed.";

    private SQLScripts() {
    }

    /**
     * Runs the script's PL/SQL blocks, each ended by a line holding only {@code /}, in order.
     *
     * @return one line per block that ran, then the message of the first failure (the rest is
     *         not run)
     */
    public static String execute(Connection connection, String script) {
        StringJoiner output = new StringJoiner("\n");
        StringBuilder block = new StringBuilder();
        for (String line : script.split("\\r?\\n")) {
            if (!line.trim().equals("/")) {
                block.append(line).append('\n');
                continue;
            }
            String sql = block.toString().trim();
            block.setLength(0);
            if (sql.isEmpty()) {
                continue;
            }
            try (Statement statement = connection.createStatement()) {
                statement.execute(sql);
                output.add(COMPLETED);
            } catch (SQLException e) {
                output.add(e.getMessage());
                break;
            }
        }
        return output.toString();
    }
}
