package oracle.dbtools.common.errors;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * Builds a {@link ProductErrorMessage} from the keys {@code ORDS_<number>_MESSAGE},
 * {@code _CAUSE} and {@code _ACTION} of the bundle named after a class.
 */
public final class ProductErrorMessages {
    private final Class<?> bundle;
    private final int number;

    private ProductErrorMessages(Class<?> bundle, int number) {
        this.bundle = bundle;
        this.number = number;
    }

    public static ProductErrorMessages from(Class<?> bundle, int number) {
        return new ProductErrorMessages(bundle, number);
    }

    public ProductErrorMessage build() {
        return new ProductErrorMessage(text("MESSAGE"), text("CAUSE"), text("ACTION"));
    }

    private String text(String part) {
        return new TranslatableMessage(bundle, "ORDS_" + number + "_" + part, "").toString();
    }
}
