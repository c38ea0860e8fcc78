/*
 * Handles POST requests that trade a signed sign-in token for a first-party session cookie. doPost
 * first runs validate() on the form request. It then verifies the code with the OCI authenticator
 * when one is configured, and falls back to the database application authenticator after a
 * same-origin check. exchange() either redirects to the access-denied page or creates a session
 * token, sets the cookie and redirects to the target. When a BadRequestException escapes, it is
 * rethrown unless error_mode asks for a 303 redirect instead.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.uri.Origins;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.cookies.HttpResponseCookie;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 * Exchange endpoint for token based sign-in.
 */
@Provides
@Dispatches(@PathTemplate(value = "/sign-in/exchange", transport = TransportPolicy.SECURE))
public class SignInExchange extends HttpServlet {

  /**
   * <pre>{@code code}</pre> is the result from the gateway
   */
  private static final String CODE = "code";

  /**
   * <pre>{@code grant_type}</pre> must be {@value #VALID_GRANT_TYPE}
   */
  private static final String GRANT_TYPE = "grant_type";

  /**
   * Optional form parameter naming where to go after a successful exchange; validateTargetURI
   * rejects any value outside the server root before it can be used as a redirect.
   */
  private static final String TARGET_URI = "target_uri";

  /**
   * Must be {@value}
   */
  private static final String VALID_GRANT_TYPE = "https://oracle.com/rest/grant-type/session";

  /**
   * The path to the ORDS landing page with an error
   */
  private static final String ACCESS_DENIED_PATH = "/ords/sql-developer?error=sso_access_denied";

  /**
   * Regular expression to find the "." between the three sections of the JWT token.
   */
  private static final String SEPARATOR_REGEX = "[.]";
  
  /**
   * Suffix that is removed from the JWT signature before verification.
   */
  private static final String ADB_SUFFIX =  "<<<<<<<<########>>>>>>>>";

  /**
   * error_mode param values: REDIRECT
   */
  private static final String ERROR_MODE_PARAM  = "error_mode";
  /**
   * Compared case-insensitively with the error_mode parameter; any other value, or none, lets
   * bad-request exceptions propagate from doPost.
   */
  private static final String ERROR_MODE_REDIRECT = "REDIRECT";

  /**
   * Splitter for a space separated list of origins.
   */
  private static final String ORIGIN_ENTRY_SEPARATOR = "\\s+";
  
  /**
   * The authenticator for an OCI token
   */
  private final OCISignInExchangeTokenAuthenticator ociTokenAuthenticator;
  
  /**
   * The authenticator for a DATABASE token
   */
  private final DatabaseApplicationSignInExchangeTokenAuthenticator databaseApplicationTokenAuthenticator;
  
  /**
   * The cookie builder
   */
  private final SignInSessionAuthenticator cookies;
  
  /**
   * The ecid provider
   */
  private final ECIDs ecidProvider;
  
  /**
   * The IdentityDomain in which the first party session is created.
   */
  private final IdentityDomain identityDomain;
  
  /**
   * The log
   */
  private final Log log;
  
  /**
   * The base64 encoded textual representation of OCI public key (or null)
   */
  private final String publicKeyB64;
  /**
   * Fallback success location when no target_uri is sent; it is resolved against the current
   * request URI.
   */
  private final String redirectURL;
  
  /**
   * Space separated text of allowed origins.
   */
  private final String configuredOrigins;
  
  /**
   * The SameSite value for the Access Token cookie (Strict, Lax or None).
   */
  private final HttpResponseCookie.SameSite samesite;
  
  /**
   * The group of sessions
   */
  private final Sessions sessions;

  private static final long serialVersionUID = -5013930577617594652L;

  @Inject
  SignInExchange(Log log,
                 @Optional @Named("security.jwt.publicKey") String publicKeyB64,
                 @Named("security.token.exchange.redirectUrl") String redirectURL,
                 @Optional @Named("security.token.exchange.origins") String configuredOrigins,
                 final IdentityDomain identityDomain,
                 final Sessions sessions,
                 final SignInSessionAuthenticator cookies,
                 @Optional OCISignInExchangeTokenAuthenticator ociTokenAuthenticator,
                 @Optional DatabaseApplicationSignInExchangeTokenAuthenticator databaseApplicationTokenAuthenticator,
                 final ECIDs ecidProvider,
                 @Named("security.token.exchange.samesite") HttpResponseCookie.SameSite samesite) {
    this.log = log;
    this.publicKeyB64 = publicKeyB64;
    this.redirectURL = redirectURL;
    this.configuredOrigins = configuredOrigins;
    this.cookies = cookies;
    this.identityDomain = identityDomain;
    this.sessions = sessions;
    this.ociTokenAuthenticator = ociTokenAuthenticator;
    this.databaseApplicationTokenAuthenticator = databaseApplicationTokenAuthenticator;
    this.ecidProvider = ecidProvider;
    this.samesite = samesite;
  }

