package com.nordaza.code.activity.newread;

import com.nordaza.code.activity.newread.base.LibraryNewReadFragmentActivity;

/**
 * 绘本阅读页面的基类
 */
public abstract class BaseNewReadActivity extends LibraryNewReadFragmentActivity {
}
