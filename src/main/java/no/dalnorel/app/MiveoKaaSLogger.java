/*
 * Implements the imported Logger interface by forwarding each call to one SLF4J logger. Each level
 * has three forms, message with args, throwable with message, and throwable alone, and each checks
 * the level first so formatting and field building are skipped when it is disabled. Every entry
 * carries three structured key-value arguments: the caller's tag, and the bid and username read
 * from App's static fields at call time. v maps to trace and wtf to error.
 */
package no.dalnorel.app;

import com.solraria.kaas.logging.Logger;

import org.slf4j.LoggerFactory;

import static net.logstash.logback.argument.StructuredArguments.keyValue;

public class MiveoKaaSLogger implements Logger {

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(MiveoKaaSLogger.class);

    /**
     * String.format runs only when args are given, so a message containing a literal % with no
     * args passes through as is. With args, printf syntax applies: "%d doors" with 4 gives "4
     * doors", and a malformed pattern throws IllegalFormatException to the caller.
     */
    private static String formatMessage(String message, Object... args) {
        return args.length > 0 ? String.format(message, args) : message;
    }

    @Override
    public void v(String tag, String message, Object... args) {
        if(LOGGER.isTraceEnabled()) {
            // The message is already formatted, so the key-value pairs go to SLF4J as arguments
            // that logstash-logback's encoders can write as separate fields.
            LOGGER.trace(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername));
        }
    }

    @Override
    public void v(String tag, Throwable tr, String message, Object... args) {
        if(LOGGER.isTraceEnabled()) {
            // The throwable goes last, where SLF4J treats a trailing Throwable as the exception to
            // print with its stack trace rather than as an argument.
            LOGGER.trace(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void v(String tag, Throwable tr) {
        if(LOGGER.isTraceEnabled()) {
            // The single {} takes the first argument, the tag pair, whose text is key=value, so
            // tag Scan logs "Error in kaasTag=Scan".
            LOGGER.trace("Error in {}", keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void d(String tag, String message, Object... args) {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername));
        }
    }

    @Override
    public void d(String tag, Throwable tr, String message, Object... args) {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void d(String tag, Throwable tr) {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Error in {}", keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void i(String tag, String message, Object... args) {
        if(LOGGER.isInfoEnabled()) {
            LOGGER.info(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername));
        }
    }

    @Override
    public void i(String tag, Throwable tr, String message, Object... args) {
        if(LOGGER.isInfoEnabled()) {
            LOGGER.info(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void i(String tag, Throwable tr) {
        if(LOGGER.isInfoEnabled()) {
            LOGGER.info("Error in {}", keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void w(String tag, String message, Object... args) {
        if(LOGGER.isWarnEnabled()) {
            LOGGER.warn(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername));
        }
    }

    @Override
    public void w(String tag, Throwable tr, String message, Object... args) {
        if(LOGGER.isWarnEnabled()) {
            LOGGER.warn(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void w(String tag, Throwable tr) {
        if(LOGGER.isWarnEnabled()) {
            LOGGER.warn("Error in {}", keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void e(String tag, String message, Object... args) {
        if(LOGGER.isErrorEnabled()) {
            LOGGER.error(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername));
        }
    }

    @Override
    public void e(String tag, Throwable tr, String message, Object... args) {
        if(LOGGER.isErrorEnabled()) {
            LOGGER.error(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void e(String tag, Throwable tr) {
        if(LOGGER.isErrorEnabled()) {
            LOGGER.error("Error in {}", keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    /**
     * SLF4J has no level above error, so wtf logs at error just like e.
     */
    @Override
    public void wtf(String tag, String message, Object... args) {
        if(LOGGER.isErrorEnabled()) {
            LOGGER.error(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername));
        }
    }

    @Override
    public void wtf(String tag, Throwable tr, String message, Object... args) {
        if(LOGGER.isErrorEnabled()) {
            LOGGER.error(formatMessage(message, args), keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }

    @Override
    public void wtf(String tag, Throwable tr) {
        if(LOGGER.isErrorEnabled()) {
            LOGGER.error("Error in {}", keyValue("kaasTag", tag), keyValue("bid", App.currentBid), keyValue("username", App.currentUsername), tr);
        }
    }
}
