/*
 * Downloads an image URL into filePath in the same way as FileDownloader, then tells the listener
 * where the file is. The callback gets filePath, position, imageView and index, so the caller can
 * match the file to the view that asked for it. It fires only after an HTTP 200 body was copied
 * and the file closed. It is never called on a non-200 code or an exception, and it runs on the
 * thread that ran this object.
 */
package com.dalralio.bookstore.cache;

import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageDownloader implements Runnable {
  final int index;
  final ImageLoadListener listener;
  final int position;
  final String url;
  final ImageView imageView;
  final String filePath;

  ImageDownloader(int position, String url, String filePath, ImageLoadListener listener,
      ImageView imageView, int index) {
    this.position = position;
    this.url = url;
    this.filePath = filePath;
    this.listener = listener;
    this.imageView = imageView;
    this.index = index;
  }

  private synchronized void downloadToFile() {
    HttpURLConnection connection = null;
    FileOutputStream fileOutputStream = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestProperty("Accept", "*/*");
      connection.setReadTimeout(30000);
      connection.setDoInput(true);
      connection.setConnectTimeout(30000);
      int responseCode = connection.getResponseCode();
      if (responseCode == 200) {
        fileOutputStream = new FileOutputStream(new File(
            filePath));
        DownloadUtil.copyStream(new ForceSkipInputStream(connection
            .getInputStream()), fileOutputStream);
        fileOutputStream.close();
        // Called after close so the listener reads a complete file; a null listener only skips
        // notification.
        if (listener != null) {
          listener.onGetImagePath(filePath, position, imageView, index);
        }
      } else {
        String message = "code=" + responseCode;
      }
    } catch (FileNotFoundException fileNotFoundException) {
      fileNotFoundException.printStackTrace();
      // Recreates the cache directories so a later download to this path can open its file.
      DownloadUtil.createCacheDirs();
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException ioException) {
          ioException.printStackTrace();
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  @Override
  public final void run() {
    long startTime = System.currentTimeMillis();
    downloadToFile();
    long endTime = System.currentTimeMillis();
    // Elapsed time includes connecting, copying and the listener callback.
    String message = "pos == " + position + ";times == " + (endTime - startTime);
  }
}
