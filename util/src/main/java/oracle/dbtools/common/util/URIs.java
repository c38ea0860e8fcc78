package oracle.dbtools.common.util;

import java.net.URI;

public final class URIs {
    private URIs() {
    }

    /** @throws IllegalArgumentException when the text is not a valid URI */
    public static URI create(String text) {
        return URI.create(text);
    }

    /**
     * Whether the target, resolved against the base when relative, has the base's scheme, host
     * and port, and a path under the base's path.
     */
    public static boolean within(URI base, URI target) {
        URI t = base.resolve(target).normalize();
        String basePath = base.normalize().getPath();
        String path = t.getPath();
        return base.getScheme().equalsIgnoreCase(t.getScheme())
                && base.getHost().equalsIgnoreCase(t.getHost())
                && port(base) == port(t)
                && path != null
                && (path.equals(basePath) || path.startsWith(basePath.endsWith("/") ? basePath : basePath + "/"));
    }

    private static int port(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : "http".equalsIgnoreCase(uri.getScheme()) ? 80 : -1;
    }
}
