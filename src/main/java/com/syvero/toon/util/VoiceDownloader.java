/*
 * Downloads a file over HTTP GET into a directory, returning a status code and optionally posting
 * it to a Handler. The request, copy and cleanup run on the calling thread; only a 200 reply is
 * written, and any other outcome removes the target path.
 */
package com.syvero.toon.util;

import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载语音文件（HTTP GET）到本地目录
 */
public class VoiceDownloader {

    /** 下载成功 */
    private static final int DOWNLOAD_SUCCESS = 3002;
    /** 下载失败（网络、HTTP 状态或写文件出错） */
    private static final int DOWNLOAD_FAILED = 3001;

    /**
     * Used as both connect and read timeout, ten seconds each.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * 把 url 下载为 dir/fileName，目录不存在时先建；失败时不留下半截文件。
     * 返回 3002 表示成功，3001 表示失败；handler 不为 null 时另把这个结果作为 what 发给它。
     */
    public int download(String url, String dir, String fileName, Handler handler) {
        // Starts as failure, so any early exit or exception leaves it failed.
        int result = DOWNLOAD_FAILED;
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                // Creates the target directory so FileOutputStream can create the file.
                folder.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Anything other than 200, redirects included, leaves result failed and writes
            // nothing.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                out = new FileOutputStream(file);
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.flush();
                // Set only after the whole body has been copied and flushed.
                result = DOWNLOAD_SUCCESS;
            }
        } catch (IOException e) {
            // A malformed URL arrives here too, as MalformedURLException is an IOException.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Streams are closed before the failure delete below, so the file is no longer open
            // when it is removed.
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (result != DOWNLOAD_SUCCESS) {
            // A partial file from an interrupted copy, or any file at that path, is deleted.
            file.delete();
        }
        if (handler != null) {
            // Sent after cleanup, so a receiver sees the final file state; what is 3002 or 3001,
            // the same value returned.
            handler.sendEmptyMessage(result);
        }
        return result;
    }

    /**
     * Close errors are logged and swallowed so they cannot replace the download result.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
