/*
 * Holds HTTP status codes as int constants, in a class that is never instantiated.
 */
package oracle.dbtools.common.http;

public final class HttpErrorCodes {
    public static final int FORBIDDEN = 403;

    private HttpErrorCodes() {
    }
}
