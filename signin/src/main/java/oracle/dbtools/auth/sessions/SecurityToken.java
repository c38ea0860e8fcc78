package oracle.dbtools.auth.sessions;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * A session token: its kind, its random value and the principal it stands for.
 */
public final class SecurityToken {
  public enum Kind {
    FIRST_PARTY
  }

  private final Kind kind;
  private final String value;
  private final RoleBasedPrincipal principal;

  SecurityToken(Kind kind, String value, RoleBasedPrincipal principal) {
    this.kind = kind;
    this.value = value;
    this.principal = principal;
  }

  public Kind kind() {
    return kind;
  }

  public String value() {
    return value;
  }

  public RoleBasedPrincipal principal() {
    return principal;
  }
}
