/*
 * Logs through the java.util.logging Logger of the given name at five levels, each taking either a
 * message or a Throwable. A Throwable is logged with String.valueOf(error) as its message and the
 * error attached, so its stack trace reaches the handlers. A null error logs the text "null" with
 * nothing thrown attached.
 */
package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log over java.util.logging.
 */
public class Log {
    private final Logger logger;

    public Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void fine(String message) {
        logger.fine(message);
    }

    public void fine(Throwable error) {
        log(Level.FINE, error);
    }

    public void finer(String message) {
        logger.finer(message);
    }

    public void finer(Throwable error) {
        log(Level.FINER, error);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(Throwable error) {
        log(Level.INFO, error);
    }

    public void warning(String message) {
        logger.warning(message);
    }

    public void warning(Throwable error) {
        log(Level.WARNING, error);
    }

    public void severe(String message) {
        logger.severe(message);
    }

    public void severe(Throwable error) {
        log(Level.SEVERE, error);
    }

    private void log(Level level, Throwable error) {
        logger.log(level, String.valueOf(error), error);
    }
}
