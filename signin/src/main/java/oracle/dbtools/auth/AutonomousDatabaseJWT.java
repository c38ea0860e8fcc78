/*
 * Reads the claims of an already parsed token payload once, in the constructor reached through the
 * builder, and keeps them for the accessors. A claim counts only when it is a JSON string, so a
 * number, boolean, object or JSON null gives null. The roles claim is read only when it is an
 * array; its entries keep their order, entries that are not objects are skipped, and an object
 * without a text name still adds a Role whose name is null.
 */
package oracle.dbtools.auth;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The claims of a sign-in token payload; a claim that is absent or not text is null.
 */
public final class AutonomousDatabaseJWT {
  private final String sub;
  private final String cloudUsername;
  private final String databaseName;
  private final String cloudDatabaseName;
  private final String tenantName;
  private final List<Role> roles = new ArrayList<>();

  private AutonomousDatabaseJWT(JsonObject token) {
    sub = text(token, "sub");
    cloudUsername = text(token, "cloud_username");
    databaseName = text(token, "database_name");
    cloudDatabaseName = text(token, "cloud_database_name");
    tenantName = text(token, "tenant_name");
    // When roles is absent or not an array, the list stays empty rather than null.
    if (token.get("roles") instanceof JsonArray array) {
      for (JsonValue role : array) {
        if (role instanceof JsonObject object) {
          roles.add(new Role(text(object, "name")));
        }
      }
    }
  }

  /**
   * The pattern test is false for a missing member, so absence and a wrong type both give null.
   */
  private static String text(JsonObject object, String name) {
    return object.get(name) instanceof JsonString text ? text.getString() : null;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String sub() {
    return sub;
  }

  public String cloudUsername() {
    return cloudUsername;
  }

  public String databaseName() {
    return databaseName;
  }

  public String cloudDatabaseName() {
    return cloudDatabaseName;
  }

  public String tenantName() {
    return tenantName;
  }

  /** The entries of the {@code roles} claim; empty when absent. */
  public List<Role> roles() {
    // This is the object's own list, not a copy, so a caller that changes it changes what later
    // calls see.
    return roles;
  }

  /** An entry of the {@code roles} claim. */
  public static final class Role {
    public final String name;

    Role(String name) {
      this.name = name;
    }
  }

  public static final class Builder {
    private JsonObject token;

    public Builder token(JsonObject token) {
      this.token = token;
      return this;
    }

    /**
     * A token must be set first: with none, the first claim lookup dereferences null and throws
     * NullPointerException.
     */
    public AutonomousDatabaseJWT build() {
      return new AutonomousDatabaseJWT(token);
    }
  }
}
