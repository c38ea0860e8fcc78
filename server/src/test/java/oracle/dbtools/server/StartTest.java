/*
 * Starts the whole server once on a free port, with its own RSA key pair as the token key, both
 * authenticators enabled and one trusted origin, then talks to it over HTTP. Tokens are signed
 * here, so a token signed with another key tests failed verification. The broker test runs the
 * catalog, provisioning and a repeat that must fail, all through the dispatcher.
 */
package oracle.dbtools.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** End to end: the server started on a free port with the stand-in database, asked over HTTP. */
class StartTest {
  /**
   * Begins with & so it can follow code=...; substring(1) drops the & when it is the form's only
   * field.
   */
  private static final String GRANT = "&grant_type=" + URLEncoder.encode("https://oracle.com/rest/grant-type/session", StandardCharsets.UTF_8);
  private static final String TRUSTED = "https://console.example.com";
  private static final HttpClient HTTP = HttpClient.newHttpClient();
  private static KeyPair keys;
  private static Server server;
  private static String base;

  @BeforeAll
  static void start() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keys = generator.generateKeyPair();
    Properties settings = new Properties();
    settings.setProperty("port", "0");
    settings.setProperty("jdbc.url", "jdbc:standin:../stubs/standin.properties");
    // The public key in its standard X.509 encoding, base64-encoded, as the key that JWTs are
    // verified against.
    settings.setProperty("security.jwt.publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    // Listing both keeps either authenticator class from being marked unavailable when the
    // servlets are built.
    settings.setProperty("security.jwt.authenticators", "OCI DATABASE");
    settings.setProperty("security.token.exchange.origins", TRUSTED);
    server = Start.start(settings);
    // The connector reports the port actually bound, since 0 was asked for.
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /** A console token for this database, signed with the key. */
  private static String token(PrivateKey key) throws Exception {
    // Compact JWS: header and claims are each base64url-encoded without padding and joined by a
    // dot, then an RS256 signature over that ASCII text is appended.
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    // iat is the current time in seconds, so the token counts as fresh.
    String claims = "{\"sub\":\"ocid1.user.oc1..alice\",\"iat\":" + System.currentTimeMillis() / 1000
        + ",\"database_name\":\"ADB17\",\"cloud_database_name\":\"ocid1.autonomousdatabase.oc1.phx.xyzzya1b1c1d1\""
        + ",\"tenant_name\":\"ocid1.tenancy.oc1..aaaabbbbcccc1234556678\",\"roles\":[{\"name\":\"CONSOLE_ADMIN\"}]}";
    String signed = b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
        + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8));
    Signature signature = Signature.getInstance("SHA256withRSA");
    signature.initSign(key);
    signature.update(signed.getBytes(StandardCharsets.US_ASCII));
    return signed + "." + b64.encodeToString(signature.sign());
  }

  private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
    return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  private static HttpResponse<String> exchange(String origin, String form) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(base + "/ords/sign-in/exchange"))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .header("Origin", origin)
        .POST(HttpRequest.BodyPublishers.ofString(form)));
  }

  private static String location(HttpResponse<String> response) {
    // Empty when there is no Location header, so assertions can compare against a string.
    return response.headers().firstValue("Location").orElse("");
  }

  @Test
  void freshTokenSignsInWithASessionCookie() throws Exception {
    // A valid token from the trusted origin redirects with 303 to the admin page and sets a
    // session cookie.
    HttpResponse<String> response = exchange(TRUSTED, "code=" + token(keys.getPrivate()) + GRANT);
    assertEquals(303, response.statusCode());
    assertEquals(base + "/ords/admin/_sdw/", location(response));
    assertTrue(response.headers().firstValue("Set-Cookie").isPresent());
  }

  @Test
  void tokenThatFailsVerificationIsSentToTheAccessDeniedPage() throws Exception {
    PrivateKey other = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
    // Signed with a fresh key the server does not know, so verification fails. The reply is a 303
    // to the access-denied page with no cookie.
    HttpResponse<String> response = exchange(base, "code=" + token(other) + GRANT);
    assertEquals(303, response.statusCode());
    assertEquals(base + "/ords/sql-developer?error=sso_access_denied", location(response));
    assertTrue(response.headers().firstValue("Set-Cookie").isEmpty());
  }

  @Test
  void requestWithoutCodeIsBadOrRedirectedWithTheMessage() throws Exception {
    // Without code, the default reply is a 400 naming the field. error_mode=REDIRECT turns the
    // same error into a 303 whose Location carries the error and the message.
    HttpResponse<String> response = exchange(TRUSTED, GRANT.substring(1));
    assertEquals(400, response.statusCode());
    assertTrue(response.body().contains("code"), response.body());
    response = exchange(TRUSTED, GRANT.substring(1) + "&error_mode=REDIRECT");
    assertEquals(303, response.statusCode());
    assertTrue(location(response).contains("error=sso_access_denied&message="), location(response));
  }

  @Test
  void untrustedOriginAfterOciSignInIsForbidden() throws Exception {
    // A correctly signed token from an origin not configured as trusted is refused with 403, and
    // the body mentions Origin.
    HttpResponse<String> response = exchange("https://elsewhere.example", "code=" + token(keys.getPrivate()) + GRANT);
    assertEquals(403, response.statusCode());
    assertTrue(response.body().contains("Origin"), response.body());
  }

  @Test
  void brokerListsItsCatalogAndProvisionsAUser() throws Exception {
    HttpResponse<String> catalog = send(HttpRequest.newBuilder(URI.create(base + "/ords/openservicebroker/v2/catalog")));
    assertEquals(200, catalog.statusCode());
    JsonNode service = new ObjectMapper().readTree(catalog.body()).get("services").get(0);
    // Service and plan ids are read back from the catalog, so the body matches whatever ids the
    // template produced.
    String body = "{\"service_id\":\"" + service.get("id").asText() + "\",\"plan_id\":\""
        + service.get("plans").get(0).get("id").asText()
        + "\",\"parameters\":{\"user\":\"web_user\",\"password\":\"secret1\",\"grants\":[\"CONNECT\",\"CREATE SESSION\"]}}";
    HttpRequest.Builder put = HttpRequest.newBuilder(URI.create(base + "/ords/openservicebroker/v2/service_instances/1"))
        .header("Content-Type", "application/json")
        .PUT(HttpRequest.BodyPublishers.ofString(body));
    HttpResponse<String> created = send(put);
    assertEquals(201, created.statusCode(), created.body());
    assertTrue(created.body().contains("\"state\":\"succeeded\""), created.body());
    // The same PUT again is refused with 400, since the user now exists. The error passes through
    // the dispatcher's JSON error handling.
    assertEquals(400, send(put).statusCode());
    // No template matches this path, so the dispatcher answers 404.
    assertEquals(404, send(HttpRequest.newBuilder(URI.create(base + "/ords/nothing/here"))).statusCode());
  }
}
