/*
 * Builds the Forbidden error raised when a caller's Origin header is rejected. The constructor
 * combines one shared audited HTTP FORBIDDEN problem template with product message 27005 and a
 * reason. That reason names the Origin header as its target and carries the ORDS_27005_CAUSE text
 * from SignInErrors.
 */
package oracle.dbtools.signin;

import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.common.http.HttpErrorCodes;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * Runtime {@link Exception} for reporting a problem due to an invalid <tt>Origin</tt> header presented by the caller.
 * <p>
 */
class OriginExchangeException extends ForbiddenException {
	
	OriginExchangeException() {
		super(PROBLEM.instance().using(message()).reason(reason()).build());
	}

	private static ProductErrorMessage message() {
		return ProductErrorMessages.from(SignInErrors.class, 27005).build();
	}

	private static Reason reason() {
		return Reason.reason(ORIGIN_TARGET, SignInErrors.from(UNTRUSTED_ORIGIN_CAUSE));
	}

	private static final long serialVersionUID = -1233361919117075345L;
	/**
	 * Built once with the FORBIDDEN code and the AUDIT flag, then used as the template for every
	 * exception created by the constructor.
	 */
	private static final Problem PROBLEM = Problem.builder(HttpErrorCodes.FORBIDDEN, Problem.AUDIT).build();
	private static final String ORIGIN_TARGET = "Origin";
	private static final String UNTRUSTED_ORIGIN_CAUSE = "ORDS_27005_CAUSE";
}
