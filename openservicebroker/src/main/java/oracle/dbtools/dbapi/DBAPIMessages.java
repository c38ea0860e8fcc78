package oracle.dbtools.dbapi;

/**
 * Names the bundle DBAPIMessages.properties, beside this class, for TranslatableMessage.
 */
public final class DBAPIMessages {
	private DBAPIMessages() {
	}
}
