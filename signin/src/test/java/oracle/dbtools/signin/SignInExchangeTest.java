/*
 * Exercises sign-in end to end. Tokens are signed with a freshly generated RSA key pair whose
 * public half is also the configured key, and checked against a clock fixed at NOW with a
 * ten-second allowed age. Tokens are posted to the exchange as a mocked same-origin form, and the
 * results are checked through the Set-Cookie and Location headers or through the authenticators'
 * principals. Other tests cover cloud identity parsing and the texts of the error bundle.
 */
package oracle.dbtools.signin;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.nio.charset.StandardCharsets;
import java.security.*;
import java.sql.DriverManager;
import java.time.*;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import javax.servlet.http.*;
import org.junit.jupiter.api.Test;
import oracle.dbtools.auth.*;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.privileges.builtin.BuiltInRoles;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.cookies.HttpResponseCookie.SameSite;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

class SignInExchangeTest {
  /**
   * Epoch seconds; the clock is fixed here, so a token with iat NOW is zero seconds old.
   */
  static final long NOW = 1_700_000_000L;
  /**
   * KEYS signs the tokens and supplies the configured public key; a token signed by OTHER must
   * fail verification.
   */
  static final KeyPair KEYS = keys(), OTHER = keys();
  static final String IDENTITY = "{\"DATABASE_NAME\":\"ADB17\",\"TENANT_OCID\":\"t1\",\"DATABASE_OCID\":\"ocid1.db.x\"}";
  /**
   * The test expects the upper-case OCID here to match the lower-case one in IDENTITY, while a
   * different OCID fails.
   */
  static final String CLAIMS = "{\"sub\":\"ocid1.user.oc1..abc\",\"iat\":" + NOW + ",\"database_name\":\"ADB17\","
      + "\"cloud_database_name\":\"OCID1.DB.X\",\"tenant_name\":\"t1\",\"roles\":[{\"name\":\"CONSOLE_ADMIN\"}]}";
  final Log log = new Log("test");
  final Clock clock = Clock.fixed(Instant.ofEpochSecond(NOW), ZoneOffset.UTC);
  /**
   * With ten seconds allowed, iat NOW - 11 is one second too old and is rejected.
   */
  final TimeDuration age = new TimeDuration(10, TimeUnit.SECONDS);

