package oracle.dbtools.http.cookies;

public final class HttpResponseCookie {
    private HttpResponseCookie() {
    }

    /** The SameSite attribute of a cookie. */
    public enum SameSite {
        STRICT("Strict"), LAX("Lax"), NONE("None");

        private final String text;

        SameSite(String text) {
            this.text = text;
        }

        /** The attribute value. */
        public String text() {
            return text;
        }
    }
}
