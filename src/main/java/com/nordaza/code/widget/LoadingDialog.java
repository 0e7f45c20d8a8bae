/*
 * Builds a titleless dialog with a spinning progress bar beside a caller-given message, laid out
 * in code with no layout resource.
 */
package com.nordaza.code.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        // Has to come before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(message);
        layout.addView(tv);
        setContentView(layout);
    }
}