  static KeyPair keys() {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(2048);
      return g.generateKeyPair();
    } catch (GeneralSecurityException e) {
      throw new AssertionError(e);
    }
  }

  static String b64(byte[] b) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  /**
   * Only alg is in the header; the signature covers the Base64URL header and payload joined by a
   * dot, as verification expects.
   */
  static String token(KeyPair keys, String claims) throws Exception {
    String signed = b64("{\"alg\":\"RS256\"}".getBytes()) + "." + b64(claims.getBytes(StandardCharsets.UTF_8));
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(keys.getPrivate());
    s.update(signed.getBytes());
    return signed + "." + b64(s.sign());
  }

  /**
   * Standard Base64 of the X.509 encoding, which the MIME decoder used for the configured key
   * accepts.
   */
  String key() {
    return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
  }

  OCISignInExchangeTokenAuthenticator oci(String identity) {
    return new OCISignInExchangeTokenAuthenticator(key(), age, new RoleBasedPrincipals(), log, clock,
        new CloudIdentity(identity, log));
  }

  /**
   * The principal's name, or null for an invalid result.
   */
  String name(OCISignInExchangeTokenAuthenticator oci, String claims) throws Exception {
    AuthenticationResult r = oci.verify(token(KEYS, claims));
    return r.isValid() ? r.principal().getName() : null;
  }

  /** Posts the token to the exchange as a same-origin form; gives the response. */
  HttpServletResponse post(SignInExchange exchange, String token) throws Exception {
    HttpServletRequest req = mock(HttpServletRequest.class);
    when(req.getHeader("Content-Type")).thenReturn("application/x-www-form-urlencoded");
    when(req.getHeader("Origin")).thenReturn("https://db.example");
    when(req.getParameter("grant_type")).thenReturn("https://oracle.com/rest/grant-type/session");
    when(req.getParameter("code")).thenReturn(token);
    // thenAnswer gives a new buffer on each call, so a caller that appends to one doesn't change
    // the next.
    when(req.getRequestURL()).thenAnswer(i -> new StringBuffer("https://db.example/ords/sign-in/exchange"));
    when(req.getContextPath()).thenReturn("/ords");
    HttpServletResponse resp = mock(HttpServletResponse.class);
    exchange.doPost(req, resp);
    // Every post expects 303, whether the user is signed in or denied.
    verify(resp).setStatus(303);
    return resp;
  }

  SignInExchange exchange(OCISignInExchangeTokenAuthenticator oci,
                          DatabaseApplicationSignInExchangeTokenAuthenticator db) {
    // The key is passed only when an OCI authenticator is given; the after-sign-in path is
    // expected back as an absolute URL on the request's host.
    return new SignInExchange(log, oci == null ? null : key(), "/ords/admin/_sdw/", null, new IdentityDomain(),
        new Sessions(), new SignInSessionAuthenticator(), oci, db, new ECIDs(), SameSite.LAX);
  }

  @Test
  void ociTokenSignsIn() throws Exception {
    // Sign-in is expected to succeed even with these characters appended to the token.
    HttpServletResponse resp = post(exchange(oci(IDENTITY), null), token(KEYS, CLAIMS) + "<<<<<<<<########>>>>>>>>");
    // 43 characters is 32 random bytes in unpadded Base64URL (32 × 4 / 3 rounded up); the path
    // comes from the context path /ords.
    verify(resp).addHeader(eq("Set-Cookie"),
        matches("SESSION_TOKEN=[\\w-]{43}; Path=/ords; HttpOnly; Secure; SameSite=Lax"));
    verify(resp).setHeader("Location", "https://db.example/ords/admin/_sdw/");

    AuthenticationResult r = oci(IDENTITY).verify(token(KEYS, CLAIMS));
    // The name is expected to be the last part of the OCID sub, and CONSOLE_ADMIN to grant these
    // three roles.
    assertEquals("abc", r.principal().getName());
    assertTrue(r.principal().roles().containsAll(java.util.List.of("Console Admin", "SQL Developer", BuiltInRoles.VEC_DB)));
    // An SSO sub takes its name from cloud_username.
    assertEquals("jane", name(oci(IDENTITY), CLAIMS.replace("\"ocid1.user.oc1..abc\"", "\"SSO\",\"cloud_username\":\"jane\"")));
    assertEquals("svc", name(oci(IDENTITY), CLAIMS.replace("ocid1.user.oc1..abc", "svc")));
    // no identity and no identity claims: nothing to compare
    assertEquals("svc", name(oci("{}"), "{\"sub\":\"svc\",\"iat\":" + NOW + ",\"roles\":[{\"name\":\"CONSOLE_ADMIN\"}]}"));
  }

  @Test
  void ociTokenRejected() throws Exception {
    OCISignInExchangeTokenAuthenticator oci = oci(IDENTITY);
    assertFalse(oci.verify(token(OTHER, CLAIMS)).isValid(), "signature");
    String iat = "\"iat\":" + NOW;
    // Rejections: iat too old, iat in the future, exp equal to now, iat missing, a wrong database
    // name, OCID or tenant, no sub, a cloud_username on a non-SSO sub, SSO without cloud_username,
    // a lower-case role and no role. Time failures too must end as invalid here, not as
    // exceptions.
    for (String claims : new String[] {
        CLAIMS.replace(iat, "\"iat\":" + (NOW - 11)), CLAIMS.replace(iat, "\"iat\":" + (NOW + 5)),
        CLAIMS.replace(iat, "\"exp\":" + NOW + "," + iat), CLAIMS.replace(iat, "\"x\":1"),
        CLAIMS.replace("\"ADB17\"", "\"ADB18\""), CLAIMS.replace("OCID1.DB.X", "ocid1.db.y"),
        CLAIMS.replace("\"t1\"", "\"t2\""),
        CLAIMS.replace("\"sub\":\"ocid1.user.oc1..abc\",", ""), CLAIMS.replace("\"sub\"", "\"cloud_username\":\"jane\",\"sub\""),
        CLAIMS.replace("\"ocid1.user.oc1..abc\"", "\"SSO\""),
        CLAIMS.replace("CONSOLE_ADMIN", "console_admin"), CLAIMS.replace("{\"name\":\"CONSOLE_ADMIN\"}", "")}) {
      assertNull(name(oci, claims), claims);
    }
    // With an empty identity, claims that name a database can't be matched, so the token is
    // rejected.
    assertNull(name(oci("{}"), CLAIMS), "unavailable identity");
    // Unlike the rejections above, a token whose parts aren't Base64 JSON throws rather than
    // giving an invalid result.
    BadTokenExchangeRequestException e = assertThrows(BadTokenExchangeRequestException.class,
        () -> oci.verify("a.b.c"));
    assertEquals("The token can not be read.", e.getMessage());
  }

  @Test
  void databaseApplicationToken() throws Exception {
    var connection = DriverManager.getConnection("jdbc:standin:../stubs/standin.properties");
    var db = new DatabaseApplicationSignInExchangeTokenAuthenticator(key(), age, connection,
        new RoleBasedPrincipals(), log, clock);
    HttpServletResponse resp = post(exchange(null, db), token(KEYS, "{\"sub\":\"hr\",\"iat\":" + NOW + "}"));
    verify(resp).addHeader(eq("Set-Cookie"), startsWith("SESSION_TOKEN="));
    assertEquals("hr", db.verify(token(KEYS, "{\"sub\":\"hr\",\"iat\":" + NOW + "}")).principal().getName());

    for (String user : new String[] {"nobody", "no one"}) {
      resp = post(exchange(null, db), token(KEYS, "{\"sub\":\"" + user + "\",\"iat\":" + NOW + "}"));
      verify(resp, never()).addHeader(eq("Set-Cookie"), any());
      verify(resp).setHeader("Location", "https://db.example/ords/sql-developer?error=sso_access_denied");
    }
    assertEquals("ADB17", new CloudIdentity(connection, log).databaseName());
  }

  @Test
  void cloudIdentityFromJson() {
    CloudIdentity c = new CloudIdentity("{\"DATABASE_NAME\":\"A\",\"REGION\":\"r\",\"TENANT_OCID\":\"t\","
        + "\"DATABASE_OCID\":\"d\",\"COMPARTMENT_OCID\":\"c\",\"OUTBOUND_IP_ADDRESS\":[\"1.2.3.4\"]}", log);
    assertArrayEquals(new String[] {"A", "r", "t", "d", "c", "1.2.3.4"}, new String[] {c.databaseName(),
        c.region(), c.tenantOCID(), c.databaseOCID(), c.compartmentOCID(), c.outboundIPAddress()[0]});
    assertTrue(c.isAvailable());
    // A null DATABASE_NAME makes the identity unavailable even though other fields are read.
    c = new CloudIdentity("{\"REGION\":\"r\",\"DATABASE_NAME\":null}", log);
    assertEquals("r", c.region());
    assertNull(c.databaseName());
    assertFalse(c.isAvailable());
    // Truncated JSON gives null fields and an empty address array, not an exception.
    c = new CloudIdentity("{\"DATABASE_NAME\":", log);
    assertNull(c.databaseName());
    assertEquals(0, c.outboundIPAddress().length);
  }

  @Test
  void errorTextsFromBundle() {
    assertEquals("The Origin value is missing.", new BadTokenExchangeRequestException(true, "Origin").getMessage());
    for (int n = 27001; n <= 27005; n++) {
      for (String part : new String[] {"MESSAGE", "CAUSE", "ACTION"}) {
        // The test treats a text starting with "!" as a missing bundle entry, so each number needs
        // its message, cause and action.
        assertFalse(SignInErrors.get("ORDS_" + n + "_" + part).startsWith("!"), n + part);
      }
    }
    assertFalse(SignInMessages.from("TOKEN_AUTHENTICATORS_DESC").toString().isEmpty());
  }
}
