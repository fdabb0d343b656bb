package com.solraria.kaas.logging;

/**
 * The library's logging sink: Plop hands every message of a Tree to its Logger, one method per
 * level, each with a formatted message, a throwable and a message, or a throwable alone.
 */
public interface Logger {

    /**
     * The interface has no default methods, so an implementation must provide all eighteen: three
     * overloads for each of six levels.
     */
    void v(String tag, String message, Object... args);

    void v(String tag, Throwable t, String message, Object... args);

    void v(String tag, Throwable t);

    void d(String tag, String message, Object... args);

    void d(String tag, Throwable t, String message, Object... args);

    void d(String tag, Throwable t);

    void i(String tag, String message, Object... args);

    void i(String tag, Throwable t, String message, Object... args);

    void i(String tag, Throwable t);

    void w(String tag, String message, Object... args);

    void w(String tag, Throwable t, String message, Object... args);

    void w(String tag, Throwable t);

    void e(String tag, String message, Object... args);

    void e(String tag, Throwable t, String message, Object... args);

    void e(String tag, Throwable t);

    /**
     * The level names match those of android.util.Log.
     */
    void wtf(String tag, String message, Object... args);

    void wtf(String tag, Throwable t, String message, Object... args);

    void wtf(String tag, Throwable t);
}
