/*
 * setLayout forwards to setContentView; onSplashFinished is an empty hook for subclasses to
 * override.
 */
package com.nordaza.code.base;

/**
 * 带标题栏的页面
 */
public abstract class TitleBarActivity extends BaseActivity {

    protected void setLayout(int layoutResId) {
        setContentView(layoutResId);
    }

    /** 开屏结束 */
    protected void onSplashFinished() {
    }
}
