/*
 * Authenticates a token in three steps. JSONWebToken checks the signature and time claims,
 * AutonomousDatabaseJWT reads the sub claim, and a query on the injected connection checks that
 * the user exists. The principal it builds carries that name and no roles. A payload that can't be
 * read, a bad time claim or a failed query all end as an invalid result with a log line, not as a
 * thrown exception.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Clock;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AutonomousDatabaseJWT;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.auth.jwt.JSONWebToken;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Verifies a token that a database application signs for a database user: signed with the
 * configured public key, within the allowed age, and its subject an existing database user.
 */
@Provides
public class DatabaseApplicationSignInExchangeTokenAuthenticator {
  /**
   * The database applies simple_sql_name and upper to the bound name. For example, sub "hr"
   * matches user HR, while a name with a space makes the database raise an error, which verify
   * reports as invalid.
   */
  private static final String VERIFY_USER_STMT =
      "select 1 from all_users where username = upper(dbms_assert.simple_sql_name(:username))";
  private final JSONWebToken jwt;
  private final Connection connection;
  private final RoleBasedPrincipals principals;
  private final Log log;

  @Inject
  public DatabaseApplicationSignInExchangeTokenAuthenticator(@Named("security.jwt.publicKey") String publicKeyB64,
      @Named("security.token.exchange.jwt.allowed.age") TimeDuration allowedAge,
      @Named("ords") Connection connection, RoleBasedPrincipals principals, Log log, Clock clock) {
    // An unusable public key makes build throw IllegalArgumentException here, so construction
    // fails rather than each verification.
    this.jwt = JSONWebToken.builder().allowedAge(allowedAge).clock(clock).log(log).publicKeyB64(publicKeyB64).build();
    this.connection = connection;
    this.principals = principals;
    this.log = log;
  }

  /** Valid, for the {@code sub} user as named, when the token is verified and that user exists. */
  public AuthenticationResult verify(String token) {
    try {
      JsonObject payload = jwt.parse(token);
      // The sub claim is used as written; a payload with no text sub gives null and ends invalid
      // without a query.
      String user = payload == null ? null : AutonomousDatabaseJWT.builder().token(payload).build().sub();
      if (user != null && userExists(user)) {
        return AuthenticationResult.valid(principals.builder(user).build());
      }
      log.info("DatabaseApplicationSignInExchangeTokenAuthenticator - JSON Web Token is not verified or does not name an existing database user");
    } catch (InvalidTimeValueException e) {
      log.info("DatabaseApplicationSignInExchangeTokenAuthenticator - JSON Web Token due to an invalid time property");
      log.fine(e);
    } catch (SQLException e) {
      log.info("DatabaseApplicationSignInExchangeTokenAuthenticator - the database user can not be checked");
      log.fine(e);
    }
    return AuthenticationResult.invalid();
  }

  /**
   * Any row means the user exists; the statement and result set are closed, the shared connection
   * is not.
   */
  private boolean userExists(String user) throws SQLException {
    try (PreparedStatement ps = connection.prepareStatement(VERIFY_USER_STMT)) {
      ps.setString(1, user);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next();
      }
    }
  }
}
