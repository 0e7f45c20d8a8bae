/*
 * Downloads an APK url into the app's files/apk/ folder through NetLoading, which shows progress.
 * On status 200 it opens the system installer through a FileProvider content uri, and on any other
 * status it shows a toast.
 */
package com.nordaza.code.service.apkautoupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.ToastUtil;

import java.io.File;

/**
 * 下载新版本的安装包到应用的 files/apk/ (带进度框), 下载完打开系统安装
 */
public class ApkDownloader {

    public static void download(final Context context, String url) {
        // The file name is the url's last path segment, so ".../app-2.apk" is saved as
        // files/apk/app-2.apk.
        final File apk = new File(new File(context.getFilesDir(), "apk"), Uri.parse(url).getLastPathSegment());
        NetLoading.getInstance().downLoadFile(context, url, apk.getAbsolutePath(), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                if (code != 200) {
                    ToastUtil.toast("下载失败,请稍后再试!");
                    return;
                }
                // The authority is the package name plus ".fileprovider". It must match a provider
                // declared in the manifest whose paths cover files/apk.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content uri. NEW_TASK is needed
                // because context may not be an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
