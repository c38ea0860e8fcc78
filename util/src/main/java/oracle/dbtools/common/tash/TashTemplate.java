package oracle.dbtools.common.tash;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.Map;

/**
 * A Mustache template; values are not HTML escaped, and a missing or null value renders as
 * empty text (and is false in a section).
 */
public class TashTemplate {
    private static final Mustache.Compiler COMPILER = Mustache.compiler().escapeHTML(false).defaultValue("");
    private final Template template;

    public TashTemplate(String text) {
        this.template = COMPILER.compile(text);
    }

    public String render(Map<String, ?> values) {
        return template.execute(values);
    }
}
