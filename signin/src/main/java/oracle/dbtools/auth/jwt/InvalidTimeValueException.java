package oracle.dbtools.auth.jwt;

/**
 * A token's time claims ({@code iat}, {@code exp}) are missing or out of range.
 */
public class InvalidTimeValueException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidTimeValueException(String message) {
    super(message);
  }
}
