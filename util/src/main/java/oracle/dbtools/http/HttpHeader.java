/*
 * HTTP header names as an enum; text() and toString() both return the exact header spelling, such
 * as Content-Type.
 */
package oracle.dbtools.http;

public enum HttpHeader {
    CONTENT_TYPE("Content-Type"), LOCATION("Location"), ORIGIN("Origin");

    private final String text;

    HttpHeader(String text) {
        this.text = text;
    }

    /** The header name. */
    public String text() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
