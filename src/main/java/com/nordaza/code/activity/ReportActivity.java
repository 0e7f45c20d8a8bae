/*
 * Shows the user's speaking and listening reports as a list, with an empty-state panel and a
 * pull-to-refresh spinner. Reports load through NetLoading when a broadcast arrives, on pull, on
 * load-more, and on resume whenever the selected book id has changed. The response is parsed into
 * a ReportList whose data entries each carry a nested list, and these are flattened into one list
 * for the adapter. A login type of "2" is treated as a teacher, so pulling does not load and the
 * empty panel shows a teacher message. Back is pressed twice within two seconds to exit the whole
 * process.
 */
package com.nordaza.code.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.report.adapter.ReportAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.CommonDialog;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 听说报告
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, XListView.LoadMoreListener {

    private XListView listView = null;
    private ReportAdapter adapter = null;
    private LinearLayout noReportLayout = null;

    /**
     * Holds the flattened report items last shown; an empty list means the empty panel should be
     * visible.
     */
    private List<ReportList> reports = new ArrayList<ReportList>();
    private ReportList reportData = null;
    private TextView noReportMessage;
    private ImageView noReportImage = null;
    private SwipeRefreshLayout swipeRefresh = null;

    /**
     * Read once in onCreate with "1" as the default; "2" disables loading by pull and on resume.
     */
    private String loginType = "";

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;
    public boolean exitOnBack = true;

    /**
     * Book id used for the last resume-driven load; it starts empty so the first resume with a
     * book id always loads.
     */
    private String lastBookId = "";

    public static final String ACTION_CHANGE_PAGE_REPORT = "action_change_page_report";

    /** 切换到报告页时主界面发来, 刷新报告 */
    private BroadcastReceiver pageReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshReports(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.report_layout);
        loginType = PreferencesUtil.getPreferences("USER_LOGIN_TYPE", "1");
        initViews();
        registerReceiver(pageReportReceiver, new IntentFilter(ACTION_CHANGE_PAGE_REPORT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pageReportReceiver);
    }

    /**
     * 过滤空对象
     */
    private List<ReportList> flattenReports(List<ReportList> dataList) {
        // The outer entries act only as groups: entries whose nested list is empty are skipped and
        // the nested items are appended in order, so [A(x, y), B(empty)] becomes [x, y].
        List<ReportList> newData = new ArrayList<ReportList>();

        for (int i = 0; i < dataList.size(); i++) {
            if (CheckUtil.isEmpty(dataList.get(i).getList())) {
                continue;
            }
            for (ReportList report : dataList.get(i).getList()) {
                newData.add(report);
            }
        }

        return newData;
    }

    private void initViews() {
        noReportMessage = (TextView) findViewById(R.id.report_noscore_msg_tv);
        noReportLayout = (LinearLayout) findViewById(R.id.report_noscore_layout);
        listView = (XListView) findViewById(R.id.report_listview);
        noReportImage = (ImageView) findViewById(R.id.report_noscore_layout_img);
        noReportImage.setImageResource(com.nordaza.homework.R.mipmap.icon_noreport);

        // The list never pages; more data arrives only by a full reload.
        listView.setPullLoadEnable(false);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.report_swiperefersh);
        swipeRefresh.setColorSchemeResources(com.nordaza.homework.R.color.score_blue);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Non-teachers start the spinner and load; for teachers the spinner is stopped at
                // once so it does not stay visible.
                if (CheckUtil.isEmpty(loginType) || loginType.compareTo("2") != 0) {
                    swipeRefresh.setRefreshing(true);
                    refreshReports(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // The empty panel is shown until the first successful load replaces it with the list.
        noReportLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void refreshReports(boolean isUpdate) {

        // When offline, the empty panel is shown and any list is hidden even if reports are
        // already loaded, then a no-network tip appears and the spinner stops.
        if (isNetworkConnected(this)) {
            requestReports(isUpdate);
        } else {
            if (CheckUtil.isEmpty(reports)) {
                noReportLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            noReportLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            CommonDialog.getInstance().showTipDialog(this, true, null, "无网络题型", "没有网络哦,\n请打开网络吧!", "知道了", new CommonDialog.DialogClickListener() {
                @Override
                public void clickOk(String input) {

                }

                @Override
                public void clickCancel() {

                }
            });
            hideRefreshing();
        }

    }

    private void showReports(List<ReportList> newData) {

        // The new data replaces the stored list rather than being appended to it.
        reports = flattenReports(newData);
        // The first call creates the adapter through setupAdapter; later calls reuse it and only
        // swap the data and notify.
        if (!CheckUtil.isEmpty(adapter)) {
            if (!CheckUtil.isEmpty(reports)) {
                listView.setVisibility(View.VISIBLE);
                noReportLayout.setVisibility(View.GONE);
                adapter.setData(reports);
                adapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.GONE);
                noReportLayout.setVisibility(View.VISIBLE);
            }
        } else {
            setupAdapter(reports);
        }
    }

    /**
     * 绑定数据
     */
    public void setupAdapter(List<ReportList> reports) {
        adapter = new ReportAdapter(this, new ReportAdapter.ReportItemListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        // Data is set before the adapter is attached so the list draws the items on its first
        // layout.
        if (!CheckUtil.isEmpty(reports)) {
            listView.setVisibility(View.VISIBLE);
            noReportLayout.setVisibility(View.GONE);
            adapter.setData(reports);
        } else {
            listView.setVisibility(View.GONE);
            noReportLayout.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(adapter);
    }

    /**
     * 隐藏刷新提示
     */
    private void hideRefreshing() {
        // Stopping only a running spinner makes repeated calls harmless, which the request
        // callback relies on.
        if (!CheckUtil.isEmpty(swipeRefresh)) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * 网络请求
     */
    private void requestReports(boolean isUpdate) {
        // The isUpdate flag is passed through unchanged: resume-driven loads send true, broadcast,
        // pull and load-more send false.
        NetLoading.getInstance().getNewReportData(this, isUpdate, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int resultCode, String json, boolean freshData) {
                try {
                    if (resultCode == 200) {
                        reportData = ModelParser.parseModel(json, ReportList.class);
                        // A missing body, a failed code check or empty data all show the empty
                        // panel and leave the stored reports unchanged.
                        if (CheckUtil.isEmpty(reportData) || !reportData.CheckCode() || CheckUtil.isEmpty(reportData.data)) {
                            listView.setVisibility(View.GONE);
                            noReportLayout.setVisibility(View.VISIBLE);
                        } else {
                            showReports(reportData.data);
                        }
                    } else {
                        hideRefreshing();
                    }

                    // Runs on every non-throwing path, so the spinner stops even when the branch
                    // above already stopped it.
                    hideRefreshing();
                } catch (Exception e) {
                    // Parse or display errors are swallowed here; only the spinner is reset.
                    e.printStackTrace();
                    hideRefreshing();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!CheckUtil.isEmpty(loginType)) {
            if (loginType.compareTo("2") == 0) {
                noReportMessage.setText("教师用户暂时没有听说报告哦");
            } else {
                // For a non-teacher a changed book id triggers a load and records the id, so the
                // block below then sees no change and does not load a second time.
                String tempBookId = NetBookModel.getBookId() + "";
                noReportMessage.setText("提交作业才有报告哦");
                if (!CheckUtil.isEmpty(tempBookId) && tempBookId.compareTo(lastBookId) != 0) {
                    lastBookId = tempBookId;
                    refreshReports(true);
                }
            }
        }

        // This block loads on its own only when the login type is empty, since the block above has
        // already handled a changed id for any other non-teacher.
        String tempBookId = NetBookModel.getBookId() + "";
        if ((CheckUtil.isEmpty(loginType) || loginType.compareTo("2") != 0) && !CheckUtil.isEmpty(tempBookId) && tempBookId.compareTo(lastBookId) != 0) {
            lastBookId = tempBookId;
            refreshReports(true);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void setupTitle() {
        setTitleText(getString(R.string.group_report));

    }

    @Override
    public void onLoadMore() {
        refreshReports(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (exitOnBack) {
                // First press stores the time and shows a toast; a press within 2000 ms of it
                // exits. A press at 10000 then one at 11500 exits, while one at 12500 shows the
                // toast again.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.toast(getResources().getString(com.nordaza.homework.R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                } else {

                    this.finish();
                    // Kills the whole process after finishing, not just this screen.
                    System.exit(0);
                }
            } else {
                this.finish();
            }

            // Every first back press is consumed, so the default back handling never runs for it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
