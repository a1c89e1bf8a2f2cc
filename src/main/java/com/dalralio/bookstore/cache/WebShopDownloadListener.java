/*
 * Web-view download listener for the book shop. onDownloadStart maps the mimetype to a FileType
 * and queues a DownloadTask on this listener's own dispatcher. That task calls back into
 * fetchDownloadInfo and findLocalCopy and uses the activity, handler and progressDialog fields.
 * fetchDownloadInfo reads an XML description with one "magzine" element and fills download URL,
 * brief, time and preview. findLocalCopy looks up the books provider for a file with the same name
 * and drops rows whose file is gone. Both lookups and the toasts dereference activity, so they
 * need the two-argument constructor.
 */
package com.dalralio.bookstore.cache;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.FileType;
import com.dalralio.bookmanager.active.DownloadInfo;
import com.dalralio.bookmanager.active.FileNames;
import com.dalralio.bookmanager.active.RefreshType;
import com.dalralio.bookmanager.active.ResponseTextUtils;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.active.TaskDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebShopDownloadListener implements DownloadListener {
  static final String TAG = WebShopDownloadListener.class.getSimpleName();
  Activity activity;
  Handler handler;
  ProgressDialog progressDialog;
  /**
   * Each listener owns one dispatcher, so tasks from different listeners are queued separately.
   */
  private TaskDispatcher taskQueue = new TaskDispatcher();

  public WebShopDownloadListener() {
  }

  public WebShopDownloadListener(Handler handler, Activity activity) {
    this.handler = handler;
    this.activity = activity;
  }

  /**
   * 解析xml文档
   * 状态: 0 成功, 1 超时, 2 获取xml错误, 3 存储卡不存在, 4 文件已存在
   */
  DownloadInfo fetchDownloadInfo(String url) {
    DownloadInfo downInfo = new DownloadInfo();
    downInfo.sourceUrl = url;
    downInfo.type = 1;
    // Storage is checked before any network access; with no storage paths, status 3 is returned at
    // once.
    ArrayList<String> tem = StorageCoverManager.getInstance().getAllStoreDiskPaths();
    // 先获取当前怎么样
    if (tem == null || tem.size() == 0) {
      downInfo.status = 3;
      return downInfo;
    }
    try {
      URL urlstr = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) urlstr.openConnection();
      conn.setDoInput(true);
      conn.setDoOutput(true);// URL连接可以输出信息
      // Only a 1500 ms read timeout is set here; connect uses the connection's default.
      conn.setReadTimeout(1500);
      conn.connect();// 开始连接服务器
      // 取得输入流，并使用Reader读取
      InputStream inputStream = conn.getInputStream();
      if (inputStream == null) {
        downInfo.status = 1;
        return downInfo;
      } else {
        String text = new String();
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);
        // Lines are joined without separators, so line breaks in the XML are dropped.
        while ((line = reader.readLine()) != null) {
          text += line;
        }
        if (line == null || line == "") {
          reader.close();
        }
        String response = ResponseTextUtils.clean(text);
        // A cheap text check: a response without "magzine" anywhere is status 2 without parsing.
        if (response.indexOf("magzine") < 0) {
          downInfo.status = 2;
          return downInfo;
        }
        String responseMessage = "readbyteStream response" + response;
        // Every '&' is removed before parsing, so "a&amp;b" becomes "aamp;b" and a bare ampersand
        // cannot break the parser.
        String content = response.replace("&", "");
        Document infoDoc =
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(content)));
        NodeList magziNodeList = infoDoc.getElementsByTagName("magzine");
        // Exactly one magzine element is accepted; zero or several give status 2.
        if (1 != magziNodeList.getLength()) {
          downInfo.status = 2;
          return downInfo;
        }
        downInfo.responseXml = content;
        NodeList nodeList = infoDoc.getElementsByTagName("url");
        // url has no null checks, so a missing url element or text throws and ends as status 2;
        // preview below behaves the same way.
        downInfo.downloadUrl = nodeList.item(0).getFirstChild().getNodeValue();
        nodeList = infoDoc.getElementsByTagName("brief");
        if (nodeList != null) {
          Node posNode = nodeList.item(0);
          if (posNode != null) {
            posNode = posNode.getFirstChild();
            if (posNode != null) {
              downInfo.brief = posNode.getNodeValue();
            }
          }
        }
        // 读取服务器返回的book的时间戳
        nodeList = infoDoc.getElementsByTagName("time");
        if (nodeList != null) {
          Node posNode = nodeList.item(0);
          if (posNode != null) {
            posNode = posNode.getFirstChild();
            if (posNode != null) {
              try {
                // A non-numeric time is stored as -1; DownloadTask later replaces this field with
                // the web view's length.
                downInfo.contentLength = Long.valueOf(posNode.getNodeValue());
              } catch (NumberFormatException e) {
                // 时间戳无法解析,存-1
                downInfo.contentLength = -1L;
              }
            }
          }
        }

        String briefMessage = "readbyteStream downInfo._urlbrief+" + downInfo.brief;
        downInfo.relativePath = AppState.getRelativePath(downInfo.downloadUrl);
        nodeList = infoDoc.getElementsByTagName("preview");
        downInfo.preview = nodeList.item(0).getFirstChild().getNodeValue();
      }
    } catch (Exception e) {
      String errorMessage = "onDownloadStart err" + e.toString();
      downInfo.status = 2;
      return downInfo;
    }

    // Only a successful parse gets here; status 4 from a local match is kept, otherwise the entry
    // is ready (0).
    findLocalCopy(downInfo);
    if (4 != downInfo.status) {
      downInfo.status = 0;
    }
    return downInfo;
  }

  /**
   * Returns true, setting status 4 and existingPath, for the first provider row whose file name
   * equals the display name ignoring case and whose file exists.
   */
  boolean findLocalCopy(DownloadInfo downInfo) {
    // 获取相对路径，看本地是否存在相同的文件
    boolean isFind = false;
    String relativePath = downInfo.relativePath;
    if (!TextUtils.isEmpty(relativePath)) {
      // 先获得文件名称
      String filename = FileNames.getDisplayName(relativePath);
      if (!TextUtils.isEmpty(filename)) {
        String selection = "_abspath LIKE ?";
        String pattern = "%" + relativePath;
        // When the display name differs in length from relativePath, the pattern matches
        // relativePath anywhere in _abspath; otherwise only at the end.
        if (filename.length() != relativePath.length()) {
          // 宽泛的查找所有内容
          pattern = "%" + relativePath + "%";
        }
        Cursor cur =
            activity.getContentResolver().query(BooksDBProvider.CONTENT_URI, BooksDBProvider.PROJECTION,
                selection, new String[] {pattern}, null);
        if (cur != null) {
          if (cur.moveToFirst()) {
            do {
              // Column 1 of BooksDBProvider.PROJECTION is read as the book's absolute path.
              String absPath = cur.getString(1);
              File abs = new File(absPath);
              String name = abs.getName();
              if (name.equalsIgnoreCase(filename)) {
                if (abs.exists()) {
                  downInfo.status = 4;
                  downInfo.existingPath = absPath;
                  isFind = true;
                  break;
                } else {// 图书不存在，删除一下
                  // Rows pointing at deleted files are removed as they are met, and the scan goes
                  // on to the next row.
                  activity.getContentResolver().delete(BooksDBProvider.CONTENT_URI, "_abspath=?",
                      new String[] {absPath});
                }
              }
            } while (cur.moveToNext());
          }
          cur.close();
        }
      }
    }
    return isFind;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition,
      String mimetype, long contentLength) {
    String requestMessage = "url==" + url + ",userAgent==" + userAgent + ",contentDisposition=="
        + contentDisposition + ",mimetype==" + mimetype;
    String lengthMessage = "contentLength==" + contentLength;
    // Only UnSupport is filtered here; other types DownloadTask cannot handle still get queued and
    // end with its unsupported-file toast.
    FileType type = AppState.getFileType(mimetype);
    if (FileType.UnSupport != type) {
      DownloadTask qDW = new DownloadTask(this, type, url, contentLength);
      taskQueue.enqueue(qDW, RefreshType.NotRepeat);
    }
  }

}