  /**
   * Order matters: validation runs before any token is verified, and the OCI origin check runs
   * only after OCI succeeds. If neither authenticator is present, result stays invalid and
   * exchange() redirects to the access-denied page.
   */
  @Override
  protected void doPost(final HttpServletRequest req,
                        final HttpServletResponse resp)
      throws ServletException, IOException {
    try {
      validate(req);
      AuthenticationResult result = AuthenticationResult.invalid();
      boolean authenticatedByOCI = false;
      boolean tryDatabaseApplication = false;
      // The OCI path needs both a public key and an authenticator; missing either one goes
      // straight to the database application attempt.
      if(publicKeyB64 != null && ociTokenAuthenticator != null){
        result = ociTokenAuthenticator.verify(code(req));
        authenticatedByOCI = result.isValid();
        // It's valid -- or -- it was not. We may have other work to do if not.
        if(!result.isValid()){
          tryDatabaseApplication = true;
        }
      } else {
        tryDatabaseApplication = true;
      }
      // The Origin must match the server's own origin before the token is examined, so a
      // cross-origin request fails here even with a valid token.
      if(tryDatabaseApplication && databaseApplicationTokenAuthenticator != null){
        validateDatabaseApplicationOrigin(req);
        result = databaseApplicationTokenAuthenticator.verify(code(req));
      }
      // Only OCI-authenticated requests are checked against the configured origins, and only when
      // that setting has non-blank text.
      if(authenticatedByOCI && configuredOrigins != null && !configuredOrigins.trim().isEmpty()) {
        validateTrustedOCIOrigin(req);
      }
      exchange(req, resp, result);
    } catch (BadRequestException brex) {
      // Without error_mode=REDIRECT the exception is rethrown for the container's normal error
      // handling.
      if (!SignInExchange.ERROR_MODE_REDIRECT.equalsIgnoreCase(req.getParameter(SignInExchange.ERROR_MODE_PARAM))) {
        throw brex;
      }
      badRequestRedirect(req, resp, brex);
    }
  }

  /**
   * Sends a 303 to the access-denied page, passing the exception message and ECID as extra query
   * parameters.
   */
  private void badRequestRedirect(HttpServletRequest request,
                                  HttpServletResponse response,
                                  BadRequestException brex) {
    response.setStatus(HttpServletResponse.SC_SEE_OTHER);
    response.setHeader(HttpHeader.LOCATION.text(),targetURI(false, request, brex));    
  }
  
  /**
   * Parse and normalize the space separated origin configuration setting.
   * 
   * @param configuredOriginsValue The origin configuration setting
   * @return An immutable set of normalized configured origins.
   */
  private Set<String> parseConfiguredOrigins(final String configuredOriginsValue) {
    // A null or blank setting yields an empty set, which validateTrustedOCIOrigin treats as no
    // restriction.
    if (configuredOriginsValue == null || configuredOriginsValue.trim().isEmpty()) {
      return Set.of();
    }
    final Set<String> configuredOrigins = new LinkedHashSet<>();
    // Splits on runs of whitespace, so two entries separated by several spaces or a newline give
    // two elements. The LinkedHashSet keeps first-seen order and drops entries that normalize to
    // the same origin.
    for (final String configuredOrigin : configuredOriginsValue.trim().split(ORIGIN_ENTRY_SEPARATOR)) {
      if (!configuredOrigin.isBlank()) {
        final String normalizedOrigin = Origins.normalize(configuredOrigin);
        // Unparsable entries are logged and skipped. If every entry is invalid, the result is
        // empty and origin checks are not enforced.
        if (normalizedOrigin == null) {
          log.info("Ignoring invalid security.token.exchange.origins entry: " + configuredOrigin);
        } else {
          configuredOrigins.add(normalizedOrigin);
        }
      }
    }

    if(configuredOrigins.isEmpty()) {
      return Set.of();
    }
    return Collections.unmodifiableSet(configuredOrigins);
  }

  /**
   * Assumes validateCodeSyntax already ensured three parts. Otherwise parts[2] would throw.
   * Example: "h.b.sig" followed by the suffix and more text becomes "h.b.sig", dropping everything
   * from the suffix onward.
   */
  private String code(HttpServletRequest req) {
    String code = req.getParameter(CODE);
    String[] parts = splitTokenIntoParts(code);
    int suffixPosition = parts[2].indexOf(SignInExchange.ADB_SUFFIX);
    if( suffixPosition > -1){
      // remove everything from suffix position
      return parts[0] + "." + parts[1] + "." + parts[2].substring(0,suffixPosition);    
    }
    return code;
  }
  
