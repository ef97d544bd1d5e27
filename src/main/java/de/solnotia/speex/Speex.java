/*
 * Native Speex codec binding. The static block loads the speex_jni library when the class
 * initializes, and does not catch an UnsatisfiedLinkError thrown there.
 */
package de.solnotia.speex;

import app.messaging.Logger;

public class Speex {
	static {
        Logger.describeCaller(2);
		System.loadLibrary("speex_jni");
        Logger.describeCaller(2);
	}

	public Speex() {
        Logger.describeCaller(2);
	}

	public native int openEncoder(int quality);
	public native int openDecoder();
	public native int encode(short[] lin, byte[] encoded, int size);
	public native int decode(byte[] lin, int offset, int size, short[] decoded);
}
