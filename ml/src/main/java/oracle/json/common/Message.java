package oracle.json.common;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A numbered message whose text lies in a resource bundle under the key {@code PREFIX-NNNNN}.
 */
public abstract class Message {
  private final int number;

  protected Message(int number) {
    this.number = number;
  }

  protected abstract ResourceBundle getBundle();

  protected abstract String getPrefix();

  protected String getExpectedPrefix() {
    return null;
  }

  /**
   * The message text with the arguments filled in, after its id ({@code PREFIX-NNNNN: text}) or
   * after the expected prefix where one is set.
   */
  public String get(Object... args) {
    String id = String.format("%s-%05d", getPrefix(), number);
    String text = MessageFormat.format(getBundle().getString(id), args);
    String prefix = getExpectedPrefix();
    return (prefix == null ? id : prefix) + ": " + text;
  }
}
