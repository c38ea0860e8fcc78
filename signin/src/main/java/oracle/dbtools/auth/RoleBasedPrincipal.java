package oracle.dbtools.auth;

import java.security.Principal;
import java.util.Set;

/**
 * A named user and the roles granted to it.
 */
public final class RoleBasedPrincipal implements Principal {
  private final String name;
  private final Set<String> roles;

  RoleBasedPrincipal(String name, Set<String> roles) {
    this.name = name;
    this.roles = roles;
  }

  @Override
  public String getName() {
    return name;
  }

  /** The roles, in the order they were added. */
  public Set<String> roles() {
    return roles;
  }
}
