/*
 * Turns a message id into a TranslatableMessage keyed to this class, with no arguments.
 */
package oracle.dbtools.signin;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Messages of sign-in, from {@code SignInMessages.properties}.
 */
public final class SignInMessages {
  private SignInMessages() {
  }

  public static TranslatableMessage from(String messageId) {
    return new TranslatableMessage(SignInMessages.class, messageId, "", new Object[0]);
  }
}
