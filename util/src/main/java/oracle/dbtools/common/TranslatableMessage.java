package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message whose text comes from the {@code .properties} bundle named after a class.
 */
public class TranslatableMessage {
    private final Class<?> bundle;
    private final String key;
    private final String defaultText;
    private final Object[] args;

    public TranslatableMessage(Class<?> bundle, String key, String defaultText, Object... args) {
        this.bundle = bundle;
        this.key = key;
        this.defaultText = defaultText;
        this.args = args;
    }

    /** The bundle text for the key formatted with the arguments, else the default text. */
    @Override
    public String toString() {
        try {
            // The named class is no ResourceBundle, so the lookup falls through to the .properties file.
            String pattern = ResourceBundle.getBundle(bundle.getName(), Locale.getDefault(),
                    bundle.getClassLoader()).getString(key);
            return MessageFormat.format(pattern, args);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
