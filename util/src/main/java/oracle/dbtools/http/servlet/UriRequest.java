package oracle.dbtools.http.servlet;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

/**
 * The URIs of a servlet request.
 */
public final class UriRequest {
    private final HttpServletRequest request;

    private UriRequest(HttpServletRequest request) {
        this.request = request;
    }

    public static UriRequest uriRequest(HttpServletRequest request) {
        return new UriRequest(request);
    }

    /** {@code scheme://host[:port]} of the request URL. */
    public String getOrigin() {
        URI url = requestURL();
        return url.getScheme() + "://" + url.getRawAuthority();
    }

    /** The URI of the context path, ending in "/". */
    public URI getContextPathURI() {
        return URI.create(getOrigin() + request.getContextPath() + "/");
    }

    /**
     * The absolute URL of a location resolved against the request URL; text from the first
     * '?' or '#' on is kept as given.
     */
    public String resolveLocation(String location) {
        int end = location.replace('#', '?').indexOf('?');
        if (end < 0) {
            end = location.length();
        }
        String path = location.substring(0, end);
        URI url = requestURL();
        return (path.isEmpty() ? url : url.resolve(path)) + location.substring(end);
    }

    private URI requestURL() {
        return URI.create(request.getRequestURL().toString());
    }
}
