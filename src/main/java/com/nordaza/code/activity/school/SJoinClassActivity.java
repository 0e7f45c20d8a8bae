/*
 * Walks the user down four levels of picks held in chosen, whose size decides each step. The first
 * list comes from the server and the next two from each pick's own children. Picking the third
 * level saves the region to the server and loads that area's schools. Picking a school swaps the
 * list for a year-and-class form, and the school at index 3 gives the id for the join request.
 * showJoinResult is also used by ConfirmClassActivity.
 */
package com.nordaza.code.activity.school;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.entity.AreaEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入班级: 依次选省、市、县 (保存地区) 和学校, 再填入学年份和班级加入 (待老师认证)
 */
public class SJoinClassActivity extends BaseActivity {
    private ListView listView = null;
    private TextView pathView = null;
    private View formLayout = null;
    private EditText yearEdit = null;
    private EditText classNoEdit = null;
    private ArrayAdapter<String> adapter = null;
    /**
     * Entities behind the list rows, kept in the same order, so a click position indexes straight
     * into this list.
     */
    private List<AreaEntity> items = new ArrayList<AreaEntity>();
    /** 已选的省、市、县、学校 */
    private List<AreaEntity> chosen = new ArrayList<AreaEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.sjoin_class_activity);
        pathView = (TextView) findViewById(R.id.sjoin_class_path);
        formLayout = findViewById(R.id.sjoin_class_form);
        yearEdit = (EditText) findViewById(R.id.sjoin_class_year);
        classNoEdit = (EditText) findViewById(R.id.sjoin_class_no);
        listView = (ListView) findViewById(R.id.sjoin_class_list);
        adapter = new ArrayAdapter<String>(this, R.layout.sjoin_class_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(items.get(position));
            }
        });
        findViewById(R.id.sjoin_class_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinClass();
            }
        });
        // Loads the top level of areas; a failed load only shows a toast and leaves the list
        // empty.
        NetLoading.getInstance().getCityName(this, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int statusCode, String content, boolean isCache) {
                showItems(statusCode, content);
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleText("加入班级");
    }

    /**
     * A non-200 status, a body that can't be parsed or a failed code check shows a toast and keeps
     * the current rows.
     */
    private void showItems(int statusCode, String content) {
        AreaEntity result = ModelParser.parseModel(content, AreaEntity.class);
        if (statusCode == 200 && !CheckUtil.isEmpty(result) && result.CheckCode()) {
            showItems(result.data);
        } else {
            ToastUtil.toast("加载失败, 请稍后重试");
        }
    }

    private void showItems(List<AreaEntity> list) {
        // Replaces the backing list and rebuilds the adapter from its names, which keeps positions
        // aligned for choose.
        items = list;
        adapter.clear();
        for (AreaEntity item : list) {
            adapter.add(item.name);
        }
    }

    /** 选了省、市后列出下一级; 选了县后保存地区并列出学校; 选了学校后填班级 */
    private void choose(AreaEntity item) {
        // Every click appends, and the path label is rebuilt from all picks; for example, three
        // picks show their three names joined by spaces.
        chosen.add(item);
        String path = "";
        for (AreaEntity area : chosen) {
            path += area.name + " ";
        }
        pathView.setText(path.trim());
        // At sizes 1 and 2 the next level comes from the pick's own children, with no request.
        if (chosen.size() < 3) {
            showItems(item.children);
        } else if (chosen.size() == 3) {
            // At size 3 the region is saved with the ids of the first two picks and of this pick;
            // the reply is ignored.
            NetLoading.getInstance().updateProvinceCityCounty(this, "", chosen.get(0).id, chosen.get(1).id, item.id,
                    new RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception error, int statusCode, String content, boolean isCache) {
                        }
                    });
            // The schools for this pick replace the list when the reply arrives.
            NetLoading.getInstance().getSchoolName(this, item.id, "1", new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception error, int statusCode, String content, boolean isCache) {
                    showItems(statusCode, content);
                }
            });
        } else {
            // At size 4 a school is chosen, so the list is hidden and the form is shown, and no
            // further picks can be made from it.
            listView.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
        }
    }

    private void joinClass() {
        String year = yearEdit.getText().toString().trim();
        String classNo = classNoEdit.getText().toString().trim();
        // Both fields are trimmed, and both must be filled before any request is sent.
        if (CheckUtil.isEmpty(year) || CheckUtil.isEmpty(classNo)) {
            ToastUtil.toast("请填写入学年份和班级");
            return;
        }
        // chosen.get(3) is the school, which exists only after four picks.
        NetLoading.getInstance().joinClassNoClass(this, "", classNo, year, chosen.get(3).id, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int statusCode, String content, boolean isCache) {
                showJoinResult(SJoinClassActivity.this, statusCode, content, "加入班级成功");
            }
        });
    }

    /** 加入或认证班级的结果: 成功则提示并关闭页面, 否则提示服务器的原因 */
    static void showJoinResult(BaseActivity activity, int statusCode, String content, String okText) {
        // A non-200 status ends here silently, with no toast.
        if (statusCode != 200) {
            return;
        }
        BaseModel result = ModelParser.parseModel(content, BaseModel.class);
        if (!CheckUtil.isEmpty(result) && result.CheckCode()) {
            ToastUtil.toast(okText);
            activity.finish();
        } else if (!CheckUtil.isEmpty(result)) {
            // A reply that parses but is rejected shows the server's message; a body that can't be
            // parsed shows nothing.
            ToastUtil.toast(result.msg);
        }
    }
}
