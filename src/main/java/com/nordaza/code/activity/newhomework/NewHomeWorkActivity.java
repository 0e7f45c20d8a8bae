/*
 * A homework-list screen used as one page of the main screen. It adds an error-book entry that
 * opens HomeWorkActivity with source 1, adds a title-bar button to the study centre, and leaves
 * Back to the main screen. loadData fires two requests: the homework list, handled by the
 * inherited taskListCallback, and the error list. The total count of small questions in the error
 * list becomes the error-book label, and the entry is hidden when that count is zero.
 */
package com.nordaza.code.activity.newhomework;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.HomeWorkListAcitvity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.ModelParser;
import com.nordaza.ktslib.R;

/**
 * 作业 (主界面第一页): 我的作业和错题本; 点错题本重做错题; 标题栏右边进学习中心
 */
public class NewHomeWorkActivity extends HomeWorkListAcitvity {
    /**
     * Hidden whenever the last error-list reply gave zero questions.
     */
    private TextView errorBookText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorBookText = (TextView) findViewById(R.id.homework_error_book);
        errorBookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewHomeWorkActivity.this, HomeWorkActivity.class);
                // The error book reuses HomeWorkActivity and is told apart only by this extra.
                intent.putExtra(AppConstants.HOMEWORK_SRC_KEY, 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setupTitle() {
        setTitleText("作业");
        // 主界面的一页, 没有返回
        findViewById(R.id.title_bar_left).setVisibility(View.GONE);
        setRightButton("学习中心", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHomeWorkActivity.this, StudyActivity.class));
            }
        });
    }

    /** 主界面的一页: 返回键不在这里处理, 留给主界面 (再按一次退出), 和报告、服务两页一样 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** This user's homework, and how many wrong questions the error book holds. */
    @Override
    protected void loadData() {
        NetLoading.getInstance().getNewHomeWorkList(this, false, taskListCallback());
        NetLoading.getInstance().getErrorHomeWorkList(this, false, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int resultCode, String json, boolean cache) {
                BigQuestion.QuestionList model = ModelParser.parseModel(json, BigQuestion.QuestionList.class);
                // The count stays 0 on any failed check (non-200 status, unparsable JSON, failed
                // code check, missing list), so the entry hides instead of keeping an old number.
                int count = 0;
                if (resultCode == 200 && model != null && model.CheckCode() && model.data != null && model.data.list != null) {
                    for (BigQuestion big : model.data.list) {
                        // Sums the small questions of every big question, for example 3 and 2 give
                        // the label 错题本（5道错题）.
                        count += big.getSmallQuestions().size();
                    }
                }
                errorBookText.setText("错题本（" + count + "道错题）");
                // Runs for cached and fresh replies alike, so the label follows the latest reply
                // to arrive.
                errorBookText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
