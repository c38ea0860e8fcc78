/*
 * Checks that a TashTemplate repeats a section once per list element, inserts values without
 * escaping, and treats a null or absent key as false in sections and as empty text in variables.
 */
package oracle.dbtools.common.tash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.util.AssociativeArrays;

import org.junit.jupiter.api.Test;

class TashTemplateTest {

    @Test
    void rendersListsUnescapedAndNullsAsFalseOrEmpty() {
        TashTemplate template = new TashTemplate("{{#grants}}GRANT {{privilege_or_role}} TO {{user}};\n{{/grants}}"
                + "{{#pattern}}'{{pattern}}'{{/pattern}}{{^pattern}}NULL{{/pattern}}<{{pattern}}{{absent}}>");
        Map<String, Object> values = new HashMap<>();
        values.put("grants", List.of(
                AssociativeArrays.fromMap(Map.of("privilege_or_role", "CONNECT", "user", "SCOTT")),
                AssociativeArrays.fromMap(Map.of("privilege_or_role", "R&D", "user", "SCOTT"))));
        // The key is present but null: the #pattern section must be skipped and the ^pattern
        // section rendered.
        values.put("pattern", null);
        // R&D stays as is because nothing is escaped, and the final <> shows that both null and
        // absent keys print nothing.
        assertEquals("GRANT CONNECT TO SCOTT;\nGRANT R&D TO SCOTT;\nNULL<>", template.render(values));
    }
}
