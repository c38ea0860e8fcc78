/*
 * A 500 error wrapping a cause; its message is String.valueOf(cause), which is "null" when there
 * is no cause.
 */
package oracle.dbtools.http.errors;

/** 500, caused by the given error. */
public class InternalServerException extends HttpErrorException {
    private static final long serialVersionUID = 1L;

    public InternalServerException(Throwable cause) {
        super(500, String.valueOf(cause), cause, null, null);
    }
}
