package com.dalralio.pdfreader;

import android.os.Build;

/**
 * Global render parameters and loading of the native render library
 */
public final class PdfRender {
	/**
	 * Shared render settings; bufferSize is 8 * 1024 = 8192.
	 */
	protected static int threadCount = 4;
	protected static int bufferSize = 8 * 1024;

	protected static ActivityAware renderer = new DefaultActivityAware();

	static {
	    //JNI Library loaded in order, the static execution initializes it
		if(android.os.Build.CPU_ABI.equalsIgnoreCase("mips")||!ScreenUtil.supportsV7a()){
			System.loadLibrary("pdfrender");
		}else{
			System.loadLibrary("pdfrender-v7a");
		}
	}

	static void setRenderer(ActivityAware r) {
		renderer = r;
	}

	public static native String nativeGetDeviceSN();

	public static native String nativeGetSmartQUUID(Object context, boolean isAppend);
}
