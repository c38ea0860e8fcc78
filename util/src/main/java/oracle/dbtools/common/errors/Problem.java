package oracle.dbtools.common.errors;

import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * An error reported to the client: its status, flags, product message and reason.
 */
public final class Problem {
    /** Flag: the problem is to be logged for audit. */
    public static final int AUDIT = 1;
    private final int status;
    private final int flags;
    private final ProductErrorMessage message;
    private final Reason reason;

    private Problem(int status, int flags, ProductErrorMessage message, Reason reason) {
        this.status = status;
        this.flags = flags;
        this.message = message;
        this.reason = reason;
    }

    public static Builder builder(int status, int... flags) {
        int all = 0;
        for (int flag : flags) {
            all |= flag;
        }
        return new Builder(status, all);
    }

    /** A builder of a problem with this status and flags. */
    public Builder instance() {
        return new Builder(status, flags);
    }

    public boolean audit() {
        return (flags & AUDIT) != 0;
    }

    public int status() {
        return status;
    }

    public Reason reason() {
        return reason;
    }

    /** The text of the product message, or null when none is used. */
    public String message() {
        return message == null ? null : message.message();
    }

    public static final class Builder {
        private final int status;
        private final int flags;
        private ProductErrorMessage message;
        private Reason reason;

        private Builder(int status, int flags) {
            this.status = status;
            this.flags = flags;
        }

        public Builder using(ProductErrorMessage message) {
            this.message = message;
            return this;
        }

        public Builder reason(Reason reason) {
            this.reason = reason;
            return this;
        }

        public Problem build() {
            return new Problem(status, flags, message, reason);
        }
    }
}
