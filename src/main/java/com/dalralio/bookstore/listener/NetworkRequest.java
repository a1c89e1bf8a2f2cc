package com.dalralio.bookstore.listener;

import android.os.Handler;
import android.os.Looper;

import com.dalralio.bookstore.cache.DownloadUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request to the store server, run on its own thread: a GET, or a form POST when a body is given. A 200
 * reply hands the whole body to the listener's onData, any other outcome calls onComplete; both arrive on the main
 * thread, and neither after cancel(). The listener may be null when the reply is not wanted.
 */
public final class NetworkRequest implements Runnable {
	private final String url;
	private final DataListener listener;
	private final String body;
	private final Handler handler;
	private volatile boolean cancelled = false;

	public NetworkRequest(String url, DataListener listener, String body) {
		this.url = url;
		this.listener = listener;
		this.body = body;
		handler = new Handler(Looper.getMainLooper());
	}

	public void start() {
		new Thread(this).start();
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		byte[] data = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DownloadUtil.copyStream(conn.getInputStream(), out);
				data = out.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		if (listener == null) return;
		final byte[] reply = data;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) return;
				if (reply != null) {
					listener.onData(reply);
				} else {
					listener.onComplete();
				}
			}
		});
	}
}
