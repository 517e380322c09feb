package com.solvotec.im.utils.log;

import com.solvotec.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志工具类，开发环境下的日志
 */
public class IMLog {
    public static boolean debug = true;

    static {
        //只有在开启日志的情况下才初始化
        if (debug) {
            Logger.init()
                    .logLevel(1)
                    .logToFile(3)
                    .logAdapter(new IMLogAdapter());
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void log_e(String tag, String message) {
        if (debug) {
            if (message == null) {
                throw new IllegalArgumentException(" content is null");
            }
            Logger.t(tag).e(message);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The string format you would like logged.
     * @param obj    A set of object to apply to the format string
     */
    public static void log_e(String tag, String format, Object... obj) {
        if (debug) {
            if (format == null) {
                throw new IllegalArgumentException(" Invalid format");
            }
            Logger.t(tag).e(format, obj);
        }
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies
     *               the class or activity where the log call occurs.
     * @param t      An exception to log
     * @param format The string format you would like logged.
     * @param obj    A set of object to apply to the format string
     */
    public static void log_e(String tag, Throwable t, String format, Object... obj) {
        if (debug) {
            if (format == null || t == null) {
                throw new IllegalArgumentException(" Invalid format or throwable is null");
            }
            Logger.t(tag).e(t, format, obj);
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void log_w(String tag, String message) {
        if (debug) {
            if (message == null) {
                throw new IllegalArgumentException(" content is null");
            }
            Logger.t(tag).w(message);
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The string format you would like logged.
     * @param obj    A set of object to apply to the format string
     */
    public static void log_w(String tag, String format, Object... obj) {
        if (debug) {
            if (format == null) {
                throw new IllegalArgumentException(" Invalid format");
            }
            Logger.t(tag).w(format, obj);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void log_i(String tag, String message) {
        if (debug) {
            if (message == null) {
                throw new IllegalArgumentException(" content is null");
            }
            Logger.t(tag).i(message);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The string format you would like logged.
     * @param obj    A set of object to apply to the format string
     */
    public static void log_i(String tag, String format, Object... obj) {
        if (debug) {
            if (format == null) {
                throw new IllegalArgumentException(" Invalid format");
            }
            Logger.t(tag).i(format, obj);
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void log_d(String tag, String message) {
        if (debug) {
            if (message == null) {
                throw new IllegalArgumentException(" content is null");
            }
            Logger.t(tag).d(message);
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The string format you would like logged.
     * @param obj    A set of object to apply to the format string
     */
    public static void log_d(String tag, String format, Object... obj) {
        if (debug) {
            if (format == null) {
                throw new IllegalArgumentException(" Invalid format");
            }
            Logger.t(tag).d(format, obj);
        }
    }

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param tag    Used to identify the source of a log message. It usually identifies
     *               the class or activity where the log call occurs.
     * @param t      An exception to log
     * @param format The string format you would like logged.
     * @param obj    A set of object to apply to the format string
     */
    public static void log_d(String tag, Throwable t, String format, Object... obj) {
        if (debug) {
            if (format == null || t == null) {
                throw new IllegalArgumentException(" Invalid format or throwable is null");
            }
            Logger.t(tag).d(t, format, obj);
        }
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void log_v(String tag, String message) {
        if (debug) {
            if (message == null) {
                throw new IllegalArgumentException(" content is null");
            }
            Logger.t(tag).v(message);
        }
    }


    public static void log_wtf(String tag, String message) {
        if (debug) {
            if (message == null) {
                throw new IllegalArgumentException(" content is null");
            }
            Logger.t(tag).wtf(message);
        }
    }

    /**
     * Formats the json content and print it
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param json the json content
     */
    public static void log_json(String tag, String json) {
        if (debug) {
            Logger.t(tag).json(json);
        }
    }

    public static void log_json(String tag, JSONObject json) {
        if (debug) {
            Logger.t(tag).json(json);
        }
    }

    public static void log_json(String tag, JSONArray json) {
        if (debug) {
            Logger.t(tag).json(json);
        }
    }

    /**
     * Formats the xml content and print it
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param xml the xml content
     */
    public static void log_xml(String tag, String xml) {
        if (debug) {
            Logger.t(tag).xml(xml);
        }
    }


    /**
     * Send a DEBUG log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param obj The object to be printed in the logcat.
     */
    public static void log_obj(String tag, Object obj) {
        if (debug) {
            if (obj == null) {
                throw new IllegalArgumentException(" Invalid object");
            }
            Logger.t(tag).d(obj);
        }
    }
}
