package com.dalralio.bookmanager.netdisk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalralio.bookmanager.upgrade.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;

/**
 * Runs the net-disk work (sign-in, listing, upload, move, delete) one job at a time on its own
 * thread and talks to the net-disk server. Replies of the server: an HTTP status (200 ok, 401 the
 * token is unknown), a token as the body of a sign-in, and
 * {@code <files><file><name/><size/><folder/></file>...</files>} for a listing.
 */
public class NetDiskOperateService extends Service {

    static final String SERVER = "http://netdisk.example/netdisk/";

    private static NetDiskOperateService instance;
    private static boolean exitPending;
    private static final AtomicInteger jobs = new AtomicInteger();

    private ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean started;

    public static synchronized NetDiskOperateService getInstance() {
        if (instance == null) {
            instance = new NetDiskOperateService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (NetDiskOperateService.class) {
            if (instance != null) {
                worker = instance.worker;
            }
            instance = this;
            started = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Work may start again after stopWork once a session exists.
     */
    public synchronized void onLoggedIn() {
        if (worker.isShutdown()) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Set while the app exits with work running: the last finished job then stops the service.
     */
    public static void setExitPending(boolean pending) {
        exitPending = pending;
    }

    public static boolean isBusy() {
        return jobs.get() > 0;
    }

    public static synchronized void stopWork() {
        if (instance != null) {
            instance.worker.shutdown();
            if (instance.started) {
                instance.stopSelf();
            }
            instance = null;
        }
    }

    final void submit(final Runnable job) {
        onLoggedIn();
        jobs.incrementAndGet();
        worker.execute(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    if (jobs.decrementAndGet() == 0 && exitPending) {
                        stopWork();
                    }
                }
            }
        });
    }

    /**
     * Returns the session token, or null when the server refuses the name and password.
     */
    final String login(String user, String password) throws IOException {
        HttpURLConnection conn = open("login", "user=" + encode(user) + "&password=" + encode(password));
        try {
            return conn.getResponseCode() == 200 ? new String(read(conn.getInputStream()), "UTF-8").trim() : null;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Returns the root element of the listing, or null when the token is no longer valid.
     */
    final Element list(String token) throws IOException {
        HttpURLConnection conn = open("list", "token=" + encode(token));
        try {
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return new XmlParser().parse(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Uploads the file under its name; returns the HTTP status.
     */
    final int upload(String token, File file) throws IOException {
        URL url = new URL(SERVER + "upload?token=" + encode(token) + "&name=" + encode(file.getName()));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Files the named file under folder; returns the HTTP status.
     */
    final int move(String token, String name, String folder) throws IOException {
        return status(open("move", "token=" + encode(token) + "&name=" + encode(name) + "&folder=" + encode(folder)));
    }

    /**
     * Deletes the named file; returns the HTTP status.
     */
    final int delete(String token, String name) throws IOException {
        return status(open("delete", "token=" + encode(token) + "&name=" + encode(name)));
    }

    private static int status(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                read(in);
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String action, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + action).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return conn;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
