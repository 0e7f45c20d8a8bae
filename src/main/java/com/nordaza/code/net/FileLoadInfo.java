/*
 * Describes one transfer: either a single file with url, savePath and an upload param, or a queue
 * of FileListModel entries. getFirstFile, removeFistFile and getFileListIsEmpty work that queue
 * from the front. The static helpers download a picture-book zip or a listening-package zip in two
 * steps. First a request returns a JSON reply with data.url, then that url is downloaded and the
 * file unzipped. Outcomes are reported through DownLoadFileInterface, toasts and broadcasts.
 */
package com.nordaza.code.net;

import android.content.Context;
import android.content.Intent;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.ToastUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次下载或上传: 单个文件, 或一组文件依次下载
 */
public class FileLoadInfo {

    /** 资源包下载的回调 */
    public interface DownLoadFileInterface {
        void getUnitSencentdataMsg(String msg);

        /**
         * Called with the context and a message text when there is no network and nothing has been
         * requested.
         */
        void dialogNetStatusDialog(Context context, String netFlag);

        /**
         * Called with the book only after its zip has been unpacked and map.xml has been found.
         */
        void fragmengSendBroadcast(ReadBook book);
    }

    public Context context;
    public String url;
    public String savePath;
    public String fileName;
    /**
     * Only the single-file constructor fills this, with the key "file". For the list constructor
     * it stays empty.
     */
    public Map<String, Object> params = new HashMap<String, Object>();
    public boolean isShowBar = true;
    /**
     * Becomes true only through the list constructor, which is how a transfer of several files is
     * told apart from a single one.
     */
    public boolean isFileList = false;
    public RequestInfo.NetRequestCallback netRequestCallback;
    /**
     * A queue consumed from the front. getFirstFile reads the head, and removeFistFile drops it
     * once that file is done.
     */
    private List<FileListModel> fileList = new ArrayList<FileListModel>();

    /** One file: downloaded from url to filePath, or uploaded from filePath to url. */
    public FileLoadInfo(Context context, String url, String filePath, String fileName,
                        RequestInfo.NetRequestCallback netRequestCallback) {
        this.context = context;
        this.url = url;
        this.savePath = filePath;
        this.fileName = fileName;
        this.netRequestCallback = netRequestCallback;
        // new File only wraps the path and does not check the disk, so the file need not exist
        // yet.
        params.put("file", new File(filePath));
    }

    public FileLoadInfo(Context context, List<FileListModel> files, RequestInfo.NetRequestCallback netRequestCallback) {
        this.context = context;
        // addAll copies the entries, so later changes to the caller's list do not alter this
        // queue.
        this.fileList.addAll(files);
        this.netRequestCallback = netRequestCallback;
        this.isFileList = true;
    }

    public FileListModel getFirstFile() {
        // Returns null once the queue is empty.
        return fileList.isEmpty() ? null : fileList.get(0);
    }

    public void removeFistFile() {
        if (!fileList.isEmpty()) {
            fileList.remove(0);
        }
    }

    /** True while files remain: the list download goes on as long as this holds. */
    public boolean getFileListIsEmpty() {
        return !fileList.isEmpty();
    }

    /** A list finished after its dialog was cancelled: its files are already in place. */
    public static void downLoadFileListFinish() {
    }

    /** A file finished after its dialog was cancelled: a package is still unpacked next to itself. */
    public static void downLoadFileFinishBack(String savePath) {
        // For "/a/b/book.zip" the contents go into "/a/b/book". Null paths and paths that are not
        // .zip are left alone.
        if (savePath != null && savePath.endsWith(".zip")) {
            FileUtils.unZip(savePath, savePath.substring(0, savePath.length() - 4));
        }
    }

