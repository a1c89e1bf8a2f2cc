/*
 * Downloads one URL into filePath when run. It sends a single GET with 30-second connect and read
 * timeouts and copies the body through ForceSkipInputStream only on HTTP 200. Errors are printed,
 * not thrown. A FileNotFoundException, such as from a missing cache folder, makes it recreate the
 * cache directories, but the download is not retried.
 */
package com.dalralio.bookstore.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloader implements Runnable {
  final String filePath;
  final String url;

  FileDownloader(String url, String filePath) {
    this.url = url;
    this.filePath = filePath;
  }

  /**
   * Synchronizing on the instance only stops two threads running the same downloader at once.
   */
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
        // The stream is closed again in finally; a second close of a FileOutputStream has no
        // effect.
        fileOutputStream.close();
      } else {
        String message = "code=" + responseCode;
      }
    } catch (FileNotFoundException fileNotFoundException) {
      fileNotFoundException.printStackTrace();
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
    String message = "pos == ;times == " + (endTime - startTime);
  }
}
