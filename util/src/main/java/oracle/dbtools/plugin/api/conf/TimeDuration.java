package oracle.dbtools.plugin.api.conf;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An amount of time, written as a number and a unit: ms, s, m, h or d (e.g. "10m").
 */
public final class TimeDuration {
    private static final Pattern FORMAT = Pattern.compile("(\\d+)\\s*(ms|s|m|h|d)", Pattern.CASE_INSENSITIVE);
    private final long amount;
    private final TimeUnit unit;

    public TimeDuration(long amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    /** @throws IllegalArgumentException when the text is no duration */
    public static TimeDuration parse(String text) {
        Matcher m = FORMAT.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a time duration: " + text);
        }
        TimeUnit unit = switch (m.group(2).toLowerCase(Locale.ROOT)) {
            case "ms" -> TimeUnit.MILLISECONDS;
            case "s" -> TimeUnit.SECONDS;
            case "m" -> TimeUnit.MINUTES;
            case "h" -> TimeUnit.HOURS;
            default -> TimeUnit.DAYS;
        };
        return new TimeDuration(Long.parseLong(m.group(1)), unit);
    }

    public long toMillis() {
        return unit.toMillis(amount);
    }
}
