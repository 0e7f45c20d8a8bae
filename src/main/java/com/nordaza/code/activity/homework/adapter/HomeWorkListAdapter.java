/*
 * Shows one row per homework task, with the task's name and a done or not-done label coloured by
 * its isdo flag. setData replaces the backing list and refreshes the list, and getView reuses rows
 * and scales newly inflated ones.
 */
package com.nordaza.code.activity.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.homework.HomeWorkTask;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表: 名称和 已完成/未完成
 */
public class HomeWorkListAdapter extends BaseAdapter {
    private Context context;
    private List<HomeWorkTask> tasks = new ArrayList<HomeWorkTask>();

    public HomeWorkListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HomeWorkTask> tasks) {
        // A null list becomes an empty one, so getCount and getView never dereference null. A
        // non-null list is kept as passed, not copied.
        this.tasks = tasks == null ? new ArrayList<HomeWorkTask>() : tasks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public HomeWorkTask getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.homework_list_item, parent, false);
            // Scaling happens only when a row is inflated, so a recycled row is not scaled again.
            RelayoutViewTool.relayoutViewWithScale(convertView, Library.scale);
        }
        HomeWorkTask task = tasks.get(position);
        // Only isdo == 1 counts as done; any other value, such as 0, shows 未完成 in the wrong
        // colour.
        boolean done = task.getIsdo() == 1;
        ((TextView) convertView.findViewById(R.id.homework_item_name)).setText(task.getName());
        TextView state = (TextView) convertView.findViewById(R.id.homework_item_state);
        state.setText(done ? "已完成" : "未完成");
        state.setTextColor(context.getResources().getColor(done ? R.color.home_work_item_right_bg : R.color.home_work_item_wrong_bg));
        return convertView;
    }
}
