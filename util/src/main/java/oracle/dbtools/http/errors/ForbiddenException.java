/*
 * A 403 error built from a Problem; it takes the problem's message text, which may be null, and
 * its reason.
 */
package oracle.dbtools.http.errors;

import oracle.dbtools.common.errors.Problem;

/** 403: the message is the problem's text. */
public class ForbiddenException extends HttpErrorException {
    private static final long serialVersionUID = 1L;

    public ForbiddenException(Problem problem) {
        super(403, problem.message(), null, problem.reason(), problem);
    }
}
