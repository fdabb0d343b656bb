package com.solraria.kaas.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static logging front end. Every call fans out to each registered Tree whose level admits the
 * message. Trees are kept in one shared static copy-on-write list, so a thread may log while
 * another adds or cleans trees.
 */
public class Plop {

    /**
     * Tags longer than this are cut to their first 23 characters.
     */
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Strips trailing anonymous-class suffixes, so "com.x.Foo$1$2" becomes "com.x.Foo".
     */
    private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");
    /**
     * Group 1 is the text between the first "$" after the greedy prefix and the following "$".
     * Only that segment is kept as the tag.
     */
    private static final Pattern LAMBDA_CLASS = Pattern.compile(".*\\$(.*?)\\$");

    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

    /**
     * The tag is stored per thread, so it applies only to the calling thread. It is also one-shot:
     * getTag clears it after the next message that reads it.
     */
    public static void tag(String tag) {
        // The registry lock guards the list while it is walked. A tree added later does not
        // receive this tag.
        synchronized (TREES) {
            for (Tree tree : TREES) {
                tree.explicitTag.set(tag);
            }
        }
    }

    public static void addTree(Tree tree) {
        synchronized (TREES) {
            TREES.add(tree);
        }
    }

    public static void addTrees(List<Tree> newTrees) {
        synchronized (TREES) {
            TREES.addAll(newTrees);
        }
    }

    /**
     * Afterwards every logging call returns at once until a tree is added again.
     */
    public static void cleanTrees() {
        synchronized (TREES) {
            TREES.clear();
        }
    }

    // region Verbose

