package oracle.dbtools.common.mime;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A media type: {@code type/subtype}, optionally followed by {@code ;} parameters.
 */
public final class ContentType {
    private static final String TOKEN = "([\\w!#$%&'*+.^`|~-]+)";
    private static final Pattern FORMAT = Pattern.compile("\\s*" + TOKEN + "/" + TOKEN + "\\s*(;.*)?", Pattern.DOTALL);
    private final String type;
    private final String subtype;

    private ContentType(String type, String subtype) {
        this.type = type.toLowerCase(Locale.ROOT);
        this.subtype = subtype.toLowerCase(Locale.ROOT);
    }

    /** @throws IllegalArgumentException when the text is no media type */
    public static ContentType contentType(String text) {
        Matcher m = FORMAT.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a media type: " + text);
        }
        return new ContentType(m.group(1), m.group(2));
    }

    /** Same type and subtype, in any case; parameters are not compared. */
    public boolean matches(ContentType other) {
        return type.equals(other.type) && subtype.equals(other.subtype);
    }

    public String mediaType() {
        return type + "/" + subtype;
    }
}
