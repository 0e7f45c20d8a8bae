/*
 * Abstract ViewPager page that waits to load until the page is shown. setUserVisibleHint records
 * visibility in userVisible and calls onUserVisible, which calls the subclass's loadData, or calls
 * onUserHidden. The host read activity and a callback are kept in fields, set by the two-argument
 * constructor or by the setters.
 */
package com.nordaza.code.activity.newread.widget;

import android.support.v4.app.Fragment;

import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.newread.base.LibraryNewReadFragmentActivity;

/**
 * 懒加载
 * 
 */
public abstract class BaseNewReadFragment extends Fragment {

	protected boolean							userVisible;		// 是否对用户可见
	protected LibraryNewReadFragmentActivity.ReadFragmentCallback	callback	= null;	// 回调接口
	protected BaseNewReadActivity				readActivity	= null;

	public BaseNewReadFragment(BaseNewReadActivity readActivity, LibraryNewReadFragmentActivity.ReadFragmentCallback callback) {
		this.readActivity = readActivity;
		this.callback = callback;
	}

	/**
	 * Leaves readActivity and callback null until setReadActivity and setCallback supply them.
	 */
	public BaseNewReadFragment() {
	}

	// 懒加载
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back from the superclass. onUserVisible runs on every true call, so
		// loadData runs again each time the page is shown.
		if (getUserVisibleHint()) {
			userVisible = true;
			onUserVisible();
		} else {
			userVisible = false;
			onUserHidden();
		}
	}

	/**
	 * A subclass that overrides this must call super or loadData itself, or the page never loads.
	 */
	protected void onUserVisible() {
		loadData();
	}

	protected void onUserHidden() {
	}

	protected abstract void loadData();

	public LibraryNewReadFragmentActivity.ReadFragmentCallback getCallback() {
		return callback;
	}

	public void setCallback(LibraryNewReadFragmentActivity.ReadFragmentCallback callback) {
		this.callback = callback;
	}

	public BaseNewReadActivity getReadActivity() {
		return readActivity;
	}

	public void setReadActivity(BaseNewReadActivity readActivity) {
		this.readActivity = readActivity;
	}
}
