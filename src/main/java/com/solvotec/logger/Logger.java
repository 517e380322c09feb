/*
 * Every public method funnels into log. log drops entries below the level, applies format
 * arguments, appends any stack trace and hands the text to the configured LogAdapter. writeFile
 * then appends the text to a dated file when the level is high enough. Until an adapter is set
 * through init(), every entry is dropped, including its file copy. The json and xml methods
 * pretty-print their input at DEBUG.
 */
package com.solvotec.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * 日志工具：Logger.init() 配置级别与输出端，Logger.t(tag) 按标签输出。
 * 级别为 android.util.Log 的级别，低于 logLevel 的不输出，不低于 logToFile 的同时追加到
 * 输出端目录下按日期命名的文件中。
 */
public final class Logger {
    private static final int JSON_INDENT = 2;

    /**
     * Shared by every Logger instance, so a change made through init() applies to all tags at
     * once.
     */
    private static final Settings settings = new Settings();

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Settings init() {
        return settings;
    }

    public static Logger t(String tag) {
        return new Logger(tag);
    }

    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public void d(Throwable throwable, String message, Object... args) {
        log(Log.DEBUG, throwable, message, args);
    }

    public void d(Object object) {
        String message;
        // Arrays are wrapped so that deepToString prints their contents, then the outer brackets
        // are cut: new int[]{1, 2} gives "[[1, 2]]" and then "[1, 2]". Other values, null
        // included, go through String.valueOf, and since no args are passed, a '%' in the text is
        // never taken as a format.
        if (object != null && object.getClass().isArray()) {
            message = Arrays.deepToString(new Object[]{object});
            message = message.substring(1, message.length() - 1);
        } else {
            message = String.valueOf(object);
        }
        log(Log.DEBUG, null, message);
    }

    public void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public void v(String message) {
        log(Log.VERBOSE, null, message);
    }

    public void wtf(String message) {
        log(Log.ASSERT, null, message);
    }

    public void json(String json) {
        if (json == null || json.trim().length() == 0) {
            d("Empty/Null json content");
            return;
        }
        try {
            String trimmed = json.trim();
            // A leading '[' selects JSONArray and anything else JSONObject; either is re-printed
            // with an indent of 2. Text that does not parse is logged at ERROR with the exception.
            if (trimmed.startsWith("[")) {
                d(new JSONArray(trimmed).toString(JSON_INDENT));
            } else {
                d(new JSONObject(trimmed).toString(JSON_INDENT));
            }
        } catch (JSONException e) {
            e(e, "Invalid Json");
        }
    }

    public void json(JSONObject json) {
        if (json == null) {
            d("Empty/Null json content");
            return;
        }
        try {
            d(json.toString(JSON_INDENT));
        } catch (JSONException e) {
            e(e, "Invalid Json");
        }
    }

    public void json(JSONArray json) {
        if (json == null) {
            d("Empty/Null json content");
            return;
        }
        try {
            d(json.toString(JSON_INDENT));
        } catch (JSONException e) {
            e(e, "Invalid Json");
        }
    }

    public void xml(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // The transformer re-indents by 2 spaces, and replaceFirst breaks the line after the
            // first '>' so that what follows begins on its own line.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e(e, "Invalid xml");
        }
    }

    private void log(int priority, Throwable throwable, String message, Object... args) {
        // The level check comes first, so filtered entries cost no formatting; for example, with
        // logLevel(Log.DEBUG) a v() call returns here.
        if (priority < settings.logLevel) {
            return;
        }
        if (args != null && args.length > 0) {
            // Formatting runs only when args are given: ("id=%d", 5) becomes "id=5", while a
            // message with no args is used as is.
            message = String.format(message, args);
        }
        if (throwable != null) {
            message = message + " : " + Log.getStackTraceString(throwable);
        }
        LogAdapter adapter = settings.logAdapter;
        if (adapter == null) {
            return;
        }
        adapter.log(priority, tag, message);
        // fileLevel defaults to Integer.MAX_VALUE, so nothing reaches a file until logToFile is
        // called. With logToFile(Log.WARN), w, e and wtf are also written, while d and i are not.
        if (priority >= settings.fileLevel) {
            writeFile(adapter.getLogDir(), priority, tag, message);
        }
    }

    /**
     * The method is static synchronized, so entries from different threads and Logger instances
     * append whole lines one after another. A missing folder is created, and if that fails the
     * entry exists only in the adapter's output.
     */
    private static synchronized void writeFile(String dir, int priority, String tag, String message) {
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        Date now = new Date();
        String fileName = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ILogConfig.LOG_FILE_SUFFIX;
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE)))
                + "/" + tag + ": " + message + "\n";
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), true), "UTF-8");
            writer.write(line);
        } catch (IOException e) {
            // The failure is reported straight to logcat rather than through Logger, so a broken
            // log directory cannot recurse into writeFile.
            Log.w(tag, "write log file failed:" + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Logger.init() 返回的配置
     */
    public static final class Settings {
        /**
         * The field is volatile, so a value set through init() on one thread is seen by the
         * threads that log. The default of VERBOSE lets every level through.
         */
        private volatile int logLevel = Log.VERBOSE;
        private volatile int fileLevel = Integer.MAX_VALUE;
        private volatile LogAdapter logAdapter;

        private Settings() {
        }

        /**
         * 低于此级别的日志不输出
         */
        public Settings logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * 不低于此级别的日志同时写入文件
         */
        public Settings logToFile(int fileLevel) {
            this.fileLevel = fileLevel;
            return this;
        }

        public Settings logAdapter(LogAdapter logAdapter) {
            this.logAdapter = logAdapter;
            return this;
        }
    }
}
