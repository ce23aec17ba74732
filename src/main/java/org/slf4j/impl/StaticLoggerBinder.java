/*
 * Connects the L logging facility to SLF4J. SLF4J gets this binder through getSingleton and asks
 * it for an ILoggerFactory. Every Logger that factory returns is an LLogger, which passes each
 * call to the matching L level. The factory keeps one LLogger per name, and the binder's
 * setLoggingEnabled goes through the factory to each logger it holds. A call reaches L only when
 * both the logger's own switch and L's level check allow it, and all output carries one shared
 * module tag instead of the logger name.
 */
package org.slf4j.impl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.spi.LoggerFactoryBinder;

import technology.cariad.cat.logger.L;

public class StaticLoggerBinder implements LoggerFactoryBinder {

    /**
     * Module tag sent with every call from every LLogger. The SLF4J logger name is never passed to
     * L, so all output from this binding appears under this one module.
     */
    static final L.ModuleName MODULE_NAME = new L.ModuleName("HTTPClientMock");
    /**
     * Singleton instance of this class.
     */
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * Factory instance.
     */
    private final LLoggerFactory loggerFactory;

    /**
     * Private constructor to prevent instantiation.
     */
    private StaticLoggerBinder() {
        // The singleton builds exactly one factory, so every caller of getLoggerFactory shares its
        // logger cache, and setLoggingEnabled acts on that same cache.
        loggerFactory = new LLoggerFactory();
    }

    /**
     * Return the singleton of this class.
     *
     * @return the StaticLoggerBinder singleton.
     */
    public static StaticLoggerBinder getSingleton() {
        // The instance is created in the static initializer when the class loads, so every call
        // returns the same object without any locking.
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        // Always the same factory object, so repeated SLF4J lookups for a name share one cached
        // logger.
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        // Returns the binary name of the nested factory class, which uses a dollar sign:
        // org.slf4j.impl.StaticLoggerBinder$LLoggerFactory.
        return LLoggerFactory.class.getName();
    }

    /**
     * Enable or disable logging functionality of the HTTPClientMock library
     *
     * @param enabled TRUE: Enable logging
     *                <p>
     *                FALSE: Disable logging
     */
    public void setLoggingEnabled(boolean enabled) {
        // The switch reaches the loggers the factory has already handed out, and the factory
        // applies it to every logger it creates afterwards.
        loggerFactory.setLoggingEnabled(enabled);
    }

    /**
     * Logging adapter forwarding SLF4J calls to {@link L}
     */
    public static class LLogger implements Logger {
        /**
         * Name of this logger
         */
        private final String name;
        /**
         * Defaults to false, so a new LLogger forwards nothing until setLoggingEnabled(true)
         * reaches it, either directly or through the factory.
         */
        private volatile boolean loggingEnabled;

