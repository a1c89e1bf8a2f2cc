package com.dalralio;

import android.os.Environment;

import com.dalralio.standin.StoreServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;

/**
 * The device the app runs on under Robolectric: its storage and its network. The storage card is /storage/sdcard0,
 * laid out as on a device, since the app lists the storage roots as the children of the card's top folder. Every
 * http:// address the app names reaches the stand-in servers through the JVM's proxy setting.
 */
public final class Device {
	public static final File STORAGE = new File("/storage/sdcard0");

	private Device() {
	}

	/** Mounts the storage card, a 4 GB card with 3 GB free in blocks of 4 KB; with wipe, empties it first. */
	public static File mountStorage(boolean wipe) {
		if (wipe) {
			delete(STORAGE);
		}
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(STORAGE, 1 << 20, 3 << 18, 3 << 18);
		return STORAGE;
	}

	/** Starts the stand-in servers (once) and points the app's network at them. */
	public static StoreServer connect() throws IOException {
		StoreServer server = StoreServer.start();
		server.useAsProxy();
		return server;
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
