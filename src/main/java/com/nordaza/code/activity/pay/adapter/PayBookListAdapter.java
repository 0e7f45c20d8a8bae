/*
 * Backs the purchase screen's list of names, one TextView row per string, reading from the list it
 * was given without copying it.
 */
package com.nordaza.code.activity.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.List;

/**
 * 购买界面的课文列表, 一行一个名称
 */
public class PayBookListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Held by reference, so changes made by the owner appear after notifyDataSetChanged.
	 */
	private List<String> names = null;

	public PayBookListAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Scaling runs only when a row is first inflated, so recycled rows keep their single
			// scaling.
			convertView = View.inflate(context, R.layout.pay_book_list_item, null);
			RelayoutViewTool.relayoutViewWithScale(convertView, Library.scale);
		}
		((TextView) convertView.findViewById(R.id.pay_book_list_item_tv)).setText(names.get(position));
		return convertView;
	}
}
