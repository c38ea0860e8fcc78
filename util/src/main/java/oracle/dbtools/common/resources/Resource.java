package oracle.dbtools.common.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource on the class path of a class loader.
 */
public class Resource {
    private final ClassLoader loader;
    private final String path;

    public Resource(ClassLoader loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    /** @throws IOException when there is no such resource */
    public InputStream inputStream() throws IOException {
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException("No resource: " + path);
        }
        return in;
    }
}
