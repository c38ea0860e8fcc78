/*
 * Checks both paths of Message.get: the text opens with its MONGO-NNNNN id, or with the expected
 * prefix in place of the id, and carries its formatted argument.
 */
package oracle.ml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MongoMessageTest {

  @Test
  void messageStartsWithItsIdAndNamesItsArgument() {
    String text = MongoMessage.RR_COLL_NOT_EXIST.get("emp");
    assertTrue(text.startsWith("MONGO-03000: "), text);
    assertTrue(text.contains("emp"), text);
  }

  @Test
  void expectedPrefixStandsInPlaceOfTheId() {
    String text = MongoMessage.EX_BAD_COMMAND.get("frobnicate");
    assertTrue(text.startsWith("CommandNotFound: "), text);
    assertTrue(text.contains("frobnicate"), text);
  }
}
