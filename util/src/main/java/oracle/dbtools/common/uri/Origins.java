package oracle.dbtools.common.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public final class Origins {
    private Origins() {
    }

    /**
     * The origin as {@code scheme://host[:port]} in lower case, without a default port; null
     * for null, "null", no host, a scheme other than http or https, or a path other than "/".
     */
    public static String normalize(String origin) {
        if (origin == null) {
            return null;
        }
        try {
            URI uri = new URI(origin.trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            String path = uri.getRawPath();
            if (uri.getHost() == null || !(scheme.equals("http") || scheme.equals("https"))
                    || !(path == null || path.isEmpty() || path.equals("/"))) {
                return null;
            }
            int port = uri.getPort();
            boolean defaultPort = port == -1 || port == (scheme.equals("http") ? 80 : 443);
            return scheme + "://" + uri.getHost().toLowerCase(Locale.ROOT) + (defaultPort ? "" : ":" + port);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
