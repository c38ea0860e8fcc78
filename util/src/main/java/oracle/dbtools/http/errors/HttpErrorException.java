package oracle.dbtools.http.errors;

import oracle.dbtools.common.errors.Problem;

/**
 * An error that becomes an HTTP error response of its status.
 */
public abstract class HttpErrorException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final int status;
    private final transient Reason reason;
    private final transient Problem problem;

    protected HttpErrorException(int status, String message, Throwable cause, Reason reason, Problem problem) {
        super(message, cause);
        this.status = status;
        this.reason = reason;
        this.problem = problem;
    }

    public int status() {
        return status;
    }

    /**
     * The reason, or null. (Not {@code reason()}: a subclass, OriginExchangeException, has a
     * private static method of that name.)
     */
    public Reason getReason() {
        return reason;
    }

    /** The problem, or null. */
    public Problem problem() {
        return problem;
    }
}
