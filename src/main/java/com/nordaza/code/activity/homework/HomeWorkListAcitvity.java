/*
 * Shows the homework tasks of the current book in a ListView, with an empty view and
 * pull-to-refresh. Data loads in onResume and again on each pull, both through loadData.
 * taskListCallback fills the adapter only from a good reply. Tapping a row opens HomeWorkActivity
 * with that task's id.
 */
package com.nordaza.code.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.adapter.HomeWorkListAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.homework.HomeWorkTask;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.ModelParser;
import com.nordaza.ktslib.R;

/**
 * 课本的单元作业列表 (学习中心进入); 点一项做该作业, 下拉刷新
 */
public class HomeWorkListAcitvity extends BaseActivity {
    private SwipeRefreshLayout swipeRefresh = null;
    private HomeWorkListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.homework_list_activity);
        adapter = new HomeWorkListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.homework_listview);
        listView.setEmptyView(findViewById(R.id.homework_list_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the task id is passed, so HOMEWORK_SRC_KEY keeps its default of 0 and
                // HomeWorkActivity opens a normal task, not the error book.
                Intent intent = new Intent(HomeWorkListAcitvity.this, HomeWorkActivity.class);
                intent.putExtra(AppConstants.HOMEWORK_TASK_ID_KEY, adapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.homework_swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    protected void setupTitle() {
        setTitleText("同步练");
    }

    /** Reloaded on every return, so a task just submitted shows as done. */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    protected void loadData() {
        // Each load uses the signed-in user's id from Token.
        NetLoading.getInstance().getBookHomeWorkList(this, false, Token.getInstance().userMsgModel.id, taskListCallback());
    }

    /** Fills the list from a task-list reply. */
    protected RequestInfo.NetRequestCallback taskListCallback() {
        // Protected, so a subclass can pass the same handling to another request.
        return new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int resultCode, String json, boolean cache) {
                // The spinner stops on every reply, good or bad. A failed reply leaves the rows
                // already shown in place.
                swipeRefresh.setRefreshing(false);
                HomeWorkTask.TaskList model = ModelParser.parseModel(json, HomeWorkTask.TaskList.class);
                if (resultCode == 200 && model != null && model.CheckCode()) {
                    adapter.setData(model.data);
                }
            }
        };
    }
}