    /**
     * A picture book: read/bookdownload names its zip, which is downloaded with the percent dialog
     * and unpacked into the book's folder (the one with map.xml); then cb (may be null) is told and
     * DOWNBOOK_SELF_FRAGMENT_MSG_KEY is sent with the book.
     */
    public static void downLoadUtilZipRead(final Context context, final DownLoadFileInterface cb, String unitId,
                                           String bookId, final String bookName, final ReadBook book) {
        // When offline, cb is told if present and no request is made.
        if (!BaseActivity.isNetworkAvailable(context)) {
            if (cb != null) {
                cb.dialogNetStatusDialog(context, "没有网络哦,\n快把网络打开吧!");
            }
            return;
        }
        final String dir = KutingshuoLibrary.getInstance().getUnZipPath() + ReadActivity.getBookDir(bookId, unitId);
        // Drops dir's last character and adds ".zip", so a dir of "/x/book7/" gives "/x/book7.zip"
        // beside the folder. The check for dir + "map.xml" likewise relies on dir ending with a
        // separator.
        final String zip = dir.substring(0, dir.length() - 1) + ".zip";
        NetLoading.getInstance().getZipDownloadUrlRead(context, Token.getInstance().userMsgModel.id, bookId, null,
                new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int status, String result, boolean flag) {
                        JSONObject reply;
                        // An unparseable reply only shows a failure toast, and no broadcast is
                        // sent.
                        try {
                            reply = new JSONObject(result);
                        } catch (Exception ex) {
                            ToastUtil.toast(bookName + "下载失败");
                            return;
                        }
                        // A reply whose code is not SUCCESS_CODE, or that has no data object,
                        // shows the server's msg.
                        if (reply.optInt("code") != BaseModel.SUCCESS_CODE || reply.optJSONObject("data") == null) {
                            ToastUtil.toast(reply.optString("msg"));
                            return;
                        }
                        NetLoading.getInstance().downLoadFile(context, reply.optJSONObject("data").optString("url"), zip,
                                new RequestInfo.NetRequestCallback() {
                                    @Override
                                    public void requestSuccess(Exception e, int status, String result, boolean flag) {
                                        // The checks short-circuit: unzipping happens only after
                                        // status 200, and map.xml is checked only after a
                                        // successful unzip. The zip is deleted only when all three
                                        // pass, and it stays in place on failure.
                                        if (status == 200 && FileUtils.unZip(zip, dir) && new File(dir + "map.xml").exists()) {
                                            new File(zip).delete();
                                            if (cb != null) {
                                                cb.fragmengSendBroadcast(book);
                                            }
                                            // Sent whether or not cb is null, so listeners of the
                                            // broadcast learn of the book even without a callback.
                                            context.sendBroadcast(new Intent(AppConstants.DOWNBOOK_SELF_FRAGMENT_MSG_KEY)
                                                    .putExtra("book", book));
                                        } else {
                                            ToastUtil.toast(bookName + "下载失败");
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * A listening package: listen/mp3url names its zip, which is downloaded with the percent dialog to
     * getFileRootPath()+"appid_<appId>_bookid_<bookId>.zip" and unpacked next to itself; then ACTION_MUSIC_KEY
     * is sent with the zip path, or ACTION_MUSIC_DOWNLOAD_FAIL_KEY when it failed.
     */
    public static void downLoadUtilZipMusic(final Context context, final DownLoadFileInterface cb, String appId,
                                            String bookId) {
        if (!BaseActivity.isNetworkAvailable(context)) {
            // Here cb is used without a null check, so callers must pass a non-null cb.
            cb.dialogNetStatusDialog(context, "没有网络哦,\n快把网络打开吧!");
            return;
        }
        final String zip = KutingshuoLibrary.getInstance().getFileRootPath() + "appid_" + appId + "_bookid_" + bookId + ".zip";
        NetLoading.getInstance().getZipDownloadUrlMusic(context, null, bookId, null, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int status, String result, boolean flag) {
                JSONObject data = null;
                try {
                    JSONObject reply = new JSONObject(result);
                    // A parse failure, a non-success code or a missing data object all leave data
                    // null, and the failure path follows.
                    if (reply.optInt("code") == BaseModel.SUCCESS_CODE) {
                        data = reply.optJSONObject("data");
                    }
                } catch (Exception ex) {
                    // no answer: data stays null
                }
                if (data == null) {
                    musicDownloadFailed(context);
                    return;
                }
                NetLoading.getInstance().downLoadFile(context, data.optString("url"), zip, new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception e, int status, String result, boolean flag) {
                        // Unpacks into the same path without ".zip". The broadcast carries the zip
                        // path rather than the folder, and the zip is not deleted.
                        if (status == 200 && FileUtils.unZip(zip, zip.substring(0, zip.length() - 4))) {
                            context.sendBroadcast(new Intent(AppConstants.ACTION_MUSIC_KEY).putExtra(AppConstants.FILE_PATH_KEY, zip));
                        } else {
                            musicDownloadFailed(context);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every failure of the listening download both shows the toast and sends
     * ACTION_MUSIC_DOWNLOAD_FAIL_KEY, so listeners can leave their waiting state.
     */
    private static void musicDownloadFailed(Context context) {
        ToastUtil.toast("听力资源下载失败");
        context.sendBroadcast(new Intent(AppConstants.ACTION_MUSIC_DOWNLOAD_FAIL_KEY));
    }
}
