package oracle.dbtools.auth.jwt;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Clock;
import java.util.Base64;

import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Reads JSON Web Tokens ({@code header.payload.signature}, Base64URL JSON) signed with RS256
 * by the private key of a Base64 X.509 SubjectPublicKeyInfo public key.
 */
public final class JSONWebToken {
  private final TimeDuration allowedAge;
  private final Clock clock;
  private final Log log;
  private final PublicKey publicKey;

  private JSONWebToken(Builder b) {
    allowedAge = b.allowedAge;
    clock = b.clock;
    log = b.log;
    try {
      publicKey = KeyFactory.getInstance("RSA")
          .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(b.publicKeyB64)));
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  /** {@link #parse(String, boolean)} with verification. */
  public JsonObject parse(String token) throws InvalidTimeValueException {
    return parse(token, true);
  }

  /**
   * The payload of the token, null when it is not a JWT or, when verifying, its signature fails.
   *
   * @throws InvalidTimeValueException when verifying: {@code iat} is missing, in the future or
   *     older than the allowed age, or {@code exp} is present and not in the future
   */
  public JsonObject parse(String token, boolean verify) throws InvalidTimeValueException {
    String[] parts = token.split("[.]", -1);
    if (parts.length != 3) {
      return null;
    }
    JsonObject payload;
    try {
      json(parts[0]);
      payload = json(parts[1]);
    } catch (IllegalArgumentException | JsonException e) {
      log.fine(e);
      return null;
    }
    if (!verify) {
      return payload;
    }
    if (!signed(parts)) {
      log.info("JSON Web Token signature can not be verified");
      return null;
    }
    long now = clock.millis();
    if (!(payload.get("iat") instanceof JsonNumber iat)) {
      throw new InvalidTimeValueException("iat is missing");
    }
    long issued = iat.longValue() * 1000;
    if (issued > now) {
      throw new InvalidTimeValueException("iat is in the future");
    }
    if (now - issued > allowedAge.toMillis()) {
      throw new InvalidTimeValueException("the token is older than the allowed age");
    }
    JsonValue exp = payload.get("exp");
    if (exp != null && !(exp instanceof JsonNumber n && n.longValue() * 1000 > now)) {
      throw new InvalidTimeValueException("the token has expired");
    }
    return payload;
  }

  private static JsonObject json(String part) {
    try (JsonReader reader = Json.createReader(new StringReader(
        new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8)))) {
      return reader.readObject();
    }
  }

  private boolean signed(String[] parts) {
    try {
      Signature rs256 = Signature.getInstance("SHA256withRSA");
      rs256.initVerify(publicKey);
      rs256.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
      return rs256.verify(Base64.getUrlDecoder().decode(parts[2]));
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return false;
    }
  }

  public static final class Builder {
    private TimeDuration allowedAge;
    private Clock clock;
    private Log log;
    private String publicKeyB64;

    public Builder allowedAge(TimeDuration allowedAge) {
      this.allowedAge = allowedAge;
      return this;
    }

    public Builder clock(Clock clock) {
      this.clock = clock;
      return this;
    }

    public Builder log(Log log) {
      this.log = log;
      return this;
    }

    public Builder publicKeyB64(String publicKeyB64) {
      this.publicKeyB64 = publicKeyB64;
      return this;
    }

    /** @throws IllegalArgumentException when the key is not a Base64 X.509 RSA public key */
    public JSONWebToken build() {
      return new JSONWebToken(this);
    }
  }
}
