/*
 * Fans log calls out to a set of Tree sinks. Tree declares the log levels and holds a per-thread
 * explicit tag. forest is a Tree that forwards each call to every tree in the trees array. tag
 * sets the tag on each tree for the calling thread and then returns forest, so callers write
 * Logger.tag(...).info(...) and the like.
 */
package app.logging;

import java.util.ArrayList;

public final class Logger {
    public static abstract class Tree {
        /**
         * The tag is per thread, so a tag set on one thread does not label calls made on another.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        public abstract void verbose(String message, Object... args);

        public abstract void verbose(Throwable throwable);

        public abstract void debug(String message, Object... args);

        public abstract void debug(Throwable throwable);

        public abstract void error(Throwable throwable, String message, Object... args);

        public abstract void info(String message, Object... args);

        public abstract void warn(Throwable throwable, String message, Object... args);
        }

    static {
        new ArrayList<Tree>();
    }

    private static final Tree[] EMPTY_TREES = {};
    /**
     * Starts empty, so logging does nothing until trees holds sinks; volatile, so every thread
     * sees a newly assigned array.
     */
    static volatile Tree[] trees = EMPTY_TREES;

    private static final Tree forest = new Tree() {
        @Override
        public void verbose(String message, Object... args) {
            for (Tree tree : trees) {
                tree.verbose(message, args);
            }
        }

        @Override
        public void verbose(Throwable throwable) {
            for (Tree tree : trees) {
                tree.verbose(throwable);
            }
        }

        @Override
        public void debug(String message, Object... args) {
            for (Tree tree : trees) {
                tree.debug(message, args);
            }
        }

        @Override
        public void debug(Throwable throwable) {
            for (Tree tree : trees) {
                tree.debug(throwable);
            }
        }

        @Override
        public void error(Throwable throwable, String message, Object... args) {
            for (Tree tree : trees) {
                tree.error(throwable, message, args);
            }
        }

        @Override
        public void info(String message, Object... args) {
            for (Tree tree : trees) {
                tree.info(message, args);
            }
        }

        @Override
        public void warn(Throwable throwable, String message, Object... args) {
            for (Tree tree : trees) {
                tree.warn(throwable, message, args);
            }
        }
    };

    /**
     * The tag stays set in each tree for this thread after the call returns, since nothing here
     * clears it.
     */
    public static Tree tag(String tag) {

        for (Tree tree : trees) {
            tree.explicitTag.set(tag);
        }
        return forest;
    }
}
