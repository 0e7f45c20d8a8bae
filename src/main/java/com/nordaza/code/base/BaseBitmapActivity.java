/*
 * Draws the activity's window into a bitmap and shares it, with a text, through the system
 * chooser; the page is captured at window size and then scaled, so the picture shows the full
 * page.
 */
package com.nordaza.code.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/**
 * 可以把当前页面截图分享的页面
 */
public abstract class BaseBitmapActivity extends BaseActivity {
    /** 当前单元的目录, 相对于资源目录, 以 "/" 结尾 */
    public static String recordPath = "";

    public void shareContent(String text) {
        View root = getWindow().getDecorView();
        shareContentWithSize(text, root.getWidth(), root.getHeight());
    }

    /** Shares the text with a picture of the page scaled to width x height. */
    public void shareContentWithSize(String text, int width, int height) {
        View root = getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, since the window measures 0 before its first
        // layout.
        Bitmap page = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(page));
        Bitmap picture = Bitmap.createScaledBitmap(page, width, height, true);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        String uri = MediaStore.Images.Media.insertImage(getContentResolver(), picture, getTitle().toString(), text);
        // insertImage returns null when the picture cannot be stored; the share then carries only
        // the text.
        if (uri != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        } else {
            intent.setType("text/plain");
        }
        startActivity(Intent.createChooser(intent, "分享"));
    }
}
