/*
 * Fetches a welcome-image descriptor from a web service and downloads the image to WelcomeBg.jpg
 * in the icon store directory. It then records the descriptor's update time and display window in
 * the "UpdateWelcome" preferences. onHandleIntent calls fetchWelcomePicUrl first, which fills the
 * updateTime, startTime and endTime fields that the later preference write reads, and then
 * downloadWelcomeImage. isWelcomeActive and loadWelcomeBitmap read the stored window and file back
 * for other callers, while loadScreenSize only fills the static screen-size fields.
 */
package com.dalralio.bookmanager.upgrade;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.dalralio.bookmanager.AppSettings2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateWelcomeService extends IntentService {

    /**
     * Assigned at the start of onHandleIntent; fetchWelcomePicUrl reads it, so that method must
     * not run before this is set.
     */
    private SharedPreferences prefs;

    /**
     * Raw strings from the first reply item, held between fetchWelcomePicUrl and the preference
     * write in onHandleIntent.
     */
    private String updateTime;
    private String startTime;
    private String endTime;

    /**
     * Remain 0 until loadScreenSize is called with an activity.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public UpdateWelcomeService() {
        super("UpdateWelcome");
    }

    /**
     * Returns the picture url only when the reply has an item whose updatetime differs from the
     * stored one. An unchanged time, a missing stream or any failure while reading the tags gives
     * null.
     */
    private String fetchWelcomePicUrl(String requestUrl) {
        String picurl = null;

        InputStream is = WebServiceClient.getInstance().httpPost(requestUrl, null);

        if (is != null) {
            Element updateInfo = (new XmlParser()).parse(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (updateInfo != null) {
                try {
                    NodeList items = updateInfo.getElementsByTagName("item");
                    if (items != null && items.getLength() > 0) {
                        Element item = (Element) items.item(0); // first item
                        NodeList node = null;

                        node = item.getElementsByTagName("updatetime");
                        // A missing tag or empty element makes item(0) or getFirstChild() null and
                        // throws here; the catch below then leaves picurl null.
                        String time = node.item(0).getFirstChild().getNodeValue();

                        if (time == null) {
                            return null;
                        }

                        // If this matches the update time stored after the last successful
                        // download, the image on disk is current and nothing is fetched.
                        if (time
                                .equals(prefs.getString("updatetime", null))) {
                            return null;
                        }

                        node = item.getElementsByTagName("picurl");
                        String url = node.item(0).getFirstChild().getNodeValue();

                        node = item.getElementsByTagName("starttime");
                        String start = node.item(0).getFirstChild().getNodeValue();

                        node = item.getElementsByTagName("endtime");
                        String end = node.item(0).getFirstChild().getNodeValue();

                        // fields are only set once every value was read
                        updateTime = time;
                        startTime = start;
                        endTime = end;
                        picurl = url;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return picurl;
    }

    public static void loadScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Returns true when now lies inside the stored [starttime, endtime] range, both ends
     * inclusive. With nothing stored both bounds are 0, so any positive current time falls outside
     * and the welcome is inactive. The same holds after a failed download, which stores 0 for
     * both.
     */
    public static boolean isWelcomeActive(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UpdateWelcome",
                Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long startTime = preferences.getLong("starttime", 0);
        long endTime = preferences.getLong("endtime", 0);
        if (currentTime >= startTime && currentTime <= endTime) {
            return true;
        }

        return false;
    }

    /**
     * Parses a yyyy-MM-dd string to midnight in the default time zone and returns 0 when the text
     * cannot be parsed. An end date therefore maps to the first instant of that day, so
     * isWelcomeActive treats the rest of that day as outside the window.
     */
    private static long parseDate(String dateString) {
        long result = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(dateString);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when no file exists; decodeFile can also give null for a file that is not a
     * readable image.
     */
    public static Bitmap loadWelcomeBitmap(Context context) {
        String folderPath = AppSettings2.getIconStoreDirectory(context);
        String fileReal = folderPath + "WelcomeBg.jpg";
        File file = new File(fileReal);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory
                    .decodeFile(fileReal);
            return bitmap;
        }
        return null;
    }

    /**
     * Ensures the folder exists, replacing a plain file of that name with a directory, then
     * removes any old WelcomeBg.jpg and creates an empty one. It streams the GET reply into that
     * file in 8 KB chunks. It returns null when the folder cannot be made, the old file cannot be
     * removed, no stream comes back or copying fails.
     */
    private File downloadWelcomeImage(String imageUrl) {
        String folderPath = AppSettings2.getIconStoreDirectory(this);
        if (folderPath == null) {
            return null;
        }
        File folderTest = new File(folderPath);
        if (folderTest.exists()
                && !folderTest.isDirectory()) {
            if (!folderTest.delete()) {
                return null;
            }
        }
        if (!folderTest.exists()) {
            if (!folderTest.mkdirs()) {
                return null;
            }
        }
        // The name is appended directly, so the file lands inside the folder only if folderPath
        // ends with a separator.
        String fileReal = folderPath + "WelcomeBg.jpg";

        File file = new File(fileReal);
        if (file.exists()) {
            if (!file.delete()) {
                return null;
            }
        }

        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return null;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        InputStream inputStream = WebServiceClient.getInstance().httpGet(imageUrl);

        if (inputStream != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                byte[] buf = new byte[8 * 1024];
                int numread = 0;
                while ((numread = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, numread);
                }
                outputStream.flush();
                outputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                // A partial file may stay on disk, but returning null makes onHandleIntent clear
                // the stored update time and window.
                file = null;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            file = null;
        }

        return file;
    }

    public static void startWelcome(Context context) {
        Intent intent = new Intent(context, UpdateWelcomeService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = getSharedPreferences("UpdateWelcome", Context.MODE_PRIVATE);
        String requestUrl = "http://service.example/webservice.php?q=welcome";
        String imageUrl = fetchWelcomePicUrl(requestUrl);

        // A null url means there is no new descriptor or the fetch failed, and the preferences are
        // then left exactly as they were.
        if (imageUrl != null) {
            boolean result = false;
            File image = downloadWelcomeImage(imageUrl);
            if (image != null) {
                result = true;
            }
            // Storing the new update time makes the next run skip this descriptor. The date
            // strings are turned into millisecond bounds for isWelcomeActive.
            if (result) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("updatetime", updateTime);

                editor.putLong("starttime", parseDate(startTime));
                editor.putLong("endtime", parseDate(endTime));

                editor.commit();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("updatetime", null);

                editor.putLong("starttime", 0);
                editor.putLong("endtime", 0);

                editor.commit();
            }
        }
    }
}
