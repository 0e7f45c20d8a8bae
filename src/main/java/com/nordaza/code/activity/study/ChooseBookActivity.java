/*
 * Lists the books for the current app id and sends the picked book's id to the server. On success
 * it saves the returned book and starts loading its units. books holds the parsed entries in the
 * adapter's order, so a click position gives the id to send. After a successful pick the page
 * finishes, first opening CActivityGroup when extra CHOOSE_HOMEWORKBOOK is true; any failure shows
 * a tip and the page stays open.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择课本: 列出所选作业教材那一版的课本 (book/booklistget), 选中后发 book/bookmodify, 保存课本并取单元列表;
 * 从选作业教材来 ("CHOOSE_HOMEWORKBOOK") 时进入主页面
 */
public class ChooseBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView = null;
    private ArrayAdapter<String> adapter = null;
    /**
     * Parallel to the adapter rows; filled once by loadBooks.
     */
    private List<NetBookModel> books = new ArrayList<NetBookModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.choose_book_activity);
        setTitleText("选择课本");
        // The left title-bar view stays only when the caller sets SHOW_LEFT_BUTTON_KEY.
        if (!getIntent().getBooleanExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false)) {
            findViewById(R.id.title_bar_left).setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.choose_book_list);
        adapter = new ArrayAdapter<String>(this, R.layout.choose_book_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Only newly created rows are scaled; recycled ones come back already scaled.
                if (convertView == null) {
                    RelayoutViewTool.relayoutViewWithScale(view, Library.scale);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadBooks();
    }

    private void loadBooks() {
        NetLoading.getInstance().studyBookList(this, HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                NetBookModel model = ModelParser.parseModel(result, NetBookModel.class);
                // A non-200 status, a bad body, a failed code check or an empty list shows a tip
                // and leaves the list empty.
                if (code != 200 || CheckUtil.isEmpty(model) || !model.CheckCode() || CheckUtil.isEmpty(model.data)) {
                    showTip(ChooseBookActivity.this, "服务器连接失败,请稍后再试!", listView);
                    return;
                }
                // Books and names are added in the same order, which keeps positions matched.
                books.addAll(model.data);
                for (NetBookModel book : model.data) {
                    adapter.add(book.getName());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the tapped book's id under the same app id that was used for the list.
        NetLoading.getInstance().studyChooseBook(this, HomeWorkBookModel.getAppId(), books.get(position).getId(), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                // 返回所选课本 (含是否已购买)
                NetBookModel.SNetBookModel model = ModelParser.parseModel(result, NetBookModel.SNetBookModel.class);
                // On failure nothing is saved and the page stays open for another pick.
                if (code != 200 || CheckUtil.isEmpty(model) || !model.CheckCode() || CheckUtil.isEmpty(model.data)) {
                    showTip(ChooseBookActivity.this, "选择课本失败,请稍后再试!", listView);
                    return;
                }
                // The book is saved before its unit list is requested with the same id.
                NetBookModel.saveChooseBookMsg(model.data);
                NetBookModel.getUnitList(model.data.getId());
                // Only the homework-book path opens the main group; otherwise the page just closes
                // back to its caller.
                if (getIntent().getBooleanExtra("CHOOSE_HOMEWORKBOOK", false)) {
                    startActivity(new Intent(ChooseBookActivity.this, CActivityGroup.class));
                }
                finish();
            }
        });
    }
}
