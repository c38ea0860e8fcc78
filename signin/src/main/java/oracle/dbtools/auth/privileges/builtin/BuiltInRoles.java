package oracle.dbtools.auth.privileges.builtin;

/**
 * Names of roles built into the server.
 */
public final class BuiltInRoles {
  /** The role for vector database work. */
  public static final String VEC_DB = "VEC_DB";

  private BuiltInRoles() {
  }
}
