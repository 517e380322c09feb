/*
 * Records microphone audio on its own thread and writes it as an Ogg Speex file. run parks on the
 * mutex until setRecording(true), then reads 160-sample frames, encodes each one and passes it to
 * the nested OggWriter, which groups packets into checksummed pages. setRecording(false) ends the
 * loop, or cancels a recording that never began. The finally blocks then release the recorder,
 * write the last page and set done, which wakes waitForFile.
 */
package com.syvero.toon.speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 录音：麦克风的 8 kHz 单声道 16 位 PCM，每 160 个采样编成一帧窄带 Speex，写成 Ogg Speex 文件（.spx）。
 * 在自己的线程里运行：run 等到 setRecording(true) 才开始录，setRecording(false) 后写完文件结束。
 */
public class SpeexRecorder implements Runnable {

	static final int SAMPLE_RATE = 8000;
	static final int FRAME_SIZE = 160;
	/** 一帧 20 毫秒 */
	private static final int FRAME_MILLIS = 1000 * FRAME_SIZE / SAMPLE_RATE;

	private final Object mutex = new Object();
	private final String fileName;
	private volatile boolean recording;
	/** setRecording(false) 来过：还没开始的录音也不再开始 */
	private boolean finished;
	/** run 已结束，文件已写完关好 */
	private boolean done;
	private volatile double amplitude;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void setRecording(boolean recording) {
		synchronized (mutex) {
			// finished is sticky, so a start request that arrives after a stop cannot restart the
			// recorder.
			if (recording && finished) {
				return;
			}
			this.recording = recording;
			if (!recording) {
				finished = true;
			}
			mutex.notifyAll();
		}
	}

