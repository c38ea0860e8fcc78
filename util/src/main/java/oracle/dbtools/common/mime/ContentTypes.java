/*
 * Shared media types, each parsed once at class load by ContentType.contentType, so a malformed
 * literal would fail class initialization.
 */
package oracle.dbtools.common.mime;

public final class ContentTypes {
    public static final ContentType JSON = ContentType.contentType("application/json");
    public static final ContentType FORM_DATA = ContentType.contentType("application/x-www-form-urlencoded");

    private ContentTypes() {
    }
}
