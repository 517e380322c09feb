/*
 * Static wrapper that sends tagged log calls to the Logger library at error, warn, info, debug,
 * verbose and wtf levels, and also logs JSON, XML and whole objects. The shared debug flag gates
 * all of them. While debug is false, every method returns at once, without touching Logger and
 * without checking its arguments. While it is true, the plain and formatted text variants reject a
 * null content, format or throwable with IllegalArgumentException before handing off to
 * Logger.t(tag).
 */
package com.syvero.toon.core.utils.log;

import com.solvotec.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Toon项目公用log类
 */
public class ToonLog {

    /**
     * Global switch read by every method on each call, so flipping it at runtime turns all logging
     * in this class on or off immediately.
     */
    public static boolean debug = false;

    static {
        // Static blocks run once at class load, after debug gets its initial value; setting debug
        // later does not run this Logger setup again.
        if ( debug ) {
            // 初始化Log配置
            Logger.init().logLevel(1).logToFile(4).logAdapter(new ToonLogAdapter());
        }
    }

    public static void log_e(String tag, String content){
        if ( debug ){
            // The null check sits inside the debug branch, so a null content passes silently while
            // logging is off and throws only while it is on.
            if( content == null ) throw new IllegalArgumentException(" content is null");
            Logger.t(tag).e(content);
        }
    }

    /**
     * The format string and obj varargs go to Logger unchanged; only a null format is rejected
     * here, and null arguments are left to Logger.
     */
    public static void log_e(String tag, String format, Object... obj){
        if ( debug ) {
            if( format == null ) throw new IllegalArgumentException(" Invalid format");
            Logger.t(tag).e(format, obj);
        }
    }

    public static void log_e(String tag, Throwable e, String format, Object... obj){
        if ( debug ) {
            // Both the format and the throwable must be non-null, otherwise this throws before
            // anything is logged.
            if( format == null || e == null) throw new IllegalArgumentException(" Invalid format or throwable is null");
            Logger.t(tag).e(e, format, obj);
        }
    }

    public static void log_w(String tag, String content){
        if ( debug ) {
            if( content == null ) throw new IllegalArgumentException(" content is null");
            Logger.t(tag).w(content);
        }
    }

    public static void log_w(String tag, String format, Object... obj){
        if ( debug ) {
            if( format == null ) throw new IllegalArgumentException(" Invalid format");
            Logger.t(tag).w(format, obj);
        }
    }

    public static void log_i(String tag, String content){
        if ( debug ) {
            if( content == null ) throw new IllegalArgumentException(" content is null");
            Logger.t(tag).i(content);
        }
    }

    public static void log_i(String tag, String format, Object... obj){
        if ( debug ) {
            if( format == null ) throw new IllegalArgumentException(" Invalid format");
            Logger.t(tag).i(format, obj);
        }
    }
    public static void log_d(String tag, String content){
        if ( debug ) {
            if( content == null ) throw new IllegalArgumentException(" content is null");
            Logger.t(tag).d(content);
        }
    }

    public static void log_d(String tag, String format, Object... obj){
        if ( debug ) {
            if( format == null ) throw new IllegalArgumentException(" Invalid format");
            Logger.t(tag).d(format, obj);
        }
    }

    public static void log_d(String tag, Throwable e, String format, Object... obj){
        if ( debug ) {
            if( format == null || e == null) throw new IllegalArgumentException(" Invalid format or throwable is null");
            Logger.t(tag).d(e, format, obj);
        }
    }

    public static void log_v(String tag, String content){
        if ( debug ) {
            if( content == null ) throw new IllegalArgumentException(" content is null");
            Logger.t(tag).v(content);
        }
    }

    public static void log_wtf(String tag, String content){
        if ( debug ) {
            if( content == null ) throw new IllegalArgumentException(" content is null");
            Logger.t(tag).wtf(content);
        }
    }

    public static void log_json(String tag, String json){
        // Unlike the text variants, the JSON and XML methods do no null check and pass their
        // argument straight to Logger.
        if ( debug ) { Logger.t(tag).json(json); }
    }

    public static void log_json(String tag, JSONObject json){
        if ( debug ) {  Logger.t(tag).json(json); }
    }

    public static void log_json(String tag, JSONArray json){
        if ( debug ) { Logger.t(tag).json(json); }
    }

    public static void log_xml(String tag, String xml){
        if ( debug ) { Logger.t(tag).xml(xml);  }
    }

    public static void log_obj(String tag, Object object){
        if ( debug ) {
            // Objects are logged at the debug level, and null is rejected only while debug is on.
            if( object == null ) throw new IllegalArgumentException(" Invalid object");
            Logger.t(tag).d(object);
        }
    }

}
