package oracle.dbtools.signin;

/**
 * The token authenticators that the {@code security.jwt.authenticators} setting can name.
 */
public enum JWTAuthenticators {
  /** Tokens a database application signs for a database user. */
  DATABASE,
  /** OCI console tokens. */
  OCI
}
