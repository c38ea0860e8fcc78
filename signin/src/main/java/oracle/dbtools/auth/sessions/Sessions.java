package oracle.dbtools.auth.sessions;

import java.security.SecureRandom;
import java.util.Base64;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * Creates session tokens for authenticated principals.
 */
public class Sessions {
  private final SecureRandom random = new SecureRandom();

  /**
   * A new token of the kind for a valid result (32 random bytes, Base64URL), null otherwise.
   * The domain and lifetime (callers pass null) are not kept: tokens here have no expiry.
   */
  public SecurityToken create(SecurityToken.Kind kind, IdentityDomain domain, AuthenticationResult result,
                              TimeDuration lifetime) {
    if (!result.isValid()) {
      return null;
    }
    byte[] value = new byte[32];
    random.nextBytes(value);
    return new SecurityToken(kind, Base64.getUrlEncoder().withoutPadding().encodeToString(value), result.principal());
  }
}
