package oracle.dbtools.common.ecid;

/**
 * The execution context id of a request.
 */
public final class ECID {
    private final String id;

    public ECID(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
