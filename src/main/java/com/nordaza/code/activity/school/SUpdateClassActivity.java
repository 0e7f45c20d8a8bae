/*
 * Shows the student's school and class from the StudentMsg passed as extra "msg"; for example,
 * year 2015 and name 3 read "2015级3班". The change button hands off to the join flow.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.ktslib.R;

/**
 * 我的班级: 显示学校和班级 (extra "msg"), 可更换班级
 */
public class SUpdateClassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.supdate_class_activity);
        // The extra must be present with data and classinfo filled in, or the lines below fail.
        StudentMsg msg = (StudentMsg) getIntent().getSerializableExtra("msg");
        ((TextView) findViewById(R.id.supdate_class_school)).setText(msg.data.schoolName);
        ((TextView) findViewById(R.id.supdate_class_name)).setText(msg.data.classinfo.year + "级" + msg.data.classinfo.name + "班");
        findViewById(R.id.supdate_class_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page finishes, so going back from the join page skips the class it showed.
                startActivity(new Intent(SUpdateClassActivity.this, SJoinClassActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleText("我的班级");
    }
}
