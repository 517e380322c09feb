/*
 * Builds request URLs against the configured server, sends GET or form-encoded POST requests over
 * HttpURLConnection and parses the JSON reply with Gson, plus a few input validators. get and post
 * both go through request, which takes its URL from buildUrl; post then cuts the query off and
 * sends it as the body. baseUrl reads host and port from UserPrefs on every call, so a changed
 * server address applies to the next request. Any failure is logged and gives null, so callers
 * cannot tell a network error from an unparsable reply.
 */
package com.syvero.toon.util;

import com.google.gson.Gson;
import com.syvero.toon.app.YuanXinApplication;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * 服务器请求地址的拼接和输入校验
 */
public class RequestUtil {

    /**
     * Example: "13800138000" matches; "12800138000" (second digit 2) and any 10- or 12-digit
     * string do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Example: "0", "12", "0.5" and "12.34" match; "05", "10." and "1.234" do not.
     */
    private static final Pattern MONEY = Pattern.compile("^(0|[1-9]\\d*)(\\.\\d{1,2})?$");

    /**
     * 服务器地址设置里的HTTP根地址，如"http://127.0.0.1:8080/"
     */
    private static String baseUrl() {
        // Read on each call rather than cached, so a new server setting is used at once.
        UserPrefs prefs = UserPrefs.getInstance(AppConfig.context);
        return "http://" + prefs.getServerHost() + ":" + prefs.getHttpPort() + "/";
    }

    /**
     * 按buildUrl拼出的地址发GET请求，应答JSON读成type；连接、读取或解析失败时返回null
     */
    public static <T> T get(Map<String, String> params, String path, Class<T> type) {
        return request(params, path, type, false);
    }

    /**
     * 同get，但参数按表单编码放在POST的请求体里，不进地址：带密码的请求用它，地址会被日志和代理记下
     */
    public static <T> T post(Map<String, String> params, String path, Class<T> type) {
        return request(params, path, type, true);
    }

    /** get和post共用：form为true时参数从地址移到POST的请求体里 */
    private static <T> T request(Map<String, String> params, String path, Class<T> type, boolean form) {
        HttpURLConnection conn = null;
        try {
            String[] url = form ? buildUrl(params, path).split("\\?", 2) : new String[] {buildUrl(params, path)};
            conn = (HttpURLConnection) new URL(url[0]).openConnection();
            // The same timeout bounds both connecting and each read.
            conn.setConnectTimeout(YuanXinApplication.defaultTimeout);
            conn.setReadTimeout(YuanXinApplication.defaultTimeout);
            if (form) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // With no parameters there is no "?", the split gives one element, and the body is
                // empty.
                out.write((url.length > 1 ? url[1] : "").getBytes("UTF-8"));
                out.close();
            }
            // 出错的应答(4xx、5xx)也带JSON，如{"result_code":1,"error":"..."}
            Scanner scanner = new Scanner(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream(),
                    "UTF-8").useDelimiter("\\A");
            // The "\A" delimiter makes the whole stream one token; an empty reply gives Gson an
            // empty string, for which it returns null.
            return new Gson().fromJson(scanner.hasNext() ? scanner.next() : "", type);
        } catch (Exception e) {
            // Also reached when an error reply has no error stream, since Scanner then gets null,
            // and on malformed JSON.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and failure alike.
                conn.disconnect();
            }
        }
    }

    /**
     * 根地址加上路径（如"mobile/room/roomInfo.do"），参数按UTF-8编码放在"?"之后；值为null的参数不发送
     */
    public static String buildUrl(Map<String, String> params, String path) {
        // Example: path "mobile/room/roomInfo.do" with {id="5", name="a b"} gives base +
        // "mobile/room/roomInfo.do?id=5&name=a+b"; parameter order follows the map's iteration.
        StringBuilder sb = new StringBuilder(baseUrl()).append(path);
        char separator = '?';
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Skipped entries do not switch the separator, so the first sent parameter still
                // gets "?".
                if (entry.getValue() == null) {
                    continue;
                }
                sb.append(separator).append(encode(entry.getKey())).append('=')
                        .append(encode(entry.getValue()));
                separator = '&';
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always available in Java, so the exception below is not expected in
            // practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 手机号：1开头，第二位3-9，共11位数字 */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** 金额：非负数，最多两位小数，整数部分不以0开头（"0"除外） */
    public static boolean isValidMoney(String money) {
        return money != null && MONEY.matcher(money).matches();
    }

    /** 非空且全是数字0-9 */
    public static boolean isDigitsOnly(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        // Only ASCII 0-9 count; other Unicode digits and signs such as "-" fail.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** null或只有空白 */
    public static boolean isEmpty(String str) {
        // trim drops spaces and control characters at both ends, so " \t" counts as empty.
        return str == null || str.trim().length() == 0;
    }
}