  /**
   * On an invalid result, no session is created and the browser is redirected to the access-denied
   * page without a message.
   */
  private void exchange(final HttpServletRequest request,
                        final HttpServletResponse response,
                        final AuthenticationResult result) {
    if (!result.isValid()) {
      log.warning("Unsuccessful attempt to obtain an authenticated login session through sign-in/exchange.");
      response.setStatus(HttpServletResponse.SC_SEE_OTHER);
      response.setHeader(HttpHeader.LOCATION.text(),targetURI(false, request));
      return;
    }
    // The first-party token is tied to the injected identity domain. A null return is treated as a
    // broken invariant, not as an authentication failure.
    final SecurityToken firstPartyToken = sessions.create(SecurityToken.Kind.FIRST_PARTY, identityDomain, result, null);

    if(firstPartyToken == null) {
      throw new IllegalStateException();
    }

    // The cookie is added before the redirect so the session token is carried on the same 303
    // response.
    try {
      // Set the session cookie and redirect to the target
      cookies.sessionCreated(request, response, firstPartyToken, samesite);
      RedirectScope.TENANT.redirect(request, response, HttpServletResponse.SC_SEE_OTHER, targetURI(true, request));
    } catch (IOException e) {
      throw new InternalServerException(e);
    } finally {
      // Runs on success or failure; getSession(false) never creates a session, so only an existing
      // servlet session is invalidated.
      final HttpSession session = request.getSession(false);
      if (session != null) {
        session.invalidate();
      }
    }
  }

  /**
   * If present, validate that the request origin or configured trusted origins match.
   *
   * @param request The request
   */
  private void validateTrustedOCIOrigin(final HttpServletRequest request) {
    // A same-origin request always passes. Otherwise the normalized Origin must appear in the
    // configured set, unless that set parses to empty.
    final String normalizedOrigin = Origins.normalize(request.getHeader(HttpHeader.ORIGIN.toString()));
    if (sameOrigin(request, normalizedOrigin)) {
      return;
    }

    // The setting is reparsed on each call, so invalid entries are logged per request.
    final Set<String> configuredOrigins = parseConfiguredOrigins(this.configuredOrigins);
    if (configuredOrigins.isEmpty()) {
      return;
    }
    if (normalizedOrigin == null || !configuredOrigins.contains(normalizedOrigin)) {
      throw new OriginExchangeException();
    }
  }

  private String targetURI(final boolean accessGranted,
                           final HttpServletRequest req) {
    return targetURI(accessGranted, req, null);
  }

  /**
   * For granted access, an accepted target_uri wins over redirectURL. For denied access, the query
   * is appended with '&' because ACCESS_DENIED_PATH already has a query string.
   */
  private String targetURI(final boolean accessGranted,
                           final HttpServletRequest req,
                           BadRequestException brex) {
    final UriRequest uri = UriRequest.uriRequest(req);

    if (accessGranted) {
      if (req.getParameter(TARGET_URI) != null) {
        return req.getParameter(TARGET_URI);
      } else {
        return uri.resolveLocation(redirectURL);

      }
    }

    ECID ecid = ecidProvider.ecid(req);
    StringBuilder message = new StringBuilder();
    // The message and ECID are added only for bad-request redirects, and the ECID only when a
    // message is present.
    if (brex != null) {
      message.append("&message=");
      message.append(brex.getMessage());
      if (ecid != null) {
        message.append("&error_ecid=");
        message.append(ecid.toString());
      }
    }

    return uri.resolveLocation(ACCESS_DENIED_PATH
                                   + message.toString());
  }

  /**
   * Each validator throws on its first failure, so a request with several problems reports the
   * earliest one in this order: content type, origin, grant type, target, code.
   */
  private void validate(final HttpServletRequest req) {
    validateContentType(req);
    validateOrigin(req);
    validateGrantType(req);
    validateTargetURI(req);
    validateCodeSyntax(req);

  }

  /**
   * A null code is reported as missing. Because the split limit is 3, extra dots stay in the
   * signature, so only fewer than three parts fail here.
   */
  private void validateCodeSyntax(final HttpServletRequest req) {
    String code = req.getParameter(CODE);
    if (code == null) {
      throw new BadTokenExchangeRequestException(true,
                                                 CODE);
    }
    String[] parts = splitTokenIntoParts(code);
    if (parts.length != 3) {
      throw new BadTokenExchangeRequestException(false,
                                                 CODE);
    }
  }

