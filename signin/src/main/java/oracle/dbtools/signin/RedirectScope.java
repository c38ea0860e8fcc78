package oracle.dbtools.signin;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;

/**
 * Where a sign-in redirect may lead.
 */
enum RedirectScope {
  /** Within the tenant's server. */
  TENANT;

  /** Sets the status and the Location header to the location as given. */
  void redirect(HttpServletRequest request, HttpServletResponse response, int status, String location)
      throws IOException {
    response.setStatus(status);
    response.setHeader(HttpHeader.LOCATION.text(), location);
  }
}
