/*
 * Checks that MatchingTemplate turns a path template with {name} parameters into a matcher. decode
 * maps each parameter to its text or returns an empty map, and matches requires the whole path to
 * fit.
 */
package oracle.dbtools.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MatchingTemplateTest {

  @Test
  void decodesAndMatchesParameters() {
    MatchingTemplate template = new MatchingTemplate("/objects/{id}/{name}");
    assertEquals(Map.of("id", "12", "name", "abc"), template.decode("/objects/12/abc"));
    assertTrue(template.matches("/objects/12/abc"));
    assertFalse(template.matches("/objects/12"));
    assertFalse(template.matches("/things/12/abc"));
    assertEquals(Map.of(), template.decode("/objects/12"));
  }

  @Test
  void parametersSideBySideTakeOneCharacterEach() {
    MatchingTemplate template = new MatchingTemplate("/{a}{b}.txt");
    // With two parameters side by side, a takes one character and b takes the rest, so xyz splits
    // into x and yz.
    assertEquals(Map.of("a", "x", "b", "yz"), template.decode("/xyz.txt"));
    // This fails because each parameter needs at least one character.
    assertFalse(template.matches("/x.txt"));
  }

  @Test
  void templateWithoutParametersMatchesItsOwnTextOnly() {
    MatchingTemplate template = new MatchingTemplate("/v2/catalog");
    assertTrue(template.matches("/v2/catalog"));
    assertFalse(template.matches("/v2/catalog/x"));
    assertEquals(Map.of(), template.decode("/v2/catalog"));
    // Braces that hold a space do not form a parameter, so the text must match literally.
    assertTrue(new MatchingTemplate("/a/{ b}").matches("/a/{ b}"));
  }

  @Test
  void valuesDoNotCrossLineTerminators() {
    // The embedded newline stops the value, so the path does not match.
    assertFalse(new MatchingTemplate("/a/{id}").matches("/a/1\n2"));
  }
}
