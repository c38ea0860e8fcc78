/*
 * Collects a name and roles, keeping first-insertion order and dropping duplicates. Build copies
 * the roles into an unmodifiable set, so later add calls on the same builder leave principals
 * already built unchanged.
 */
package oracle.dbtools.auth;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds {@link RoleBasedPrincipal}s.
 */
public class RoleBasedPrincipals {

  public Builder builder(String name) {
    return new Builder(name);
  }

  public static final class Builder {
    private final String name;
    private final Set<String> roles = new LinkedHashSet<>();

    private Builder(String name) {
      this.name = name;
    }

    public Builder add(String role) {
      roles.add(role);
      return this;
    }

    public RoleBasedPrincipal build() {
      return new RoleBasedPrincipal(name, Collections.unmodifiableSet(new LinkedHashSet<>(roles)));
    }
  }
}
