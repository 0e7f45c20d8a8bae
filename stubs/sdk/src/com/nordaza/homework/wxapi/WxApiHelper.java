// Stand-in for the WeChat OpenSDK pay helper (com.nordaza.homework.wxapi.WxApiHelper), which can't be had:
// billing, so it never sends a pay request and never completes a payment; every order stays unpaid.
package com.nordaza.homework.wxapi;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.nordaza.code.model.PayEntity;

public class WxApiHelper {
    private static WxApiHelper instance = null;

    public static synchronized WxApiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxApiHelper();
        }
        return instance;
    }

    /** Tells the user that WeChat pay is not available here; nothing is paid. */
    public void startPay(Context context, PayEntity.PayData data) {
        Toast.makeText(context, "微信支付不可用", Toast.LENGTH_SHORT).show();
    }

    public void pay(Activity activity, PayEntity.PayData data) {
        startPay(activity, data);
    }
}
