/*
 * Lists the homework textbooks from the server, reports the one the user picks, stores it locally
 * and then hands off to a Navigator. loadBooks appends to the books list and to the adapter's
 * names in the same order, so a row position indexes straight into books. The static navigator
 * must be set with setNavigator before a book is chosen, because onItemClick calls it once the
 * choice succeeds. The back button is hidden unless the intent carries SHOW_LEFT_BUTTON_KEY as
 * true.
 */
package com.nordaza.code.activity.homework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择作业教材: 列出 task/curlist, 选中后发 task/curselect 并保存, 再由 Navigator 进入主页面,
 * 还没有课本时进入选择课本
 */
public class ChooseHomeWorkBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** 选好作业教材后的去向, 由启动页设置 */
    public interface Navigator {
        void openMain(Activity context);

        void openChooseBook(Activity context);
    }

    /**
     * Static, so it is shared by every instance and stays set after this screen is finished.
     */
    private static Navigator navigator = null;

    private ListView listView = null;
    private ArrayAdapter<String> adapter = null;
    private List<HomeWorkBookModel> books = new ArrayList<HomeWorkBookModel>();

    public static void setNavigator(Navigator nav) {
        navigator = nav;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.choose_book_activity);
        setTitleText("选择作业教材");
        if (!getIntent().getBooleanExtra(AppConstants.SHOW_LEFT_BUTTON_KEY, false)) {
            findViewById(R.id.title_bar_left).setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.choose_book_list);
        adapter = new ArrayAdapter<String>(this, R.layout.choose_book_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Only newly inflated rows are rescaled. A recycled convertView already went
                // through this once, so each row view is scaled a single time.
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
        NetLoading.getInstance().HomeWorkBookList(this, true, Token.getInstance().userMsgModel.id, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                HomeWorkBookModel model = ModelParser.parseModel(result, HomeWorkBookModel.class);
                // A non-200 code, an unparsable body, a failed check code or an empty list all
                // show the same connection tip and leave the list unchanged.
                if (code != 200 || CheckUtil.isEmpty(model) || !model.CheckCode() || CheckUtil.isEmpty(model.data)) {
                    showTip(ChooseHomeWorkBookActivity.this, "服务器连接失败,请稍后再试!", listView);
                    return;
                }
                // books and the adapter grow in step, one entry per model, so row n on screen is
                // books.get(n).
                books.addAll(model.data);
                for (HomeWorkBookModel book : model.data) {
                    adapter.add(book.name);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped book is captured final so that the reply handler saves the same book the user
        // chose.
        final HomeWorkBookModel book = books.get(position);
        NetLoading.getInstance().HomeWorkChooseBook(this, book.id, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                BaseModel model = ModelParser.parseModel(result, BaseModel.class);
                if (code != 200 || CheckUtil.isEmpty(model) || !model.CheckCode()) {
                    showTip(ChooseHomeWorkBookActivity.this, "选择教材失败,请稍后再试!", listView);
                    return;
                }
                // The choice is saved only after the server accepts it. On failure the tip shows,
                // nothing is stored and the screen stays open.
                HomeWorkBookModel.saveChooseBookMsg(book);
                // 与启动页相同: 已选课本 (id 大于 1) 才进入主页面
                if (NetBookModel.getBookId() > 1) {
                    navigator.openMain(ChooseHomeWorkBookActivity.this);
                } else {
                    navigator.openChooseBook(ChooseHomeWorkBookActivity.this);
                }
                // Whichever screen was opened, this one leaves the back stack.
                finish();
            }
        });
    }
}