        /**
         * The name is only stored and returned by getName; it plays no part in what gets logged. A
         * null name is possible because the factory's HashMap accepts a null key.
         */
        public LLogger(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isTraceEnabled() {
            // Trace maps onto L's verbose level. Both the per-logger switch and L.isVerboseEnabled
            // must be true; otherwise every trace variant returns without calling L.
            return loggingEnabled && L.isVerboseEnabled();
        }

        @Override
        public void trace(String msg) {
            if (isTraceEnabled()) {
                // The text is wrapped in an L.Message, and L gets it by calling onPrintMessage
                // rather than receiving the string directly.
                L.logVerbose(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public void trace(String format, Object arg) {
            if (isTraceEnabled()) {
                // A single argument goes to the logVerbose overload, while the two-argument and
                // varargs forms go to logVerboseArgs. The format string and arguments pass through
                // unchanged, so L does all placeholder handling.
                L.logVerbose(MODULE_NAME, format, arg);
            }
        }

        @Override
        public void trace(String format, Object arg1, Object arg2) {
            if (isTraceEnabled()) {
                L.logVerboseArgs(MODULE_NAME, format, arg1, arg2);
            }
        }

        @Override
        public void trace(String format, Object... arguments) {
            if (isTraceEnabled()) {
                L.logVerboseArgs(MODULE_NAME, format, arguments);
            }
        }

        @Override
        public void trace(String msg, Throwable t) {
            if (isTraceEnabled()) {
                // The throwable is passed to L as its own argument ahead of the message wrapper,
                // not folded into the text.
                L.logVerbose(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public boolean isTraceEnabled(Marker marker) {
            // The marker plays no part in the decision; the result always equals isTraceEnabled().
            // The same is true of every marker-taking check in this class.
            return loggingEnabled && L.isVerboseEnabled();
        }

        @Override
        public void trace(Marker marker, String msg) {
            if (isTraceEnabled(marker)) {
                L.logVerbose(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        // Markers exist only as a text prefix: marker name "NET" with msg
                        // "timeout" reaches L as "NET: timeout". The concatenation sits inside
                        // onPrintMessage, so it runs only when L calls that method, and the marker
                        // must be non-null by then.
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        @Override
        public void trace(Marker marker, String format, Object arg) {
            if (isTraceEnabled(marker)) {
                // In the format variants, the prefix is joined to the format string before L sees
                // it. For example, marker "NET" and format "got {}" become "NET: got {}". This
                // join runs only after the enabled check has passed.
                L.logVerbose(MODULE_NAME, marker.getName() + ": " + format, arg);
            }
        }

        @Override
        public void trace(Marker marker, String format, Object arg1, Object arg2) {
            if (isTraceEnabled(marker)) {
                L.logVerboseArgs(MODULE_NAME, marker.getName() + ": " + format, arg1, arg2);
            }
        }

        @Override
        public void trace(Marker marker, String format, Object... argArray) {
            if (isTraceEnabled(marker)) {
                L.logVerboseArgs(MODULE_NAME, marker.getName() + ": " + format, argArray);
            }
        }

        @Override
        public void trace(Marker marker, String msg, Throwable t) {
            if (isTraceEnabled(marker)) {
                L.logVerbose(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        @Override
        public boolean isDebugEnabled() {
            // Debug uses the same two-part gate as trace, checked against L.isDebugEnabled.
            return loggingEnabled && L.isDebugEnabled();
        }

        @Override
        public void debug(String msg) {
            if (isDebugEnabled()) {
                L.logDebug(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public void debug(String format, Object arg) {
            if (isDebugEnabled()) {
                L.logDebug(MODULE_NAME, format, arg);
            }
        }

        @Override
        public void debug(String format, Object arg1, Object arg2) {
            if (isDebugEnabled()) {
                L.logDebugArgs(MODULE_NAME, format, arg1, arg2);
            }
        }

        @Override
        public void debug(String format, Object... arguments) {
            if (isDebugEnabled()) {
                // The varargs array is handed to L as is, so an empty array reaches logDebugArgs
                // with just the format.
                L.logDebugArgs(MODULE_NAME, format, arguments);
            }
        }

        @Override
        public void debug(String msg, Throwable t) {
            if (isDebugEnabled()) {
                L.logDebug(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public boolean isDebugEnabled(Marker marker) {
            return loggingEnabled && L.isDebugEnabled();
        }

        @Override
        public void debug(Marker marker, String msg) {
            if (isDebugEnabled(marker)) {
                L.logDebug(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        @Override
        public void debug(Marker marker, String format, Object arg) {
            if (isDebugEnabled(marker)) {
                L.logDebug(MODULE_NAME, marker.getName() + ": " + format, arg);
            }
        }

        @Override
        public void debug(Marker marker, String format, Object arg1, Object arg2) {
            if (isDebugEnabled(marker)) {
                L.logDebugArgs(MODULE_NAME, marker.getName() + ": " + format, arg1, arg2);
            }
        }

        @Override
        public void debug(Marker marker, String format, Object... arguments) {
            if (isDebugEnabled(marker)) {
                L.logDebugArgs(MODULE_NAME, marker.getName() + ": " + format, arguments);
            }
        }

        @Override
        public void debug(Marker marker, String msg, Throwable t) {
            if (isDebugEnabled(marker)) {
                L.logDebug(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        /**
         * Info uses the same two-part gate, checked against L.isInfoEnabled.
         */
        @Override
        public boolean isInfoEnabled() {
            return loggingEnabled && L.isInfoEnabled();
        }

        @Override
        public void info(String msg) {
            if (isInfoEnabled()) {
                L.logInfo(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public void info(String format, Object arg) {
            if (isInfoEnabled()) {
                // Single argument goes to logInfo, matching the one-argument routing of the other
                // levels.
                L.logInfo(MODULE_NAME, format, arg);
            }
        }

        @Override
        public void info(String format, Object arg1, Object arg2) {
            if (isInfoEnabled()) {
                L.logInfoArgs(MODULE_NAME, format, arg1, arg2);
            }
        }

        @Override
        public void info(String format, Object... arguments) {
            if (isInfoEnabled()) {
                L.logInfoArgs(MODULE_NAME, format, arguments);
            }
        }

        @Override
        public void info(String msg, Throwable t) {
            if (isInfoEnabled()) {
                L.logInfo(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public boolean isInfoEnabled(Marker marker) {
            return loggingEnabled && L.isInfoEnabled();
        }

        @Override
        public void info(Marker marker, String msg) {
            if (isInfoEnabled(marker)) {
                L.logInfo(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        @Override
        public void info(Marker marker, String format, Object arg) {
            if (isInfoEnabled(marker)) {
                L.logInfo(MODULE_NAME, marker.getName() + ": " + format, arg);
            }
        }

        @Override
        public void info(Marker marker, String format, Object arg1, Object arg2) {
            if (isInfoEnabled(marker)) {
                L.logInfoArgs(MODULE_NAME, marker.getName() + ": " + format, arg1, arg2);
            }
        }

        @Override
        public void info(Marker marker, String format, Object... arguments) {
            if (isInfoEnabled(marker)) {
                // Marker prefix joined to the format, then the varargs array is forwarded
                // unchanged.
                L.logInfoArgs(MODULE_NAME, marker.getName() + ": " + format, arguments);
            }
        }

        @Override
        public void info(Marker marker, String msg, Throwable t) {
            if (isInfoEnabled(marker)) {
                L.logInfo(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        /**
         * Warn uses the same two-part gate, checked against L.isWarnEnabled.
         */
        @Override
        public boolean isWarnEnabled() {
            return loggingEnabled && L.isWarnEnabled();
        }

        @Override
        public void warn(String msg) {
            if (isWarnEnabled()) {
                L.logWarn(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public void warn(String format, Object arg) {
            if (isWarnEnabled()) {
                L.logWarn(MODULE_NAME, format, arg);
            }
        }

        @Override
        public void warn(String format, Object... arguments) {
            if (isWarnEnabled()) {
                // The varargs form is declared before the two-argument form here. Java picks the
                // overload by signature, not by declaration order, so two-argument calls still
                // reach the method below.
                L.logWarnArgs(MODULE_NAME, format, arguments);
            }
        }

        @Override
        public void warn(String format, Object arg1, Object arg2) {
            if (isWarnEnabled()) {
                L.logWarnArgs(MODULE_NAME, format, arg1, arg2);
            }
        }

        @Override
        public void warn(String msg, Throwable t) {
            if (isWarnEnabled()) {
                L.logWarn(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public boolean isWarnEnabled(Marker marker) {
            return loggingEnabled && L.isWarnEnabled();
        }

        @Override
        public void warn(Marker marker, String msg) {
            if (isWarnEnabled(marker)) {
                L.logWarn(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        @Override
        public void warn(Marker marker, String format, Object arg) {
            if (isWarnEnabled(marker)) {
                // Same marker-prefix rule as the other levels: the marker name and ": " go in
                // front of the format string.
                L.logWarn(MODULE_NAME, marker.getName() + ": " + format, arg);
            }
        }

        @Override
        public void warn(Marker marker, String format, Object arg1, Object arg2) {
            if (isWarnEnabled(marker)) {
                L.logWarnArgs(MODULE_NAME, marker.getName() + ": " + format, arg1, arg2);
            }
        }

        @Override
        public void warn(Marker marker, String format, Object... arguments) {
            if (isWarnEnabled(marker)) {
                L.logWarnArgs(MODULE_NAME, marker.getName() + ": " + format, arguments);
            }
        }

        @Override
        public void warn(Marker marker, String msg, Throwable t) {
            if (isWarnEnabled(marker)) {
                L.logWarn(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        @Override
        public boolean isErrorEnabled() {
            // Error uses the same two-part gate, checked against L.isErrorEnabled. With the
            // logger's switch off, even errors are dropped.
            return loggingEnabled && L.isErrorEnabled();
        }

        @Override
        public void error(String msg) {
            if (isErrorEnabled()) {
                L.logError(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public void error(String format, Object arg) {
            if (isErrorEnabled()) {
                L.logError(MODULE_NAME, format, arg);
            }
        }

        @Override
        public void error(String format, Object arg1, Object arg2) {
            if (isErrorEnabled()) {
                L.logErrorArgs(MODULE_NAME, format, arg1, arg2);
            }
        }

        @Override
        public void error(String format, Object... arguments) {
            if (isErrorEnabled()) {
                L.logErrorArgs(MODULE_NAME, format, arguments);
            }
        }

        @Override
        public void error(String msg, Throwable t) {
            if (isErrorEnabled()) {
                // The throwable goes to L separately from the message, just as at the other
                // levels.
                L.logError(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return msg;
                    }
                });
            }
        }

        @Override
        public boolean isErrorEnabled(Marker marker) {
            return loggingEnabled && L.isErrorEnabled();
        }

        @Override
        public void error(Marker marker, String msg) {
            if (isErrorEnabled(marker)) {
                L.logError(MODULE_NAME, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        @Override
        public void error(Marker marker, String format, Object arg) {
            if (isErrorEnabled(marker)) {
                // The prefixed format and the single argument are passed to logError; with marker
                // "NET", "fail {}" becomes "NET: fail {}".
                L.logError(MODULE_NAME, marker.getName() + ": " + format, arg);
            }
        }

        @Override
        public void error(Marker marker, String format, Object arg1, Object arg2) {
            if (isErrorEnabled(marker)) {
                L.logErrorArgs(MODULE_NAME, marker.getName() + ": " + format, arg1, arg2);
            }
        }

        @Override
        public void error(Marker marker, String format, Object... arguments) {
            if (isErrorEnabled(marker)) {
                L.logErrorArgs(MODULE_NAME, marker.getName() + ": " + format, arguments);
            }
        }

        @Override
        public void error(Marker marker, String msg, Throwable t) {
            if (isErrorEnabled(marker)) {
                // The prefix is built lazily inside onPrintMessage, just as in the other
                // marker-plus-throwable variants.
                L.logError(MODULE_NAME, t, new L.Message() {
                    @Override
                    public String onPrintMessage() {
                        return marker.getName() + ": " + msg;
                    }
                });
            }
        }

        /**
         * Sets only this logger's half of every enabled check; L's own level checks are unchanged.
         */
        public void setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
        }
    }

    /**
     * Factory class for creating LLogger objects
     */
    public static class LLoggerFactory implements ILoggerFactory {
        /**
         * Cache of loggers keyed by name. Entries are never removed, so each name maps to one
         * LLogger, and its switch setting, for the factory's lifetime. Both methods lock on this
         * map.
         */
        private final Map<String, LLogger> loggerMap;

        /**
         * Switch setting given to loggers created from now on. Guarded by the lock on loggerMap.
         */
        private boolean loggingEnabled;

        public LLoggerFactory() {
            loggerMap = new HashMap<String, LLogger>();
        }

        @Override
        public Logger getLogger(String name) {
            // The check, insert and get run under one lock, so two threads asking for the same new
            // name receive the same instance instead of each creating one.
            synchronized (loggerMap) {
                // For example, getLogger("a") called twice: the first call misses and stores a new
                // LLogger with the factory's current switch setting, and the second finds it and
                // returns that same object.
                if (!loggerMap.containsKey(name)) {
                    LLogger logger = new LLogger(name);
                    logger.setLoggingEnabled(loggingEnabled);
                    loggerMap.put(name, logger);
                }
                return loggerMap.get(name);
            }
        }

        public void setLoggingEnabled(boolean loggingEnabled) {
            synchronized (loggerMap) {
                // Runs under the same lock as getLogger, so no logger is added mid-loop. Loggers
                // created after the loop ends receive the stored setting.
                this.loggingEnabled = loggingEnabled;
                for (LLogger logger : loggerMap.values()) {
                    logger.setLoggingEnabled(loggingEnabled);
                }
            }
        }
    }
}
