package oracle.dbtools.http.errors;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Why a request failed: the part of the request at fault and a message.
 */
public final class Reason {
    private final String target;
    private final TranslatableMessage message;

    private Reason(String target, TranslatableMessage message) {
        this.target = target;
        this.message = message;
    }

    public static Reason reason(String target, TranslatableMessage message) {
        return new Reason(target, message);
    }

    public String target() {
        return target;
    }

    /** The message text. */
    public String message() {
        return message.toString();
    }
}