    /** Log a verbose exception and a message with optional format args. */
    public static void v(Throwable t, String message, Object... args) {
        // Lets calls with no trees return without allocating an iterator.
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            // A tree logs a message when its level value is at or below the message's level. A
            // tree at NONE (1000) never logs.
            if (tree.level.value <= Level.VERBOSE.value) {
                tree.logger.v(tree.getTag(), t, message, args);
            }
        }
    }

    /** Log a verbose message with optional format args. */
    public static void v(String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.VERBOSE.value) {
                tree.logger.v(tree.getTag(), message, args);
            }
        }
    }

    /** Log a verbose exception. */
    public static void v(Throwable t) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.VERBOSE.value) {
                tree.logger.v(tree.getTag(), t);
            }
        }
    }

    // endregion

    // region Debug

    /** Log a debug message. */
    public static void d(String message) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.DEBUG.value)
                tree.logger.d(tree.getTag(), message);
        }
    }

    /** Log a debug message with optional format args. */
    public static void d(String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.DEBUG.value)
                tree.logger.d(tree.getTag(), message, args);
        }
    }
    // endregion

    // region Info

    /** Log an info message. */
    public static void i(String message) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.INFO.value)
                tree.logger.i(tree.getTag(), message);
        }
    }

    /** Log an info message with optional format args. */
    public static void i(String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.INFO.value)
                tree.logger.i(tree.getTag(), message, args);
        }
    }
    // endregion

    // region Warn

    /** Log a warning exception. */
    public static void w(Throwable t) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.WARN.value) {
                tree.logger.w(tree.getTag(), t);
            }
        }
    }

    /** Log a warning message with optional format args. */
    public static void w(String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.WARN.value) {
                tree.logger.w(tree.getTag(), message, args);
            }
        }
    }

    /** Log a warning exception and a message. */
    public static void w(Throwable t, String message) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.WARN.value) {
                tree.logger.w(tree.getTag(), t, message);
            }
        }
    }

    /** Log a warning exception and a message with optional format args. */
    public static void w(Throwable t, String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.WARN.value) {
                tree.logger.w(tree.getTag(), t, message, args);
            }
        }
    }
    // endregion

    // region Error

    /** Log an error message with optional format args. */
    public static void e(String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.ERROR.value)
                tree.logger.e(tree.getTag(), message, args);
        }
    }

    /** Log an error exception and a message with optional format args. */
    public static void e(Throwable t, String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.ERROR.value)
                tree.logger.e(tree.getTag(), t, message, args);
        }
    }

    /** Log an error exception. */
    public static void e(Throwable t) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.ERROR.value)
                tree.logger.e(tree.getTag(), t);
        }
    }
    // endregion

    // region Wtf

    /** Log an error message with optional format args. */
    public static void wtf(String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            // wtf is filtered at ERROR, because Level has no separate value for it.
            if (tree.level.value <= Level.ERROR.value)
                tree.logger.wtf(tree.getTag(), message, args);
        }
    }

    /** Log an error exception and a message with optional format args. */
    public static void wtf(Throwable t, String message, Object... args) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.ERROR.value)
                tree.logger.wtf(tree.getTag(), t, message, args);
        }
    }

    /** Log an error exception. */
    public static void wtf(Throwable t) {
        if(TREES.isEmpty()) return;
        for (Tree tree : TREES) {
            if (tree.level.value <= Level.ERROR.value)
                tree.logger.wtf(tree.getTag(), t);
        }
    }
    // endregion

    /** Extract the tag which should be used for the message from the {@code element}. */
    private static String createStackElementTag(StackTraceElement element) {
        // The tag is derived from the caller's class name, not the method name.
        String tag = element.getClassName();
        Matcher anonymousMatcher = ANONYMOUS_CLASS.matcher(tag);
        // The anonymous suffix is removed before the lambda pattern runs, so a trailing "$1"
        // cannot become the captured segment.
        if (anonymousMatcher.find()) {
            tag = anonymousMatcher.replaceAll("");
        }
        Matcher lambdaMatcher = LAMBDA_CLASS.matcher(tag);
        if (lambdaMatcher.find()) {
            tag = lambdaMatcher.group(1);
        }
        // Keeps only the simple name. When there is no '.', lastIndexOf returns -1 and the whole
        // string is kept.
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        // A 30-character simple name, for example, is returned as its first 23 characters.
        if (tag.length() <= MAX_TAG_LENGTH) {
            return tag;
        }
        return tag.substring(0, MAX_TAG_LENGTH);
    }

    /**
     * Only the relative order of the values matters to the filters. NONE sits far above ERROR so
     * that it disables every level.
     */
    public enum Level {
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARN(3),
        ERROR(4),
        NONE(1000);

        private int value;

        Level(int value) {
            this.value = value;
        }

    }


    /**
     * One log sink with its own minimum level and its own per-thread one-shot tag.
     */
    public static class Tree {

        /**
         * Frame 0 is getTag, frame 1 is the Plop method that called it, and frame 2 is the
         * application code that logged. Adding a wrapper layer between them shifts this index by
         * one per layer.
         */
        private static final int DEFAULT_CALL_STACK_INDEX = 2;

        /**
         * ThreadLocal keeps tags set on one thread from leaking into messages logged on another.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();
        private final Logger logger;
        private final Level level;
        private final int callStackIndex;

        public Tree(Level level, Logger logger, int callStackIndex) {
            this.logger = logger;
            this.level = level;
            this.callStackIndex = callStackIndex;
        }

        public Tree(Level level, Logger logger) {
            this(level, logger, DEFAULT_CALL_STACK_INDEX);
        }

        /** Return the tag for the log message. */
        String getTag() {
            String tag = this.explicitTag.get();

            // The explicit tag wins over the stack-derived tag and is consumed here, so the next
            // message falls back to the class name.
            if (tag != null) {
                this.explicitTag.remove();
                return tag;
            }

            // Building a Throwable captures the current stack. This is the cost paid on every
            // message that has no explicit tag.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            // A stack that is too short means the frame index cannot be reached, so this fails
            // loudly instead of indexing out of bounds.
            if (stackTrace.length <= this.callStackIndex) {
                throw new IllegalStateException(
                        "Synthetic stacktrace didn't have enough elements: are you using proguard?");
            }
            return createStackElementTag(stackTrace[this.callStackIndex]);
        }

    }

}
