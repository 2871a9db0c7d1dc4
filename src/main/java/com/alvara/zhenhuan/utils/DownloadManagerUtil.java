/*
 * Downloads an APK through the system DownloadManager and shows its progress in a horizontal
 * ProgressDialog on the given Activity. download enqueues the request and shows the dialog. It
 * then starts a Timer that, after one second and every two seconds after that, posts runnable1 to
 * the UI thread. runnable1 reads progress through getBytesAndStatus and closes the dialog when the
 * download ends, fails or pauses. The fields dm, reference, timer and progressDialog are set by
 * download and read by the polling code, so download must run first.
 */
package com.alvara.zhenhuan.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadManagerUtil {
    private Activity mContext;
    /**
     * Id returned by enqueue; the polling code reads it on every tick.
     */
    private long reference;
    private DownloadManager dm;
    private Timer timer;
    private static final String TAG = "DownloadManagerUtil";
    private ProgressDialog progressDialog;

    public DownloadManagerUtil(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * 启动下载
     *
     * @param downloadUrl
     * @param title
     * @param desc
     */
    public long download(String downloadUrl, String title, String desc) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        //只允许在wifi下载
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //下载中和下载完成的通知栏是否显示
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置文件下载目录
        req.setDestinationInExternalFilesDir(mContext,
                Environment.DIRECTORY_DOWNLOADS, title);
        req.setTitle(title);
        req.setDescription(desc);
        //设置文件mime类型
        req.setMimeType("application/vnd.android.package-archive");
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //开始下载
        reference = dm.enqueue(req);
        // Read right after enqueueing, before the transfer has necessarily started; if no row is
        // found, both sizes stay -1.
        int[] bytesAndStatus = getBytesAndStatus(reference);
        int currentSize = bytesAndStatus[0];
        int totalSize = bytesAndStatus[1];
        progressDialog.setMax(totalSize);
        progressDialog.setProgress(currentSize);
        progressDialog.setTitle("版本更新");
        progressDialog.show();
        timer = new Timer();
        // The same timerTask object backs every call, and Timer.schedule rejects a task that was
        // already scheduled, so each instance can start only one download.
        timer.schedule(timerTask, 1000, 2000);
        return reference;
    }

    public int[] getBytesAndStatus(long downloadId) {
        // Returned unchanged when no row matches the id: -1 bytes done, -1 total, status 0.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = dm.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * 清除已下载的内容
     *
     * @param reference
     */
    public void clearCurrentTask(long reference) {
        // Fetches its own DownloadManager, so it works even if download never ran. remove also
        // deletes any partial or complete file. It does not cancel the timer or dismiss the
        // dialog.
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            dm.remove(reference);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Timer callbacks run on a background thread, and the dialog must be changed on the UI
            // thread.
            mContext.runOnUiThread(runnable1);
        }
    };
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            // The screen that shows the dialog is gone: stop polling.
            if (mContext.isDestroyed()) {
                timer.cancel();
                return;
            }
            int[] bytesAndStatus = getBytesAndStatus(reference);
            int currentSize = bytesAndStatus[0];
            int totalSize = bytesAndStatus[1];
            int status = bytesAndStatus[2];
            Log.e(TAG, "run: totalSize.." + totalSize+",currentSize..." + currentSize);
            progressDialog.setMax(totalSize);
            progressDialog.setProgress(currentSize);
            // Done once the known size is reached (it is -1 while still unknown), or when the
            // download failed or waits, e.g. for Wi-Fi.
            if (totalSize > 0 && currentSize > (totalSize-3)
                    || status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED) {
                // && binds tighter than ||, so the size test stands alone; with totalSize 1000, a
                // currentSize of 998 or more ends polling.
                timer.cancel();
                progressDialog.dismiss();
            }
            Log.e(TAG, "run: " + status);
        }
    };
}
