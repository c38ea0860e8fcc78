/*
 * Splits a template into literal text and {name} parameter tokens, then checks or decodes strings
 * against it by recursive backtracking over those tokens. getParameters parses the template and
 * stores the tokens. When it finds any parameter, it also stores an anchored regular expression,
 * and hasParameters only checks whether that exists. matches and decode walk the tokens from the
 * start of the text and remember failed token and text offset pairs, so no failed pair is explored
 * twice. Each parameter value must be non-empty and must stay within one line.
 */
package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MatchingTemplate extends Template {
    private static final int MAX_PARAMETER_NAME = 100;
    private static final int MAX_TEMPLATE = 2000;
    /**
     * Parallel to ESCAPED_META_CHARS: the character at index i is replaced by the string at the
     * same index, so both arrays must keep the same order and the same length, 19.
     */
    private static final char[] META_CHARS = "<([{\\^-=$!|]})?*+.>".toCharArray();
    private static final String[] ESCAPED_META_CHARS = {"\\<", "\\(", "\\[", "\\{", "\\\\", "\\^", "\\-", "\\=", "\\$", "\\!", "\\|", "\\]", "\\}", "\\)", "\\?", "\\*", "\\+", "\\.", "\\>"};
    private List<Token> tokens;
    /**
     * Non-null only when the template parsed into at least one parameter; hasParameters reads it
     * purely as that flag.
     */
    private Pattern pattern;

    public MatchingTemplate(String template) {
        super(template);
    }

    /**
     * Returns an empty map when the template has no parameters or the text does not match;
     * otherwise maps each parameter name, in template order, to its value. A repeated name keeps
     * its first position but takes the later value.
     */
    public Map<String, String> decode(String text) {
        if (null == text) {
            throw new NullPointerException("text cannot be null");
        } else {
            Map<String, String> values = new LinkedHashMap<>();
            if (this.hasParameters()) {
                List<String> matches = this.match(text);
                if (matches != null) {
                    for(int i = 0; i < matches.size(); ++i) {
                        values.put(this.parameter(i), matches.get(i));
                    }
                }
            }

            return values;
        }
    }

    /**
     * Without parameters, including a template longer than MAX_TEMPLATE, the text must equal the
     * template exactly, braces and all.
     */
    public boolean matches(String text) {
        if (this.hasParameters()) {
            return this.match(text) != null;
        } else {
            return this.template().equals(text);
        }
    }

    @Override
    protected List<String> getParameters(String template) {
        List<String> parameters = new ArrayList<>();
        // A template longer than MAX_TEMPLATE is never tokenised: it reports no parameters and
        // pattern stays null, so matching falls back to plain equality.
        if (template.length() <= MAX_TEMPLATE) {
            this.tokens = this.tokens(template);
            StringBuilder escaped = new StringBuilder(template.length() + 10);

            for(int i = 0; i < this.tokens.size(); ++i) {
                Token token = this.tokens.get(i);
                if (token.parameter()) {
                    parameters.add(token.text());
                    // Example: template a{b}{c} yields the pattern ^a(.{1})(.+?)$.
                    escaped.append(this.captureForNextToken(i));
                } else {
                    for(int j = 0; j < token.text().length(); ++j) {
                        this.escapeMetaCharacters(escaped, token.text().charAt(j));
                    }
                }
            }

            if (!parameters.isEmpty()) {
                escaped.append("$");
                escaped.insert(0, "^");
                this.pattern = Pattern.compile(escaped.toString());
            }
        }

        return parameters;
    }

    private String escapeMetaCharacters(int c) {
        for(int i = 0; i < META_CHARS.length; ++i) {
            if (META_CHARS[i] == c) {
                return ESCAPED_META_CHARS[i];
            }
        }

        return null;
    }

    private void escapeMetaCharacters(StringBuilder escaped, int c) {
        String metacharacter = this.escapeMetaCharacters(c);
        if (metacharacter == null) {
            escaped.append((char)c);
        } else {
            escaped.append(metacharacter);
        }

    }

    private boolean hasParameters() {
        return this.pattern != null;
    }

    private boolean isParameterClose(int c) {
        return '}' == c;
    }

    private boolean isParameterOpen(int c) {
        return '{' == c;
    }

    /**
     * Mirrors matchParameter: a parameter directly followed by another gets exactly one character;
     * otherwise a lazy capture of one or more.
     */
    private String captureForNextToken(int tokenOffset) {
        if (tokenOffset + 1 < this.tokens.size() && this.tokens.get(tokenOffset + 1).parameter()) {
            return "(.{1})";
        } else {
            return "(.+?)";
        }
    }

    private List<String> match(String text) {
        List<String> matches = new ArrayList<>();
        return this.match(0, text, 0, matches, new HashSet<>()) ? matches : null;
    }

    /**
     * The result depends only on the two offsets, because matchParameterValue removes any value it
     * added when the rest fails, so a failed pair can be recorded and skipped later. textOffset is
     * never negative, so it cannot disturb the token offset in the high 32 bits.
     */
    private boolean match(int tokenOffset, String text, int textOffset, List<String> matches, Set<Long> failed) {
        // token and text offsets packed into one key for remembering failed attempts
        long key = (long)tokenOffset << 32 | textOffset;
        if (failed.contains(key)) {
            return false;
        } else if (tokenOffset == this.tokens.size()) {
            // All tokens consumed: success only if the whole text is consumed too.
            return textOffset == text.length();
        } else {
            Token token = this.tokens.get(tokenOffset);
            boolean matched = token.parameter() ? this.matchParameter(tokenOffset, text, textOffset, matches, failed) : this.matchLiteral(tokenOffset, text, textOffset, matches, failed);
            if (!matched) {
                failed.add(key);
            }

            return matched;
        }
    }

    private boolean matchLiteral(int tokenOffset, String text, int textOffset, List<String> matches, Set<Long> failed) {
        String literal = this.tokens.get(tokenOffset).text();
        return text.startsWith(literal, textOffset) && this.match(tokenOffset + 1, text, textOffset + literal.length(), matches, failed);
    }

    private boolean matchParameter(int tokenOffset, String text, int textOffset, List<String> matches, Set<Long> failed) {
        // A parameter never matches an empty value.
        if (textOffset >= text.length()) {
            return false;
        } else if (tokenOffset + 1 < this.tokens.size() && this.tokens.get(tokenOffset + 1).parameter()) {
            return this.matchParameterValue(tokenOffset, text, textOffset, textOffset + 1, matches, failed);
        } else {
            // A final parameter takes everything to the end of the text, which fails if that span
            // holds a line terminator.
            return tokenOffset + 1 < this.tokens.size() ? this.matchParameterBeforeLiteral(tokenOffset, text, textOffset, matches, failed) : this.matchParameterValue(tokenOffset, text, textOffset, text.length(), matches, failed);
        }
    }

    /**
     * Tries each occurrence of the following literal, earliest first, searching from one past
     * textOffset so the value has at least one character, and gives up past the first line
     * terminator. Example: template {a}-{b} on x-y-z tries end 1 first, giving a=x and b=y-z.
     */
    private boolean matchParameterBeforeLiteral(int tokenOffset, String text, int textOffset, List<String> matches, Set<Long> failed) {
        String literal = this.tokens.get(tokenOffset + 1).text();
        int parameterEndLimit = this.parameterEndLimit(text, textOffset);

        for(int end = text.indexOf(literal, textOffset + 1); end != -1 && end <= parameterEndLimit; end = text.indexOf(literal, end + 1)) {
            if (this.matchParameterValue(tokenOffset, text, textOffset, end, matches, failed)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the candidate before recursing and removes it on failure, so matches holds exactly the
     * values of the path being tried.
     */
    private boolean matchParameterValue(int tokenOffset, String text, int start, int end, List<String> matches, Set<Long> failed) {
        if (this.parameterEndLimit(text, start) < end) {
            return false;
        } else {
            matches.add(text.substring(start, end));
            if (this.match(tokenOffset + 1, text, end, matches, failed)) {
                return true;
            } else {
                matches.remove(matches.size() - 1);
                return false;
            }
        }
    }

    /**
     * A brace that does not open a valid parameter stays literal text, so a{1}b and a{}b each
     * become one literal. Example: x{id}y gives literal x, parameter id, literal y.
     */
    private List<Token> tokens(String template) {
        List<Token> parsed = new ArrayList<>();
        StringBuilder literal = new StringBuilder();

        int i = 0;
        while(i < template.length()) {
            int parameterEnd = this.validParameterEnd(template, i);
            if (parameterEnd == -1) {
                literal.append(template.charAt(i));
                ++i;
            } else {
                this.addLiteralToken(parsed, literal);
                // parameterEnd is one past the closing brace, so the name runs from after the
                // opening brace to before the closing one.
                parsed.add(Token.parameter(template.substring(i + 1, parameterEnd - 1)));
                i = parameterEnd;
            }
        }

        this.addLiteralToken(parsed, literal);
        return parsed;
    }

    /**
     * An empty buffer adds nothing, so no literal token is ever empty.
     */
    private void addLiteralToken(List<Token> parsed, StringBuilder literal) {
        if (!literal.isEmpty()) {
            parsed.add(Token.literal(literal.toString()));
            literal.setLength(0);
        }

    }

    /**
     * Returns the index just past the closing brace, or -1 if offset is not an opening brace, a
     * name character is illegal, the name is empty or longer than MAX_PARAMETER_NAME, or no
     * closing brace follows. Example: x{id} at offset 1 returns 5.
     */
    private int validParameterEnd(String template, int offset) {
        if (offset < template.length() && this.isParameterOpen(template.charAt(offset))) {
            for(int i = offset + 1; i < template.length(); ++i) {
                int c = template.charAt(i);
                if (this.isParameterClose(c)) {
                    int parameterLength = i - offset - 1;
                    return parameterLength > 0 && parameterLength <= MAX_PARAMETER_NAME ? i + 1 : -1;
                }

                if (!this.legalParameterCharacter(i - offset - 1, c)) {
                    return -1;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Index of the first line terminator at or after start, else the text length; a value ending
     * beyond it is rejected.
     */
    private int parameterEndLimit(String text, int start) {
        for(int i = start; i < text.length(); ++i) {
            if (this.isLineTerminator(text.charAt(i))) {
                return i;
            }
        }

        return text.length();
    }

    private boolean isLineTerminator(char c) {
        return c == '\n' || c == '\r' || c == '\u0085' || c == '\u2028' || c == '\u2029';
    }

    /**
     * The first name character must be a letter; later ones may also be digits, underscore, hyphen
     * or dot.
     */
    private boolean legalParameterCharacter(int parameterNameOffset, int c) {
        if (parameterNameOffset == 0) {
            return Character.isLetter(c);
        } else {
            return '_' == c || '-' == c || '.' == c || Character.isLetter(c) || Character.isDigit(c);
        }
    }

    /**
     * Immutable pair of text and kind; for a parameter the text is its name without braces.
     */
    private static class Token {
        private final boolean parameter;
        private final String text;

        private Token(String text, boolean parameter) {
            this.text = text;
            this.parameter = parameter;
        }

        private static Token literal(String text) {
            return new Token(text, false);
        }

        private static Token parameter(String name) {
            return new Token(name, true);
        }

        private boolean parameter() {
            return this.parameter;
        }

        private String text() {
            return this.text;
        }
    }
}
