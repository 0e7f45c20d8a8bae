package com.nordaza.code.activity.newread.base;

import com.nordaza.code.base.LibraryBaseFragmentActivity;

/**
 * 新绘本阅读页面的基类
 */
public abstract class LibraryNewReadFragmentActivity extends LibraryBaseFragmentActivity {

	/** 懒加载页面回调阅读页面 */
	public interface ReadFragmentCallback {
	}
}
