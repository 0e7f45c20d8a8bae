/*
 * Base activity for the reading screens. It answers pay-dialog callbacks in two ways: it opens a
 * link, or it hands payment data to WxApiHelper. In onCreate it builds the download callback that
 * the shelf and store fragments pass to the unit downloader. A link goes to the share-scheme
 * handler, to the in-app web screen, or to an external viewer, depending on its text and the state
 * flag.
 */
package com.nordaza.code.activity.read;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordaza.code.activity.pay.PayDialogManager.PayOptionListener;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LibraryBaseFragmentActivity;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.service.SchemeHandler;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.homework.wxapi.WxApiHelper;

public abstract class BaseReadActivity extends LibraryBaseFragmentActivity
    implements PayOptionListener {
  /**
   * activity发送消息标识
   */
  public static final String READ_ACTIVITY_MSG = "ReadActivityMsg";
  /**
   * 下载文件接口回调监听
   */
  public FileLoadInfo.DownLoadFileInterface downLoadCallback = null;

  @Override
  public void onPayOption(int state, boolean flag, String title, String url, String photo) {
    // The state argument picks in-app or external opening.
    openLink(state, flag, title, url, photo);
  }

  @Override
  public void onPaySequence(PayEntity payEntity) {
    // payEntity.data is passed on as is, with this activity as both context and caller.
    WxApiHelper.getInstance(this).pay(this, payEntity.data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the network-status callback does work here. It shows the shared no-network dialog with
    // the flag text the downloader supplies.
    downLoadCallback = new FileLoadInfo.DownLoadFileInterface() {

      @Override
      public void getUnitSencentdataMsg(String messageFlag) {

      }

      @Override
      public void dialogNetStatusDialog(Context context, String netFlag) {
        BaseActivity.showNetStatusDialog(context, netFlag);
      }

      @Override
      public void fragmengSendBroadcast(ReadBook bookInfo) {
      }
    };
  }

  /**
   * 分享链接处理
   */
  protected SchemeHandler shareHandler = new SchemeHandler();

  /**
   * An empty address returns without opening anything.
   */
  public void openLink(int mIsSelf, boolean share, String title, String url, String webImg) {
    if (CheckUtil.isEmpty(url)) {
      return;
    }
    // Only URLs that contain the share scheme are offered to shareHandler. If handleScheme returns
    // false, the URL falls through and is opened like any other link.
    if ((url.indexOf("sharekutingshuo://") >= 0) && (shareHandler.handleScheme(this, url))) {
      // 分享链接已处理
    } else {
      // mIsSelf 0 opens WebActivity with title, share flag, URL and image as extras. Any other
      // value, such as 1, sends an ACTION_VIEW intent so the system picks an app for the URL.
      if (0 == mIsSelf) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("web_share", share);
        intent.putExtra("web_url", url);
        intent.putExtra("web_img", webImg);
        startActivity(intent);
      } else {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    }
  }
}
