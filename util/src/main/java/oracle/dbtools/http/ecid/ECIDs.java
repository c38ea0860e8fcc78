/*
 * Gives each request one execution context id. The first call stores a random UUID-based ECID as a
 * request attribute, and later calls on the same request return that same object.
 */
package oracle.dbtools.http.ecid;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.ecid.ECID;

/**
 * Gives each request one random ECID, kept as a request attribute.
 */
public class ECIDs {
    private static final String ATTRIBUTE = ECID.class.getName();

    public ECID ecid(HttpServletRequest request) {
        Object ecid = request.getAttribute(ATTRIBUTE);
        if (ecid instanceof ECID) {
            return (ECID) ecid;
        }
        ECID created = new ECID(UUID.randomUUID().toString());
        request.setAttribute(ATTRIBUTE, created);
        return created;
    }
}
