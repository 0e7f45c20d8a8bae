/*
 * FragmentActivity base that runs the shared BaseActivity setup, scales every inflated layout by
 * Library.scale, and wires the title bar's back button when the layout has one.
 */
package com.nordaza.code.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

/**
 * FragmentActivity 页面基类: 布局缩放, 布局里有通用标题栏时设标题和返回
 */
public abstract class LibraryBaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.initActivity(this);
    }

    /** Scales the layout; a title_bar_left in it goes back. */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated here rather than by the superclass so the layout can be scaled before it is
        // attached.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        RelayoutViewTool.relayoutViewWithScale(view, Library.scale);
        super.setContentView(view);
        // Looked up after super.setContentView, since findViewById only sees attached views.
        View back = findViewById(R.id.title_bar_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Only for layouts that contain title_bar_title; otherwise the view to cast is null.
     */
    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.title_bar_title)).setText(title);
    }
}
