/*
 * Shows a short toast using the library instance as context, so no activity is needed.
 */
package com.nordaza.code.util;

import android.widget.Toast;

import com.nordaza.code.base.KutingshuoLibrary;

/**
 * Toast 提示
 */
public class ToastUtil {

    public static void toast(String msg) {
        Toast.makeText(KutingshuoLibrary.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