  /**
   * An absent header is reported as missing. Both an unparsable value and a non-form-data type are
   * reported as invalid.
   */
  private void validateContentType(final HttpServletRequest req) {
    if (req.getHeader(HttpHeader.CONTENT_TYPE.toString()) == null) {
      throw new BadTokenExchangeRequestException(true,
                                                 HttpHeader.CONTENT_TYPE.toString());
    }
    try {
      // ContentType.contentType signals unparsable text with IllegalArgumentException, caught
      // below and mapped to the same invalid error.
      if (!ContentType.contentType(req.getHeader(HttpHeader.CONTENT_TYPE.toString()))
                      .matches(ContentTypes.FORM_DATA)) {
        throw new BadTokenExchangeRequestException(false,
                                                   HttpHeader.CONTENT_TYPE.toString());
      }
    } catch (IllegalArgumentException e) {
      throw new BadTokenExchangeRequestException(false,
                                                 HttpHeader.CONTENT_TYPE.toString());
    }
  }

  /**
   * Case-sensitive exact match against VALID_GRANT_TYPE; no trimming is applied.
   */
  private void validateGrantType(final HttpServletRequest req) {
    if (req.getParameter(GRANT_TYPE) == null) {
      throw new BadTokenExchangeRequestException(true,
                                                 GRANT_TYPE);
    }
    if (!VALID_GRANT_TYPE.equals(req.getParameter(GRANT_TYPE))) {
      throw new BadTokenExchangeRequestException(false,
                                                 GRANT_TYPE);
    }
  }

  /**
   * The first constructor argument is true for an absent value and false for a present but
   * rejected one, as in the other validators. The literal text "null", sent by browsers for opaque
   * origins, is rejected.
   */
  private void validateOrigin(final HttpServletRequest req) {
    String origin = req.getHeader(HttpHeader.ORIGIN.toString());
    if (origin == null) {
      throw new BadTokenExchangeRequestException(true,
                                                 HttpHeader.ORIGIN.toString());
    }
    if (origin.trim()
              .equalsIgnoreCase("null")) {
      throw new BadTokenExchangeRequestException(false,
                                                 HttpHeader.ORIGIN.toString());
    }
  }

  /**
   * Both origins are normalized before comparison. If either fails to normalize, the request is
   * rejected rather than let through.
   */
  private void validateDatabaseApplicationOrigin(final HttpServletRequest req) {
    final String requestOrigin = Origins.normalize(UriRequest.uriRequest(req).getOrigin());
    final String suppliedOrigin = Origins.normalize(req.getHeader(HttpHeader.ORIGIN.toString()));
    if (requestOrigin == null || suppliedOrigin == null || !requestOrigin.equalsIgnoreCase(suppliedOrigin)) {
      throw new BadTokenExchangeRequestException(false,
          HttpHeader.ORIGIN.toString());
    }
  }

  /**
   * A target_uri is accepted only if it parses and lies within the root ("/") of this server's
   * context URI. An absent value is allowed and leaves redirectURL in effect.
   */
  private void validateTargetURI(final HttpServletRequest req) {
    if (req.getParameter(TARGET_URI) != null) {
      try {
        URI targetURI = URIs.create(req.getParameter(TARGET_URI));
        URI serverURI = UriRequest.uriRequest(req)
                                  .getContextPathURI()
                                  .resolve("/");
        if (!URIs.within(serverURI,
                         targetURI)) {
          throw new BadTokenExchangeRequestException(false,
                                                     TARGET_URI);
        }

      } catch (IllegalArgumentException e) {
        // Parse failures from URIs.create are reported the same way as an out-of-server target.
        throw new BadTokenExchangeRequestException(false,
                                                   TARGET_URI);

      }
    }
  }
  
  /**
   * Split the token into three separate parts: Header, Body and Signature
   * 
   * @param token The token as text
   * @return The parts as raw text split by the "."
   */
  private static String[] splitTokenIntoParts(final String token) {
    // The limit of 3 caps the result at three elements; a token with no dot yields one element.
    return token.split(SEPARATOR_REGEX, 3);
  }

  /**
   * Compares the normalized Origin header with the origin derived from the request URL,
   * case-insensitively. A null on either side counts as different.
   */
  private boolean sameOrigin(final HttpServletRequest request, final String normalizedOrigin) {
    final String normalizedRequestOrigin = Origins.normalize(UriRequest.uriRequest(request).getOrigin());
    return normalizedRequestOrigin != null && normalizedOrigin != null && normalizedRequestOrigin.equalsIgnoreCase(normalizedOrigin);
  }
}
