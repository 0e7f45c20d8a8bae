/*
 * A ListView that measures to the full height of all its rows, so it can sit inside a ScrollView.
 */
package com.nordaza.code.activity.report.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部内容的 ListView, 可放在 ScrollView 里
 */
public class RListview extends ListView {

	public RListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so the largest size is shifted right
		// by two.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
