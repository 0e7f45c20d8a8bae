/*
 * Builds and shows the app's dialogs from one shared singleton. Most public methods funnel into
 * the private show, which inflates dialog_common and scales it by Library.scale. It then fills or
 * hides the title, icon, message, optional content and the two buttons, and records the dialog as
 * currentDialog so setPaused can close it. Before anything is built, host swaps an activity
 * embedded in a parent for that parent. createDialog and createProgressDialog skip the common
 * layout and do not set currentDialog.
 */
package com.nordaza.code.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.entity.AutoUpdateEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

/**
 * 应用内所有对话框
 */
public class CommonDialog {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CommonDialog instance = null;
    /**
     * Holds only the latest dialog from show; a new one replaces the reference without closing the
     * previous dialog.
     */
    private Dialog currentDialog = null;

    /**
     * show always passes null as input to clickOk.
     */
    public interface DialogClickListener {
        void clickOk(String input);

        void clickCancel();
    }

    /**
     * Used by showUpdateDialog, which maps the ok button to onConfirm and the cancel button to
     * onCancel.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized CommonDialog getInstance() {
        if (instance == null) {
            instance = new CommonDialog();
        }
        return instance;
    }

    /** A tab child of CActivityGroup shows its dialogs on the group. */
    private static Context host(Context context) {
        // getParent is non-null only for an activity embedded in another one, and only the
        // immediate parent is used.
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            return ((Activity) context).getParent();
        }
        return context;
    }

    /** With true, the dialog on screen is closed (its page is going to the background). */
    public void setPaused(boolean paused) {
        // Only the dialog tracked by show is dismissed; passing false does nothing.
        if (paused && currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    /** A shown dialog holding the given view. */
    public Dialog createDialog(Activity activity, View content, boolean cancelable) {
        Dialog dialog = new Dialog(host(activity));
        // A window feature must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** A shown progress dialog holding the given view. */
    public ProgressDialog createProgressDialog(Context context, View content, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(host(context));
        dialog.setCancelable(cancelable);
        // ProgressDialog installs its own layout when first shown, so the caller's view is set
        // after show to replace it.
        dialog.show();
        dialog.setContentView(content);
        return dialog;
    }

    /**
     * The common dialog: title, icon, message or a custom view, and one or two buttons. An empty
     * cancel text means one button.
     */
    private Dialog show(Context context, boolean cancelable, String title, CharSequence msg, Drawable icon,
                        View content, String ok, String cancel, final DialogClickListener listener) {
        Context ctx = host(context);
        // Showing on a finishing activity fails, so null is returned and currentDialog keeps its
        // old value; showMessageDialog and showLayoutDialog check for this null.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_common, null);
        // Scaling runs on the inflated tree before caller content is added, so a content view
        // passed in is not scaled here.
        RelayoutViewTool.relayoutViewWithScale(view, Library.scale);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_common_title);
        titleTv.setText(title);
        // Empty parts are hidden rather than left blank, so the layout closes up around them.
        titleTv.setVisibility(CheckUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
        ImageView iconIv = (ImageView) view.findViewById(R.id.dialog_common_icon);
        iconIv.setImageDrawable(icon);
        iconIv.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        TextView msgTv = (TextView) view.findViewById(R.id.dialog_common_msg);
        msgTv.setText(msg);
        msgTv.setVisibility(CheckUtil.isEmpty(msg) ? View.GONE : View.VISIBLE);
        // Custom content fills the width of the content frame and takes its own height.
        if (content != null) {
            ((FrameLayout) view.findViewById(R.id.dialog_common_content)).addView(content,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView okBt = (TextView) view.findViewById(R.id.dialog_common_ok);
        okBt.setText(ok);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so a listener that opens another
                // dialog sees this one already gone.
                dialog.dismiss();
                if (listener != null) {
                    listener.clickOk(null);
                }
            }
        });
        TextView cancelBt = (TextView) view.findViewById(R.id.dialog_common_cancel);
        cancelBt.setText(cancel);
        // With no cancel text the button is hidden, giving the one-button form.
        cancelBt.setVisibility(CheckUtil.isEmpty(cancel) ? View.GONE : View.VISIBLE);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.clickCancel();
                }
            }
        });
        dialog.setContentView(view);
        // cancelable controls the back key; cancelling that way calls neither listener method.
        dialog.setCancelable(cancelable);
        dialog.show();
        // Recorded only after a successful show, so setPaused can dismiss it.
        currentDialog = dialog;
        return dialog;
    }

    /** One button. */
    public void showDialog(Activity activity, boolean cancelable, Drawable icon, String title, String msg,
                           String ok, DialogClickListener listener) {
        // A null cancel text hides the second button.
        show(activity, cancelable, title, msg, icon, null, ok, null, listener);
    }

    /** Two buttons. */
    public void showDialog(Activity activity, boolean cancelable, String title, String msg, Drawable icon,
                           String ok, String cancel, DialogClickListener listener) {
        show(activity, cancelable, title, msg, icon, null, ok, cancel, listener);
    }

    /** Two buttons, message first. */
    public void showDialog(Context context, String msg, String title, Drawable icon, String ok, String cancel,
                           DialogClickListener listener) {
        // Always non-cancelable, so only the buttons close it.
        show(context, false, title, msg, icon, null, ok, cancel, listener);
    }

    public void showNoticeDialog(Context context, boolean cancelable, Drawable icon, String title, String msg,
                                 String ok, DialogClickListener listener) {
        // Same one-button dialog as showTipDialog.
        show(context, cancelable, title, msg, icon, null, ok, null, listener);
    }

    public void showTipDialog(Context context, boolean cancelable, Drawable icon, String title, String msg,
                              String ok, DialogClickListener listener) {
        show(context, cancelable, title, msg, icon, null, ok, null, listener);
    }

    public void showConfirmDialog(Activity activity, String title, String msg, Drawable icon, String ok,
                                  String cancel, DialogClickListener listener) {
        // Cancelable, so the back key closes it without calling the listener.
        show(activity, true, title, msg, icon, null, ok, cancel, listener);
    }

    public void showConfirmDialog(Context context, boolean cancelable, String title, String msg, String hint,
                                  String ok, String cancel, DialogClickListener listener) {
        // A non-empty hint goes on its own line under the message; no icon is shown.
        show(context, cancelable, title, CheckUtil.isEmpty(hint) ? msg : msg + "\n" + hint, null, null, ok,
                cancel, listener);
    }

    public void showImageDialog(Activity activity, String title, String msg, Drawable image, String cancel,
                                String ok, DialogClickListener listener) {
        // The texts arrive as cancel then ok and are passed to show as ok then cancel, so each
        // lands on its own button.
        show(activity, true, title, msg, image, null, ok, cancel, listener);
    }

    /** One button under a message, in the given layout (its TextView dialog_msg_text shows msg). */
    public void showMessageDialog(Activity activity, String msg, String ok, int layoutResId, boolean cancelable,
                                  boolean cancelOnTouchOutside) {
        View content = LayoutInflater.from(activity).inflate(layoutResId, null);
        // The layout may lack dialog_msg_text; then the message is not shown.
        TextView msgTv = (TextView) content.findViewById(R.id.dialog_msg_text);
        if (msgTv != null) {
            msgTv.setText(msg);
        }
        // No listener, so the single button only closes the dialog.
        Dialog dialog = show(activity, cancelable, null, null, null, content, ok, null, null);
        if (dialog != null) {
            // Applied after show has created the dialog; null means the activity was finishing.
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    /** A titled dialog showing a layout, with one button. */
    public void showLayoutDialog(Activity activity, String title, int layoutResId, boolean cancelable,
                                 boolean cancelOnTouchOutside) {
        View content = LayoutInflater.from(activity).inflate(layoutResId, null);
        // The single button has a fixed label and, with no listener, only closes the dialog.
        Dialog dialog = show(activity, cancelable, title, null, null, content, "确定", null, null);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    /** The new version's description, with update and later. */
    public void showUpdateDialog(Context context, AutoUpdateEntity entity, final DialogCallback callback) {
        // Non-cancelable so the user must pick a button; callback must be non-null because both
        // buttons call it, and the title ends with the entity's version id.
        show(context, false, "发现新版本 " + entity.getVersion_id(), entity.getContent(), null, null, "立即更新",
                "以后再说", new DialogClickListener() {
                    @Override
                    public void clickOk(String input) {
                        callback.onConfirm();
                    }

                    @Override
                    public void clickCancel() {
                        callback.onCancel();
                    }
                });
    }
}
