/*
 * Runs one web-view download request on the listener's task queue. It first builds a DownloadInfo:
 * Cer requests get it from fetchDownloadInfo, and Sxd, Pdf and Stream requests are filled directly
 * from the URL and checked with findLocalCopy. Any other type only shows an unsupported-file
 * toast. A status-0 entry is handed to ActivationManager, and the outcome of the queueing or of
 * the status is shown as a delayed toast. The task shares the listener's activity and handler, and
 * it dismisses and clears the listener's progressDialog.
 */
package com.dalralio.bookstore.cache;

import android.text.TextUtils;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.FileType;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.DownloadInfo;
import com.dalralio.bookmanager.active.DownloadResult;
import com.dalralio.bookmanager.active.FileNames;
import com.dalralio.bookmanager.active.NamedTask;
import com.dalralio.bookmanager.active.StorageCoverManager;

import java.util.ArrayList;

final class DownloadTask extends NamedTask {
  final WebShopDownloadListener listener;
  final FileType fileType;
  final String url;
  /**
   * Length reported by the web view; at the copy step it replaces any value fetchDownloadInfo read
   * from the "time" element.
   */
  final long contentLength;

  DownloadTask(WebShopDownloadListener listener, FileType type, String url, long contentLength) {
    this.listener = listener;
    fileType = type;
    this.url = url;
    this.contentLength = contentLength;
  }

  @Override
  public final String getTaskName() {
    return WebShopDownloadListener.TAG + " QueueDealWebShop";
  }

  @Override
  public final void run() {
    DownloadInfo downInfo;
    if (FileType.Cer == fileType) {
      // The status comes back as 0 to 4 as documented on fetchDownloadInfo, with downloadUrl set
      // only when the XML parsed.
      downInfo = listener.fetchDownloadInfo(url);
    } else {
      if (FileType.Sxd == fileType
          || FileType.Pdf == fileType
          || FileType.Stream == fileType) {
        // this is an book file
        downInfo = new DownloadInfo();
        downInfo.type = 1;
        ArrayList<String> tem = StorageCoverManager.getInstance().getAllStoreDiskPaths();
        // 先获取当前怎么样
        if (tem == null || tem.size() == 0) {
          // Status 3 matches fetchDownloadInfo's no-storage code; downloadUrl stays unset, so the
          // length copy below is skipped.
          downInfo.status = 3;
        } else {
          downInfo.downloadUrl = url;
          // 获取相对路径，看本地是否存在相同的文件
          downInfo.relativePath = AppState.getRelativePath(downInfo.downloadUrl);
          // findLocalCopy sets status 4 and existingPath when a matching file is already on disk;
          // any other outcome becomes 0, meaning ready to queue.
          listener.findLocalCopy(downInfo);
          if (4 != downInfo.status) {
            downInfo.status = 0;
          }
        }
      } else {
        AppState.showToast(listener.activity,
            listener.activity.getString(R.string.unsupportfile_type));
        return;
      }
    }

    // An empty download URL occurs for status 3 and for failed XML fetches; only entries with a
    // URL get the web view's length.
    if (TextUtils.isEmpty(downInfo.downloadUrl)) {
      String message = "onDownloadStart:obj.downFileNullUrl()==true,status=="
          + downInfo.status;
    } else {
      downInfo.contentLength = this.contentLength;
    }
    ActivationManager active = ActivationManager.getInstance();

    // When no ActivationManager instance exists, no toast is shown and the progress dialog is left
    // open.
    if (active != null) {
      String opuserfolder = downInfo.relativePath;
      // Only status 0 reaches addDownload; every other status just reports why nothing was queued.
      if (downInfo.status == 0) {
        DownloadResult downRes = active.addDownload(downInfo);
        // Each known result code maps to one message; a code not listed here shows nothing.
        // Messages for codes 0 and 1 carry the relative path as detail, while 7 and 8 take their
        // detail from the result.
        int res = downRes.getCode();
        if (res == 0) {
          // 下载任务加入队列
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_join),
              opuserfolder, 3000);
        } else if (1 == res) {
          // 未知错误
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_dealing_unknow),
              opuserfolder, 3000);
        } else if (2 == res) {
          // 队列已满
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_queuefilled), "",
              3000);
        } else if (3 == res) {
          // 正在下载
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_being_down), "", 1000);
        } else if (4 == res) {
          // 储存目录没找到
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_dealing_nofindstore),
              "", 1000);
        } else if (6 == res) {
          // 目录创建错误
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_dealing_mkdir_err),
              "", 1000);
        } else if (5 == res) {
          // 数据库操作错误
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_dealing_sqlerr),
              "", 1000);
        } else if (7 == res) {
          // 存储位置不可写
          AppState.showDelayedToast(
              listener.activity,
              listener.handler,
              listener.activity.getString(R.string.bookdown_disk_not_write),
              downRes.getDetail(), 1000);
        } else if (8 == res) {
          // 自定义提示信息
          AppState.showDelayedToast(listener.activity, listener.handler, downRes.getMessage(),
              downRes.getDetail(), 3000);
        }
      } else if (1 == downInfo.status) {
        // Status 1 is set only by fetchDownloadInfo when the connection yields no input stream.
        AppState.showDelayedToast(listener.activity, listener.handler,
            listener.activity.getString(R.string.bookdown_dealing_outtime), "",
            1000);
      } else if (3 == downInfo.status) {
        // 存储卡不存在
        AppState.showDelayedToast(listener.activity, listener.handler,
            listener.activity.getString(R.string.refresh_sdcard_noexist), "",
            1000);
      } else if (4 == downInfo.status) {
        // 文件已经存在
        AppState.showDelayedToast(
            listener.activity,
            listener.handler,
            listener.activity.getString(R.string.bookdown_existinsdcard),
            FileNames.getDisplayName(downInfo.existingPath), 1000);
      } else if (2 == downInfo.status) {
        // 获取xml错误
        AppState.showDelayedToast(
            listener.activity,
            listener.handler,
            listener.activity.getString(R.string.bookdown_dealing_unknow), "",
            1000);
      }
      // Runs for every status, so the dialog is closed whether or not the download was queued.
      if (listener.progressDialog != null) {
        listener.progressDialog.dismiss();
        listener.progressDialog = null;
      }
    }
  }
}
