package oracle.dbtools.signin;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.http.cookies.HttpResponseCookie;

/**
 * Hands a new session to the browser as a cookie.
 */
public class SignInSessionAuthenticator {
  /** The name of the session cookie. */
  static final String COOKIE = "SESSION_TOKEN";

  /**
   * Sets the session cookie: the token's value, Path the context path ("/" for the root
   * context), HttpOnly, Secure and the SameSite value.
   */
  void sessionCreated(HttpServletRequest request, HttpServletResponse response, SecurityToken token,
                      HttpResponseCookie.SameSite sameSite) throws IOException {
    String path = request.getContextPath().isEmpty() ? "/" : request.getContextPath();
    response.addHeader("Set-Cookie", COOKIE + "=" + token.value() + "; Path=" + path
        + "; HttpOnly; Secure; SameSite=" + sameSite.text());
  }
}
