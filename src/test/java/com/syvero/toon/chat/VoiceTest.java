/*
 * Sets up a voice chat with a peer in which the microphone reads a generated tone and a proximity
 * sensor is registered, then drives the talk button with touch events. openVoiceChat fills the
 * fields lina, chat and talk that hold() and both tests use, so each test calls it first. hold()
 * presses and waits, and each test sends the release itself. One test checks the recorded file,
 * its upload, playback routing and a voice coming back. The other checks that short and slid-off
 * recordings leave no file and no new message.
 */
package com.syvero.toon.chat;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.bean.ChatMsgEntity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Holding "按住 说话" records Speex (the native codec) from the microphone (Robolectric's
 * AudioRecord, fed a 440 Hz tone) and sends it with its length; a tap plays it, a second tap
 * stops it, the proximity sensor routes it to the earpiece; a voice from the peer is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private final AppDriver d = new AppDriver();
    private Peer lina;
    private Activity chat;
    private View talk;

    @After
    public void stop() {
        // The audio source is set statically on ShadowAudioRecord, so it is cleared here to keep
        // the tone out of later tests.
        ShadowAudioRecord.clearSource();
        d.stop();
    }

    /** 张伟's chat with 李娜 in voice mode, the microphone hearing a tone, the phone a proximity sensor. */
    private void openVoiceChat() throws Exception {
        d.start();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter is kept across calls, so the tone continues from where the last
            // read stopped.
            long n;

            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // One sample of a 440 Hz sine at 8000 samples per second with a peak of 8000.
                    // For n = 5, 2π·440·5/8000 ≈ 1.728 rad and sin ≈ 0.988, so the sample is 7901.
                    // The peak fits well inside a short.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
                }
                // Every request is filled in full, whether blocking or not.
                return size;
            }
        });
        SensorManager sensors = (SensorManager) d.app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added so that getDefaultSensor(TYPE_PROXIMITY) finds one when the event is
        // sent in the first test.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        lina.sendText("1001", "说句话", "m1");
        chat = ChatSteps.open(d, tab, "李娜");
        d.click(chat, R.id.iv_voicechatModel);
        talk = chat.findViewById(R.id.tv_voice);
        assertEquals(View.VISIBLE, talk.getVisibility());
    }

    /** Presses the talk button, holds it (recording starts after half a second) and returns the file it records to. */
    private String hold(long millis) throws Exception {
        ChatSteps.touch(chat, talk, MotionEvent.ACTION_DOWN, 0, 0);
        // Both clocks move forward: real time by the sleep, and the main looper's clock by
        // idleFor. After that the recording hint must be showing.
        Thread.sleep(550);
        d.idleFor(550);
        assertTrue(ChatSteps.visible(chat.getWindow().getDecorView(), R.id.voice_rcd_hint_rcding));
        // The rest of the hold; for hold(2200) this is another 1650 ms, making about 2.2 s from
        // press to release.
        Thread.sleep(millis - 550);
        d.idleFor(300);
        // Read by reflection from the activity's voiceFilePath field, so the caller can check the
        // file afterwards.
        return (String) ReflectionHelpers.getField(chat, "voiceFilePath");
    }

    @Test
    public void heldTwoSecondsIsSentPlayedAndRouted() throws Exception {
        openVoiceChat();
        hold(2200);
        // The level view's value field must be above 0, showing that the 8000-peak tone was picked
        // up.
        double level = (Double) ReflectionHelpers.getField(chat.findViewById(R.id.imageView1), "value");
        assertTrue("level " + level, level > 0);
        ChatSteps.touch(chat, talk, MotionEvent.ACTION_UP, 0, 0);
        d.idle();
        ChatMsgEntity sent = ChatSteps.last(chat);
        assertTrue(sent.isVoice);
        // A hold of 2200 ms is expected to count as 2 seconds, both in the entity and as voicetime
        // on the wire.
        assertEquals(2, sent.voice_time);
        JsonObject got = lina.next("single");
        assertEquals("voice", got.get("msgtype").getAsString());
        assertEquals("2", got.get("voicetime").getAsString());
        InputStream in = new URL(Peer.decode(got)).openStream();
        byte[] ogg = in.readAllBytes();
        in.close();
        // The upload is Ogg, since OggS opens every page. On a first page with one segment, the
        // 27-byte header plus one lacing byte place the Speex header's 8-byte name at offset 28.
        assertEquals("OggS", new String(ogg, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("Speex   ", new String(ogg, 28, 8, StandardCharsets.US_ASCII));
        // The downloaded upload must be exactly as long as the local recording.
        assertEquals(new File(sent.voiceaddress).length(), ogg.length);
        ChatSteps.waitStatus(d, chat, sent.id, 0);

        ChatSteps.rowView(chat, 1).findViewById(R.id.Lilayout_chat_right).performClick();
        d.idle();
        assertTrue("playing", ChatSteps.last(chat).isVoiceStart);
        SensorManager sensors = (SensorManager) d.app.getSystemService(Context.SENSOR_SERVICE);
        // A proximity value of 0 is a near reading, which must switch playback to the earpiece:
        // call mode plus the earpiece notice.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[] {0f}).build());
        AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertTrue(AppDriver.texts(chat.findViewById(R.id.Relayout_earsspeakers)).contains("当前为听筒播放模式"));
        ChatSteps.rowView(chat, 1).findViewById(R.id.Lilayout_chat_right).performClick();
        d.idle();
        // The second tap stops playback and returns the audio mode to normal.
        assertFalse("stopped", ChatSteps.last(chat).isVoiceStart);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // The peer sends the uploaded URL back as its own voice, and the app's downloaded copy
        // must match the original's length.
        lina.send(Peer.head("type", "single", "id", "1002", "from", "1002", "to", "1001", "msgtype", "voice",
                "voicetime", "2", "content", got.get("content").getAsString(), "msgid", "v2"));
        ChatSteps.waitCount(d, chat, 3);
        ChatMsgEntity back = ChatSteps.last(chat);
        assertEquals(2, back.voice_time);
        assertEquals(ogg.length, new File(back.voiceaddress).length());
    }

    /** Let go under 1.5 s: "录音时间太短" and nothing is sent; let go off the button: cancelled. */
    @Test
    public void shortOrSlidOffRecordingsAreDropped() throws Exception {
        openVoiceChat();
        String file = hold(1000);
        ChatSteps.touch(chat, talk, MotionEvent.ACTION_UP, 0, 0);
        // Released after 1000 ms, under the 1.5 s limit; the hint is checked at once, before the
        // looper runs.
        assertTrue(AppDriver.texts(chat.findViewById(R.id.voice_rcd_hint_tooshort)).contains("录音时间太短"));
        // Runs 600 ms of looper time, after which the short recording's file must be gone.
        d.idleFor(600);
        assertFalse(new File(file).exists());
        assertEquals(1, ChatSteps.messages(chat).getCount());

        file = hold(1800);
        // Released three button heights above the press point, off the button, which cancels the
        // recording.
        ChatSteps.touch(chat, talk, MotionEvent.ACTION_UP, 0, -talk.getHeight() * 3);
        d.idleFor(1100);
        assertEquals(View.GONE, chat.findViewById(R.id.LiChatVoice_popup).getVisibility());
        assertFalse(new File(file).exists());
        // Only the peer's 说句话 remains in the chat.
        assertEquals(1, ChatSteps.messages(chat).getCount());
    }
}
