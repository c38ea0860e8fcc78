/*
 * Holds the three texts of a numbered product error (message, cause and action), fixed at
 * construction. ProductErrorMessages fills them from a bundle and uses empty text for a missing
 * key.
 */
package oracle.dbtools.plugin.api.errors;

/**
 * The message, cause and action texts of a numbered product error.
 */
public final class ProductErrorMessage {
    private final String message;
    private final String cause;
    private final String action;

    public ProductErrorMessage(String message, String cause, String action) {
        this.message = message;
        this.cause = cause;
        this.action = action;
    }

    public String message() {
        return message;
    }

    public String cause() {
        return cause;
    }

    public String action() {
        return action;
    }
}
