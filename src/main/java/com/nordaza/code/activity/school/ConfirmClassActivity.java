/*
 * Confirms the student's class. The code the user types is checked for being blank and then sent
 * to the server as a join request. The reply goes to SJoinClassActivity.showJoinResult, which
 * shows a toast and closes the page on success.
 */
package com.nordaza.code.activity.school;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

/**
 * 认证班级: 已填了入学年份和班级, 用老师给的班级编号加入班级
 */
public class ConfirmClassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.confirm_class_activity);
        final EditText codeEdit = (EditText) findViewById(R.id.confirm_class_code);
        findViewById(R.id.confirm_class_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so one made only of spaces counts as empty and sends no
                // request.
                String code = codeEdit.getText().toString().trim();
                if (CheckUtil.isEmpty(code)) {
                    ToastUtil.toast("请输入班级编号");
                    return;
                }
                NetLoading.getInstance().joinClass(ConfirmClassActivity.this, "", code, new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception error, int statusCode, String content, boolean isCache) {
                        // Result handling is shared with the join page and only the success text
                        // differs; a non-200 status shows nothing at all.
                        SJoinClassActivity.showJoinResult(ConfirmClassActivity.this, statusCode, content, "认证成功");
                    }
                });
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleText("认证班级");
    }
}
