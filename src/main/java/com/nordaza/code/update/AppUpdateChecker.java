package com.nordaza.code.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.AutoUpdateEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.service.apkautoupdate.ApkDownloader;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.widget.CommonDialog;

/**
 * Checks the server for a newer build of the app and offers to download it. checkUpdate reads the
 * installed version name, requests the update list through NetLoading and scans the returned
 * entries. The first entry with source "0" and status "0" or "1" decides the outcome: if its
 * version_id equals "v" plus the installed version nothing happens, otherwise an update dialog is
 * shown. The dialog's confirm button passes that entry's path to ApkDownloader. The single
 * instance keeps the installed version and the download path in fields between the request and the
 * dialog callback.
 */
public class AppUpdateChecker {

	/**
	 * Created lazily by getInstance on the first call and then reused.
	 */
	private static AppUpdateChecker instance = null;
	private String appVersion = "";
	private String updateUrl = "";

	public static AppUpdateChecker getInstance() {
		if (instance == null) {
			instance = new AppUpdateChecker();
		}
		return instance;
	}

	/**
	 * 更新
	 */
	public void checkUpdate(final Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, the value from the previous call is kept, starting as
			// an empty string.
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Nothing is requested when offline, so no dialog appears and no error is shown.
		if (BaseActivity.isNetworkConnected(context)) {
			NetLoading.getInstance().getAutoUpdate(context, new RequestInfo.NetRequestCallback() {

                        @Override
                        public void requestSuccess(Exception error, int resultCode, String json, boolean freshData) {

                            if (resultCode == 200) {
                                AutoUpdateEntity autoUpdateEntity = ModelParser.parseModel(json, AutoUpdateEntity.class);
                                if (CheckUtil.isEmpty(autoUpdateEntity) || !autoUpdateEntity.CheckCode()) {
                                    return;
                                }

                                if (CheckUtil.isEmpty(autoUpdateEntity.getData())) {
                                    return;
                                }

                                if (CheckUtil.isEmpty(autoUpdateEntity.getData().getVersion())) {
                                    return;
                                }

                                // Entries are scanned in server order, and only the first one
                                // passing both filters is acted on; the loop ends at the return or
                                // at the break below.
                                for (int i = 0; i < autoUpdateEntity.getData().getVersion().size(); i++) {
                                    AutoUpdateEntity entity = autoUpdateEntity.getData().getVersion().get(i);
                                    if (entity.getSource().compareTo("0") != 0) {
                                        continue;
                                    }
                                    if (entity.getStatus().compareTo("0") != 0 && entity.getStatus().compareTo("1") != 0) {
                                        continue;
                                    }

                                    // Stored in the field so the dialog's confirm callback can
                                    // read it later; a later check overwrites it.
                                    updateUrl = entity.getPath();

                                    // Installed version 2.1.0 matches an entry whose version_id is
                                    // "v2.1.0", so no dialog is shown.
                                    if (entity.getVersion_id().compareTo("v" + appVersion) == 0) {
                                        return;
                                    }

                                    CommonDialog.getInstance().showUpdateDialog(context, entity, new CommonDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // An entry with an empty path shows the dialog but
                                            // confirming it downloads nothing.
                                            if (!CheckUtil.isEmpty(updateUrl)) {
                                                ApkDownloader.download(context, updateUrl);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                    break;
                                }

                            }
                        }
                    }
			);
		}
	}
}
