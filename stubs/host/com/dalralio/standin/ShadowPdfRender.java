// Stand-in for com.dalralio.pdfreader.PdfRender's loading of libpdfrender and its native device identity: no library
// is loaded, and the identity comes from the device's model and serial.
package com.dalralio.standin;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@Implements(className = "com.dalralio.pdfreader.PdfRender", isInAndroidSdk = false)
public class ShadowPdfRender {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static String nativeGetDeviceSN() {
		return Build.SERIAL;
	}

	@Implementation
	protected static String nativeGetSmartQUUID(Object context, boolean isAppend) {
		return UUID.nameUUIDFromBytes((Build.MODEL + Build.SERIAL).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
