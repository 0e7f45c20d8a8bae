/*
 * Base for the shelf and store fragments. onCreateView asks the subclass for its content view,
 * scales it by Library.scale, then lets the subclass bind it in initView. On attach the host
 * context is cast to BookOperation, so a host that does not implement it fails with a
 * ClassCastException.
 */
package com.nordaza.code.activity.read.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.util.RelayoutViewTool;

/**
 * 书架、书城页面的基类
 */
public abstract class BaseFragment extends Fragment {
  /** 宿主阅读页面, 由 newInstance 设置 */
  protected static ReadActivity readActivity;
  /**
   * Set in onAttach and null before the fragment is attached.
   */
  protected BookOperation bookOperation;

  public abstract View getContentView();

  public abstract void initView(View v);

  /**
   * Not called here; each subclass decides when to load.
   */
  public abstract void loadData();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    bookOperation = (BookOperation) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getContentView();
    RelayoutViewTool.relayoutViewWithScale(view, Library.scale);
    initView(view);
    return view;
  }
}
