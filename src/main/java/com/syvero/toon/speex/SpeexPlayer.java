package com.syvero.toon.speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 SpeexRecorder 录下的 Ogg Speex 文件（.spx）：逐帧解码，送到 AudioTrack。start 后在自己的线程里放，
 * playing 在放完或 stop 之前为 true；自己放完（或放不了）时在播放线程上通知 listener，stop 时不通知。
 */
public class SpeexPlayer {

	/** 播放结束的通知 */
	public interface OnCompletionListener {
		void onCompletion();
	}

	public volatile boolean playing = false;

	private final String fileName;
	private final OnCompletionListener listener;

	public SpeexPlayer(String fileName, OnCompletionListener listener) {
		this.fileName = fileName;
		this.listener = listener;
	}

	public void start() {
		playing = true;
		new Thread(new PlayTask(this)).start();
	}

	public void stop() {
		playing = false;
	}

	/** Plays the file on the calling thread until its end or stop(). */
	final void play() {
		AudioTrack track = null;
		try {
			byte[] file = readFile();
			Speex speex = new Speex();
			speex.init();
			int minBuffer = AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SpeexRecorder.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(minBuffer, SpeexRecorder.FRAME_SIZE * 2 * 10), AudioTrack.MODE_STREAM);
			track.play();
			short[] pcm = new short[SpeexRecorder.FRAME_SIZE];
			long start = System.currentTimeMillis();
			long samples = 0;
			// Ogg pages: "OggS", version, flags, granule (8), serial, page no, crc, segment count, lacing values, data.
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			int packetNo = 0;
			int pos = 0;
			while (playing && pos + 27 <= file.length && file[pos] == 'O' && file[pos + 1] == 'g'
					&& file[pos + 2] == 'g' && file[pos + 3] == 'S') {
				int segments = file[pos + 26] & 0xff;
				int body = pos + 27 + segments;
				for (int i = 0; i < segments && playing; i++) {
					int lacing = file[pos + 27 + i] & 0xff;
					if (body + lacing > file.length) {
						return;
					}
					packet.write(file, body, lacing);
					body += lacing;
					if (lacing < 255) {
						byte[] data = packet.toByteArray();
						packet.reset();
						// packet 0 is the Speex header, packet 1 the comment; then one frame a packet
						if (packetNo++ >= 2 && data.length > 0) {
							int n = speex.decode(data, pcm, data.length);
							if (n > 0) {
								track.write(pcm, 0, n);
								samples += n;
							}
							// A sink that takes the sound at once is kept to the clip's own pace.
							long ahead = samples * 1000 / SpeexRecorder.SAMPLE_RATE - (System.currentTimeMillis() - start);
							if (ahead > 200) {
								Thread.sleep(ahead - 200);
							}
						}
					}
				}
				pos = body;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// stopped
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (track != null) {
				try {
					track.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				track.release();
			}
		}
	}

	private byte[] readFile() throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The playing thread: plays, then tells the listener unless stop() came first. */
	static class PlayTask implements Runnable {
		private final SpeexPlayer player;

		PlayTask(SpeexPlayer player) {
			this.player = player;
		}

		@Override
		public void run() {
			player.play();
			if (player.playing) {
				player.playing = false;
				if (player.listener != null) {
					player.listener.onCompletion();
				}
			}
		}
	}
}
