package oracle.dbtools.signin;

import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * A sign-in exchange request that is missing a value, has an invalid one, or whose token can't be read.
 */
class BadTokenExchangeRequestException extends BadRequestException {
  private static final long serialVersionUID = 1L;

  /** 27001 (missing) or 27002 (invalid) about the named value. */
  BadTokenExchangeRequestException(boolean missing, String name) {
    super(Reason.reason(name, SignInErrors.from(missing ? SignInErrors.ORDS_27001_MESSAGE
                                                        : SignInErrors.ORDS_27002_MESSAGE, name)));
  }

  /** The message of the error number, with no target. */
  BadTokenExchangeRequestException(int number) {
    super(Reason.reason(null, SignInErrors.from("ORDS_" + number + "_MESSAGE")));
  }
}
