// Stand-in for ShareSDK's sign-in platform (QQ, WeChat), which can't be had here: no real sign-in
// happens, so no account is ever stored and authorize() reports that the platform's client is missing.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class Platform {
    /** The action ShareSDK reports for an authorization. */
    public static final int ACTION_AUTHORIZING = 1;
    /** The action ShareSDK reports for a share. */
    public static final int ACTION_SHARE = 9;
    /** The share type of a web page link. */
    public static final int SHARE_WEBPAGE = 4;

    /** What a share sends. */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;

        /** Every share here is sent as text with its link. */
        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** A text share carries no image. */
        public void setImageUrl(String imageUrl) {
        }
    }

    protected final Context context;
    protected final PlatformDb db = new PlatformDb();
    protected PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** True while an authorized account is stored: never, here. */
    public boolean isValid() {
        return false;
    }

    /** Forgets the stored account; none is ever stored here. */
    public void removeAccount() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Reports, from a worker thread as the SDK does, the error of a missing client. */
    public void authorize() {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_AUTHORIZING, clientMissing());
            }
        }).start();
    }

    /** The error this platform gives when its client app is not installed. */
    protected Throwable clientMissing() {
        return new IllegalStateException(getClass().getSimpleName() + " client is not installed");
    }

    /**
     * Shares: with no client to hand it to, the title, text and link go to the system share sheet;
     * the hand-off is reported done from a worker thread, as the SDK reports.
     */
    public void share(ShareParams params) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.title)
                .putExtra(Intent.EXTRA_TEXT, params.text + "\n" + params.url);
        context.startActivity(Intent.createChooser(send, params.title));
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        }).start();
    }
}
