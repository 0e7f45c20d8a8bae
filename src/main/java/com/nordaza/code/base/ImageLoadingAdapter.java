/*
 * List adapter base whose final getView creates a row only when no recycled view is given, scales
 * new rows with Library.scale, and binds on every call. Subclasses supply createView and bindView.
 */
package com.nordaza.code.base;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.RelayoutViewTool;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class ImageLoadingAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView();
            RelayoutViewTool.relayoutViewWithScale(convertView,Library.scale);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    public abstract View createView();

    public abstract void bindView(int position, View view, ViewGroup parent);

    /**
     * Appends path directly to the library's base path, so path must carry any needed separator.
     * On any open or decode failure it logs and returns null, and the stream is closed in every
     * case.
     */
    public Drawable loadDrawable(String path) {
        FileInputStream is = null;
        Drawable d = null;
        try {
            is = new FileInputStream(KutingshuoLibrary.getInstance().getBasePath()+path);
            d = Drawable.createFromStream(is, null);
        } catch (IOException e) {
            Log.e("sgdf", "Load splash failed!", e);
        } catch (Exception e) {
            Log.e("sgdf", "Load    failed!", e);
        } finally {
            IOUtils.closeQuietly(is);
        }

        return d;
    }
}
