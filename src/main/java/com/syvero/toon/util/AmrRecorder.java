/*
 * Wraps at most one MediaRecorder at a time for AMR-NB microphone capture. start stops any earlier
 * recording, prepares a new recorder and keeps it only once it has started. stop ends and releases
 * it and clears the field, so later calls do nothing.
 */
package com.syvero.toon.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * 用系统 MediaRecorder 把麦克风录成 AMR-NB 文件（不用 Speex 时的录音）
 */
public class AmrRecorder {

    private MediaRecorder recorder;

    /** 开始录到 filePath；正在录的先停掉。开不了麦克风时不录 */
    public void start(Context context, String filePath) {
        stop();
        File folder = new File(filePath).getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        // API level 31 added the Context constructor; older devices use the no-argument one.
        MediaRecorder r = Build.VERSION.SDK_INT >= 31 ? new MediaRecorder(context) : new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(filePath);
            r.prepare();
            r.start();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the half-prepared recorder is released and the field stays null, so stop
            // has nothing to do.
            r.release();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            r.release();
            return;
        }
        recorder = r;
    }

    /** 停止并释放；没在录时什么也不做 */
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停（还没有数据）时 stop 会抛出，文件无效
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }
}
