package oracle.dbtools.signin;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * {@link ResourceBundle} for OCI Database Actions SignIn error messages.
 * <p>
 */
public class SignInErrors {

	/**
	 * Each constant's value equals its name and is a key in the bundle named after this class.
	 */
	public static final String ORDS_27001_MESSAGE = "ORDS_27001_MESSAGE";
	public static final String ORDS_27004_ACTION = "ORDS_27004_ACTION";
	public static final String ORDS_27002_MESSAGE = "ORDS_27002_MESSAGE";
	public static final String ORDS_27002_ACTION = "ORDS_27002_ACTION";
	public static final String ORDS_27003_ACTION = "ORDS_27003_ACTION";
	public static final String ORDS_27005_ACTION = "ORDS_27005_ACTION";
	public static final String ORDS_27003_MESSAGE = "ORDS_27003_MESSAGE";
	public static final String ORDS_27004_CAUSE = "ORDS_27004_CAUSE";
	public static final String ORDS_27003_CAUSE = "ORDS_27003_CAUSE";
	public static final String ORDS_27001_CAUSE = "ORDS_27001_CAUSE";
	public static final String ORDS_27002_CAUSE = "ORDS_27002_CAUSE";
	public static final String ORDS_27001_ACTION = "ORDS_27001_ACTION";
	public static final String ORDS_27004_MESSAGE = "ORDS_27004_MESSAGE";
	public static final String ORDS_27005_MESSAGE = "ORDS_27005_MESSAGE";
	public static final String ORDS_27005_CAUSE = "ORDS_27005_CAUSE";

	public static TranslatableMessage from(String messageId) {
		// Delegates with an empty argument array, so both overloads build the message the same
		// way.
		return from(messageId, new Object[0]);
	}

	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(SignInErrors.class, messageId, "", arguments);
	}

	/**
	 * The expected bundle name for <tt>ResourceBundle.getBundle()</tt>.
	 * <p>
	 */
	private static final String BUNDLE_NAME = SignInErrors.class.getName();
	/**
	 * The singleton instance.
	 *
	 */
	private static final SignInErrors INSTANCE = new SignInErrors();

	/**
	 * The resource bundle for the default locale.
	 */
	private final ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), SignInErrors.class.getClassLoader());

	/**
	 * Only the INSTANCE singleton is created. Its bundle is loaded once, for the default locale in
	 * effect at class initialization. A missing bundle fails that initialization.
	 */
	private SignInErrors() {
	}

	/**
	 * Local version of get.
	 *
	 * @param key resource string reference key
	 *
	 * @return resource string or !key! if resource not found
	 */
	protected String getStringImpl(String key) {
		try {
			return m_bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns a marker instead of throwing, for example
			// "!ORDS_27001_CAUSE!".
			return "!"+ key +"!";
		}
	}

	/**
	 * Retrieves the string for the given key from the resource bundle
	 *
	 * @param key The message key
	 * @return The message for the given key
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Retrieves the string for the given key from the resource bundle
	 *
	 * @param key The message key
	 * @return The message for the given key
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Returns a formatted string for the given key with the given
	 * arguments substituted in
	 * @param key The message key
	 * @param arguments The message arguments
	 * @return A formatted string for the given key
	 */
	protected String formatImpl(String key, Object... arguments) {
		try {
			// The text is a MessageFormat pattern, so {0}-style placeholders are filled and single
			// quotes act as escapes. Only a missing key is caught.
			return MessageFormat.format(m_bundle.getString(key), arguments);
		} catch (MissingResourceException e) {
			return "!"+ key +"!";
		}
	}

	/**
	 * Returns a formatted string for the given key with the given
	 * arguments substituted in
	 * @param key The message key
	 * @param arguments The message arguments
	 * @return A formatted string for the given key
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}	

	/**
	 * Retrieves the Integer value for the given key.  Special case handling
	 * for single letter values.
	 * <p>
	 *
	 * @param key resource string reference key
	 *
	 * @return the parsed Integer value; for a single letter such as "A", its
	 *         character code (65) is returned.
	 */
	public final Integer getIntegerImpl(String key) {
		String s = getStringImpl(key);
		// A single letter maps to its character code, for example "A" to 65. Any other text must
		// be a decimal integer, otherwise Integer.valueOf throws NumberFormatException. That
		// includes the "!key!" marker returned for a missing key.
		if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
			return Integer.valueOf( s.charAt(0) );
		} 
		return Integer.valueOf( s );
	}

	/**
	 * Retrieves the value for the given key as an Integer.
	 *
	 * @param key The message key
	 * @return The Integer value for the given key
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

	/**
	 * Get the proper ResourceBundle, allowing for the request of a specific
	 * Locale that might be different from the default.
	 * @param locale The locale of the translatable message
	 * @return the ResourceBundle for the given locale
	 */
	public static ResourceBundle getBundle(Locale locale) {
		// Performs a fresh lookup on each call with the same class loader as INSTANCE; a null
		// locale falls back to the default.
		return ResourceBundle.getBundle(BUNDLE_NAME,
				locale == null ? Locale.getDefault() : locale,
						SignInErrors.class.getClassLoader());
	}

	/**
	 * Get the bundle for the default locale
	 * @return the ResourceBundle for the default locale
	 */
	public static ResourceBundle getBundle() {
		// Always the bundle loaded at class initialization, even if the default locale has changed
		// since.
		return INSTANCE.m_bundle;
	}
}
