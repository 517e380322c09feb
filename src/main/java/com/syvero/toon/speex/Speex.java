package com.syvero.toon.speex;

/**
 * 实现音频的编码和解码.
 */
class Speex {

	private void loadNativeLibrary() {

		// Load failures are printed and rethrown as UnsatisfiedLinkError carrying
		// the original cause, so init does not go on to call open.
		try {

		System.loadLibrary("speex");

		} catch (Throwable e) {
			e.printStackTrace();
			UnsatisfiedLinkError error = new UnsatisfiedLinkError(e.getMessage());
			error.initCause(e);
			throw error;
		}
	}

	public void init() {
		this.loadNativeLibrary();
		open(4);
	}

	/**
	 * 打开编码库
	 */
	public native int open(int compression);

	/**
	 * 编码
	 */
	public native int encode(short[] lin, int offset, byte[] encoded, int size);

	/**
	 * 解码
	 */
	public native int decode(byte[] encoded, short[] lin, int size);

}
