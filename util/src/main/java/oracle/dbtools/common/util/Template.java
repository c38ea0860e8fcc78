package oracle.dbtools.common.util;

import java.util.List;

/**
 * A text template with named parameters; subclasses find the parameters.
 */
public abstract class Template {
    private final String template;
    private final List<String> parameters;

    protected Template(String template) {
        this.template = template;
        // Subclasses set their own state while finding the parameters.
        this.parameters = getParameters(template);
    }

    public String template() {
        return template;
    }

    public String parameter(int index) {
        return parameters.get(index);
    }

    protected abstract List<String> getParameters(String template);
}
