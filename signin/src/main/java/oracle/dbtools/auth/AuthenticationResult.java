package oracle.dbtools.auth;

/**
 * The outcome of an authentication attempt: valid with a principal, or invalid.
 */
public final class AuthenticationResult {
  private static final AuthenticationResult INVALID = new AuthenticationResult(null);
  private final RoleBasedPrincipal principal;

  private AuthenticationResult(RoleBasedPrincipal principal) {
    this.principal = principal;
  }

  public static AuthenticationResult valid(RoleBasedPrincipal principal) {
    return new AuthenticationResult(principal);
  }

  public static AuthenticationResult invalid() {
    return INVALID;
  }

  public boolean isValid() {
    return principal != null;
  }

  /** The authenticated principal, null when invalid. */
  public RoleBasedPrincipal principal() {
    return principal;
  }
}
