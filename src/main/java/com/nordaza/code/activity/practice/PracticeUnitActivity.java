/*
 * Shows the practice units of the chosen book. onCreate sets the layout and requests the unit
 * list; when the reply arrives, the ListView is filled with each unit's name using the platform's
 * one-line row. If the reply fails any check, the list stays empty and no error is shown.
 */
package com.nordaza.code.activity.practice;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日一练的单元列表: 所选课本的专项练习单元 (exercise/unitlist)
 */
public class PracticeUnitActivity extends BaseActivity {
    private ListView unitListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.practice_unit_activity);
        unitListView = (ListView) findViewById(R.id.practice_unit_listview);
        NetLoading.getInstance().getPracticeUnitList(this, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int status, String result, boolean flag) {
                NetUnitModel model = ModelParser.parseModel(result, NetUnitModel.class);
                // All four checks must pass before any row is built.
                if (status == 200 && !CheckUtil.isEmpty(model) && model.CheckCode() && model.data != null) {
                    List<String> names = new ArrayList<String>();
                    // The reply's data is a list of the same NetUnitModel type, and only each
                    // unit's name is shown.
                    for (NetUnitModel unit : model.data) {
                        names.add(unit.name);
                    }
                    // ArrayAdapter displays each string as it is; this platform row is not passed
                    // through RelayoutViewTool like the app's own rows.
                    unitListView.setAdapter(new ArrayAdapter<String>(PracticeUnitActivity.this,
                            android.R.layout.simple_list_item_1, names));
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleText("每日一练");
    }
}