	/** 等到 run 结束、文件写完关好（最多 millis 毫秒），再上传它 */
	public void waitForFile(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (mutex) {
			// Waits against a fixed deadline, so early wakeups do not stretch the total wait; on
			// timeout it returns without signalling whether done became true.
			while (!done) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return;
				}
				mutex.wait(left);
			}
		}
	}

	/** 最近一帧的音量，0（静）到 10（最响），音量条按它画 */
	public double getAmplitude() {
		return amplitude;
	}

	@Override
	public void run() {
		try {
			record();
		} finally {
			// Set in finally, so waitForFile wakes even when record returns early or throws.
			synchronized (mutex) {
				done = true;
				mutex.notifyAll();
			}
		}
	}

	private void record() {
		synchronized (mutex) {
			// Loops to survive spurious wakeups; finished while not recording means the stop came
			// first, so no file is created.
			while (!recording) {
				if (finished) {
					return;
				}
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		Speex speex = new Speex();
		speex.init();
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = null;
		OggWriter writer = null;
		try {
			// Creates missing parent folders so that FileOutputStream can open the path.
			File folder = new File(fileName).getParentFile();
			if (folder != null && !folder.exists()) {
				folder.mkdirs();
			}
			writer = new OggWriter(new FileOutputStream(fileName));
			// The buffer is ten frames (160 samples × 2 bytes × 10 = 3200 bytes) or the device
			// minimum, whichever is larger.
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME_SIZE * 2 * 10));
			record.startRecording();
			short[] frame = new short[FRAME_SIZE];
			// One frame's encoded output goes here; writeFrame takes the encode result as its
			// length.
			byte[] encoded = new byte[200];
			long start = System.currentTimeMillis();
			long frames = 0;
			while (recording) {
				int read = 0;
				// read can return fewer samples than asked for, so this loop keeps filling until
				// 160 are in or recording stops; a negative result is an AudioRecord error code.
				while (read < FRAME_SIZE && recording) {
					int n = record.read(frame, read, FRAME_SIZE - read);
					if (n < 0) {
						throw new IOException("AudioRecord.read: " + n);
					}
					read += n;
				}
				// A partial frame means recording stopped mid-frame, and that frame is dropped,
				// not encoded.
				if (read < FRAME_SIZE) {
					break;
				}
				amplitude = level(frame);
				writer.writeFrame(encoded, speex.encode(frame, 0, encoded, FRAME_SIZE));
				frames++;
				// A microphone gives a frame every 20 ms; a source that answers at once is kept to that pace.
				long ahead = frames * FRAME_MILLIS - (System.currentTimeMillis() - start);
				// After 50 frames the clip spans 1000 ms; if only 850 ms have passed, ahead is 150
				// and the thread sleeps 50 ms, keeping a lead of at most 100 ms.
				if (ahead > 100) {
					Thread.sleep(ahead - 100);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// stopped
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Cleared here too, so a loop that ended on an error reads as stopped and the level
			// meter drops to 0.
			recording = false;
			amplitude = 0;
			if (record != null) {
				try {
					record.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				record.release();
			}
			// Closing the writer flushes the pending frames as the final page before the stream
			// closes.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 20·log10 of the frame's RMS over full scale, from -60 dB (0) to 0 dB (10). */
	private static double level(short[] frame) {
		double sum = 0;
		for (short s : frame) {
			sum += (double) s * s;
		}
		// Example: an rms of 327.67 is 1% of full scale, or -40 dB, giving (−40+60)/6 ≈ 3.3; an
		// rms below 1 returns 0 without taking a logarithm.
		double rms = Math.sqrt(sum / frame.length);
		if (rms < 1) {
			return 0;
		}
		double db = 20 * Math.log10(rms / 32767.0);
		return Math.max(0, Math.min(10, (db + 60) / 6));
	}

	/**
	 * Ogg Speex: page 1 the 80-byte Speex header, page 2 the comment, then the frames (one frame a
	 * packet), 50 frames (one second) a page; granule position = samples so far.
	 */
	private static class OggWriter {
		private static final int FRAMES_PER_PAGE = 50;
		/**
		 * Lookup table for the Ogg page checksum: CRC-32 with polynomial 0x04c11db7, processed
		 * most-significant bit first.
		 */
		private static final int[] CRC = new int[256];

		static {
			for (int i = 0; i < 256; i++) {
				int r = i << 24;
				for (int j = 0; j < 8; j++) {
					r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
				}
				CRC[i] = r;
			}
		}

		private final OutputStream out;
		private final int serial = (int) System.nanoTime();
		private int pageNo;
		private long granule;
		private final byte[][] packets = new byte[FRAMES_PER_PAGE][];
		private int count;

		OggWriter(OutputStream out) throws IOException {
			this.out = out;
			// The header page gets the beginning-of-stream flag 0x02 and granule 0; the comment
			// page follows with no flags.
			writePage(new byte[][] { header() }, 1, 0x02, 0);
			byte[] vendor = "Speex 1.2".getBytes(Charset.forName("US-ASCII"));
			// Comment packet: a 4-byte vendor length, the vendor text, then a 4-byte user-comment
			// count left at zero; for the 9-byte vendor this is 17 bytes.
			byte[] comment = new byte[8 + vendor.length];
			putInt(comment, 0, vendor.length);
			System.arraycopy(vendor, 0, comment, 4, vendor.length);
			writePage(new byte[][] { comment }, 1, 0, 0);
		}

		void writeFrame(byte[] data, int length) throws IOException {
			// Copies the bytes because the caller reuses one buffer for every frame.
			byte[] packet = new byte[length];
			System.arraycopy(data, 0, packet, 0, length);
			packets[count++] = packet;
			granule += FRAME_SIZE;
			// Every 50 frames is one second at 8 kHz, so the first full page carries granule 8000.
			if (count == FRAMES_PER_PAGE) {
				writePage(packets, count, 0, granule);
				count = 0;
			}
		}

		void close() throws IOException {
			try {
				// The last page carries the end-of-stream flag 0x04 and any pending frames,
				// possibly none; the stream closes even if this write fails.
				writePage(packets, count, 0x04, granule);
			} finally {
				out.close();
			}
		}

		private static byte[] header() {
			byte[] h = new byte[80];
			byte[] id = "Speex   ".getBytes(Charset.forName("US-ASCII"));
			System.arraycopy(id, 0, h, 0, 8);
			byte[] version = "1.2".getBytes(Charset.forName("US-ASCII"));
			System.arraycopy(version, 0, h, 8, version.length);
			putInt(h, 28, 1); // speex_version_id
			putInt(h, 32, 80); // header_size
			putInt(h, 36, SAMPLE_RATE);
			putInt(h, 40, 0); // mode: narrowband
			putInt(h, 44, 4); // mode_bitstream_version
			putInt(h, 48, 1); // channels
			putInt(h, 52, -1); // bitrate
			putInt(h, 56, FRAME_SIZE);
			putInt(h, 60, 0); // vbr
			putInt(h, 64, 1); // frames_per_packet
			return h;
		}

		private void writePage(byte[][] data, int n, int flags, long granulePos) throws IOException {
			int segments = 0;
			int bodySize = 0;
			for (int i = 0; i < n; i++) {
				// Each packet takes length/255 + 1 lacing values: a 38-byte packet takes one (38),
				// and a 510-byte packet takes three (255, 255, 0).
				segments += data[i].length / 255 + 1;
				bodySize += data[i].length;
			}
			byte[] page = new byte[27 + segments + bodySize];
			page[0] = 'O';
			page[1] = 'g';
			page[2] = 'g';
			page[3] = 'S';
			// Byte 4, the version, stays 0.
			page[5] = (byte) flags;
			for (int i = 0; i < 8; i++) {
				page[6 + i] = (byte) (granulePos >>> (8 * i));
			}
			putInt(page, 14, serial);
			putInt(page, 18, pageNo++);
			page[26] = (byte) segments;
			int seg = 27;
			int body = 27 + segments;
			for (int i = 0; i < n; i++) {
				int left = data[i].length;
				while (left >= 255) {
					page[seg++] = (byte) 255;
					left -= 255;
				}
				page[seg++] = (byte) left;
				System.arraycopy(data[i], 0, page, body, data[i].length);
				body += data[i].length;
			}
			// The checksum covers the whole page while bytes 22–25 are still zero, and is then
			// stored there.
			int crc = 0;
			for (byte b : page) {
				crc = (crc << 8) ^ CRC[((crc >>> 24) & 0xff) ^ (b & 0xff)];
			}
			putInt(page, 22, crc);
			out.write(page);
		}

		/**
		 * Little-endian, as Ogg and Speex headers require: 80 becomes the bytes 80, 0, 0, 0.
		 */
		private static void putInt(byte[] b, int at, int v) {
			b[at] = (byte) v;
			b[at + 1] = (byte) (v >>> 8);
			b[at + 2] = (byte) (v >>> 16);
			b[at + 3] = (byte) (v >>> 24);
		}
	}
}
