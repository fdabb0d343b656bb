/*
 * Sets up logback for the app: the root logger gets a logcat appender and a TLS TCP appender that
 * sends JSON events, with fixed app and device fields plus MDC values, to the host and port below.
 * Each appender built is kept in a static map by name, so detachAppender can stop and remove one
 * and addAppender can later restart and re-attach it. init does the setup on a new thread and
 * returns at once, so addAppender reports failure for an appender until that thread has stored it.
 */
package no.dalnorel.app;

import android.app.Activity;
import android.os.Build;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.net.ssl.SSLConfiguration;

import com.google.gson.Gson;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.logstash.logback.appender.LogstashTcpSocketAppender;
import net.logstash.logback.encoder.LogstashEncoder;

import org.slf4j.LoggerFactory;

public class LoggingController {
    private static final Logger LOGGER = (Logger) LoggerFactory.getLogger(LoggingController.class);

    public static final String LOGSTASH_HOST = "logstash.example";
    public static final int LOGSTASH_PORT = 6900;

    public static final String LOGCAT_APPENDER_NAME = "logcat";
    public static final String LOGSTASH_APPENDER_NAME = "logstash";

    /**
     * Keeps appenders by name even while detached, since the root logger forgets a detached
     * appender and addAppender has to find it here.
     */
    private static final Map<String, Appender<ILoggingEvent>> appenderMap = new HashMap<>();

    public static void init(final Activity activity) {
        // Setup runs on its own thread; init returns before any appender exists.
        Thread thread = new Thread(() -> {
            ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

            // TRACE lets every event reach both appenders; JsCommunicationManager can change this
            // later.
            rootLogger.setLevel(Level.TRACE);

            //====================================================================================================
            // Logcat
            //====================================================================================================
            PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
            // Each logcat line is the thread name followed by the message.
            logcatEncoder.setPattern("%t %msg%n");
            logcatEncoder.setContext(loggerContext);
            // Logback components must be started before use; the encoder is started before the
            // appender that uses it.
            logcatEncoder.start();

            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setName(LOGCAT_APPENDER_NAME);
            logcatAppender.setContext(loggerContext);
            logcatAppender.setEncoder(logcatEncoder);
            logcatAppender.start();
            appenderMap.put(LOGCAT_APPENDER_NAME, logcatAppender);
            rootLogger.addAppender(logcatAppender);

            Gson gson = new Gson();

            Map<String, String> customFields = new HashMap<>();
            customFields.put("device_type", "android");
            customFields.put("app_version_code", Integer.toString(BuildConfig.VERSION_CODE));
            customFields.put("app_version", BuildConfig.VERSION_NAME);
            customFields.put("app_id", "no.dalnorel.app.examplecorp");
            customFields.put("app_flavour", "examplecorp");

            customFields.put("android_device", Build.MODEL);
            customFields.put("android_manufacturer", Build.MANUFACTURER);
            customFields.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            customFields.put("android_version", Build.VERSION.RELEASE);
            customFields.put("os_version", Build.VERSION.RELEASE);
            customFields.put("baseURL", activity.getString(R.string.initial_url));

            // Serialized to one JSON object, whose fields are added to every event sent to the
            // network appender.
            String json = gson.toJson(customFields, Map.class);

            LogstashEncoder lstashEncoder = new LogstashEncoder();
            lstashEncoder.setCustomFields(json);
            // MDC values such as the username and bid set from page script go out with each event.
            lstashEncoder.setIncludeMdc(true);
            lstashEncoder.setContext(loggerContext);
            lstashEncoder.setIncludeCallerData(true);
            lstashEncoder.start();

            LogstashTcpSocketAppender logstashAppender = new LogstashTcpSocketAppender();
            // A default SSLConfiguration turns on TLS for the connection with logback's default
            // settings.
            logstashAppender.setSsl(new SSLConfiguration());
            logstashAppender.setName(LOGSTASH_APPENDER_NAME);
            logstashAppender.addDestinations(new InetSocketAddress(LOGSTASH_HOST, LOGSTASH_PORT));
            logstashAppender.setContext(loggerContext);
            logstashAppender.setIncludeCallerData(true);
            logstashAppender.setEncoder(lstashEncoder);
            logstashAppender.start();

            appenderMap.put(LOGSTASH_APPENDER_NAME, logstashAppender);
            rootLogger.addAppender(logstashAppender);
        });

        thread.start();
    }

    /**
     * Stops and removes a root appender; false if no appender of that name is attached. Null names
     * throw.
     */
    public static boolean detachAppender(String appenderName) {
        Objects.requireNonNull(appenderName);

        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LOGGER.getLoggerContext().getLogger("ROOT");
        Appender<ILoggingEvent> appender = rootLogger.getAppender(appenderName);
        if (appender == null) {
            LOGGER.info("Attempted to detach an unknown appender.");
            return false;
        }

        appender.stop();
        rootLogger.detachAppender(appenderName);

        // Stored if unknown, so addAppender can restore an appender init didn't build.
        if (!appenderMap.containsKey(appenderName)) {
            appenderMap.put(appenderName, appender);
        }

        return true;
    }

    /**
     * Re-attaches a stored appender; false if one of that name is already attached or none is
     * stored. Null names throw.
     */
    public static boolean addAppender(String appenderName) {
        Objects.requireNonNull(appenderName);

        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LOGGER.getLoggerContext().getLogger("ROOT");
        Appender<ILoggingEvent> appender = rootLogger.getAppender(appenderName);
        if (appender != null) {
            LOGGER.info("Attempted to add an already added appender.");
            return false;
        }

        appender = appenderMap.get(appenderName);
        if (appender == null) {
            LOGGER.warn("Attempted to add an unknown appender.");
            return false;
        }

        // Restarted because detachAppender stopped it.
        appender.start();
        rootLogger.addAppender(appender);

        return true;
    }
}
