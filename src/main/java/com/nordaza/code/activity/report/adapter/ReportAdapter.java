/*
 * Backs the report list. Each row shows a report's name, time, right/total count and score, and
 * taps and long presses are forwarded by position to ReportItemListener. setData replaces the list
 * by reference and does not refresh the view, so the owner calls notifyDataSetChanged afterwards.
 */
package com.nordaza.code.activity.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 听说报告列表: 一行一次作业, 显示名称、时间、答对题数和得分
 */
public class ReportAdapter extends BaseAdapter {

    public interface ReportItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    private Context context;
    /**
     * Called on every tap and long press without a null check, so the owner must supply one.
     */
    private ReportItemListener listener;
    private List<ReportList> reports = new ArrayList<ReportList>();

    public ReportAdapter(Context context, ReportItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<ReportList> reports) {
        // Stored as given, so a null list would break getCount; callers pass an empty list
        // instead.
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent without attaching gives the row the list's layout
            // params, and scaling runs only once per new row.
            convertView = LayoutInflater.from(context).inflate(R.layout.report_item, parent, false);
            RelayoutViewTool.relayoutViewWithScale(convertView, Library.scale);
        }
        // With right 8, total 10 and score 95, the row reads 答对 8/10 题 and 95分.
        ReportList report = reports.get(position);
        ((TextView) convertView.findViewById(R.id.report_item_name)).setText(report.name);
        ((TextView) convertView.findViewById(R.id.report_item_time)).setText(report.time);
        ((TextView) convertView.findViewById(R.id.report_item_right)).setText("答对 " + report.right + "/" + report.total + " 题");
        ((TextView) convertView.findViewById(R.id.report_item_score)).setText(report.score + "分");
        // Both listeners are set again on every bind so a recycled row reports its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(position);
                // Returning true consumes the long press, so no tap click follows it.
                return true;
            }
        });
        return convertView;
    }
}
