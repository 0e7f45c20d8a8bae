/*
 * Shows the shelf of books the user reads on their own. loadData first fills the list from the
 * local store for slot 0, then asks the server for the list. It merges reading progress from the
 * cached entries into the fresh ones, saves the result back and redraws. Tapping a book opens it
 * if its unit's map.xml already exists under the unzip path; otherwise it starts a download
 * through the hosting activity's callback. The static factories keep the newest instance, and
 * newInstance also sets the readActivity that the download path reads.
 */
package com.nordaza.code.activity.read;

import android.view.View;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayDialogManager;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.bookself.BookSelfAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自读书架
 */
public class BookSelfFragment extends BaseFragment
    implements XListView.LoadMoreListener {
  /**
   * Holds the most recently created fragment; each factory call replaces it.
   */
  public static BookSelfFragment instance;

  public static BookSelfFragment newInstance(ReadActivity activity) {
    readActivity = activity;
    instance = new BookSelfFragment();
    return instance;
  }

  /**
   * Unlike newInstance, this leaves readActivity as it was. openBook's download branch still reads
   * readActivity, so it must have been set beforehand.
   */
  public static BookSelfFragment create() {
    instance = new BookSelfFragment();
    return instance;
  }

  /**
   * 书架listview控件
   */
  private XListView listView = null;
  /**
   * 书架适配器
   */
  private BookSelfAdapter adapter = null;
  /**
   * loadData replaces this list object rather than only refilling it. The click listener reads
   * this field at click time, so positions index into whichever list is current.
   */
  private List<ReadBook> books = new ArrayList<ReadBook>();

  @Override
  public View getContentView() {
    View view = View.inflate(getActivity(), R.layout.study_read_bookself_fragment_layout, null);
    return view;
  }

  @Override
  public void initView(View v) {
    listView = (XListView) v.findViewById(R.id.bookself_listview);
    listView.setOnRefreshListener(this);
    listView.setRefreshTime("2000");
    listView.setLoadMoreEnable(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    PayDialogManager.obtain();
    if (PayDialogManager.isPayFlag()) {
    }
    loadData();
  }

  /**
   * 显示书架列表
   */
  private void showBooks(List<ReadBook> books) {
    // The first call builds the adapter, with its click listener, and attaches it to the list.
    // Later calls only swap the data and notify, so the same listener stays in place.
    if (CheckUtil.isEmpty(adapter)) {
      adapter = new BookSelfAdapter(getActivity(), new BookSelfAdapter.OnBookClickListener() {

        @Override
        public void onBookClick(int position) {
          // Looks up the position in the field books, not in the list passed to showBooks.
          if (!CheckUtil.isEmpty(BookSelfFragment.this.books)) {
            openBook(BookSelfFragment.this.books.get(position));
          }
        }
      });
      // 封装数据
      adapter.setData(books);
      listView.setAdapter(adapter);
    } else {
      adapter.setData(books);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onRefresh() {
    loadData();
    // The refresh indicator stops as soon as the request is sent, not when the response arrives.
    listView.stopRefresh();
  }

  @Override
  public void onLoadMore() {
  }

  @Override
  public void onLoadFinish() {
  }

  @Override
  public void loadData() {
    boolean noCachedBooks = false;
    // clear runs on the old list object. The field then points at the stored list for slot 0.
    books.clear();
    // 默认读取本地数据
    books = ReadBook.getSelfBookListPassBookid(0);

    if (!CheckUtil.isEmpty(books)) {
      showBooks(books);
    } else {
      // With nothing cached, the shelf stays as it was until the server answers.
      noCachedBooks = true;
    }
    // 加载网络数据
    LoadBookSelfList(noCachedBooks);
  }

  public void openBook(ReadBook book) {
    // With curriculumId 7, book id 12 and unit id 3, this gives the unzip path followed by
    // curriculum_7_book_12_unit_3/map.xml. The file's presence is what marks the unit as already
    // unpacked.
    String zipPath =
        KutingshuoLibrary.getInstance().getUnZipPath() + "curriculum" + "_"
            + ApplicationConfig.getInstance().curriculumId + "_" + "book"
            + "_" + book.getId() + "_" + "unit" + "_" + book.getUnitId() + "/map.xml";
    File f = new File(zipPath);
    if (f.exists()) {
      bookOperation.startRead(book);
    } else {
      FileLoadInfo.downLoadUtilZipRead(getActivity(), readActivity.downLoadCallback, book.getUnitId(),
          book.getId(), book.name, book);
    }
  }

  private void LoadBookSelfList(final boolean noCachedBooks) {
    // When offline, the no-network dialog appears only if nothing was loaded from the local store.
    // The method returns either way, without a request.
    if (!BaseActivity.isNetworkAvailable(getActivity())) {
      if (CheckUtil.isEmpty(books)) {
        BaseActivity.showNetStatusDialog(getActivity(), "没有网络哦,\n快把网络打开吧!");
      }
      return;
    }
    try {
      NetLoading.getInstance().getBookSelfList(getActivity(),
          ReadActivity.getTabIndex() == 0, new RequestInfo.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception error,
                int status, String responseStr, boolean isCache) {
              // A non-200 status only shows a toast. A 200 whose model fails its check code or has
              // empty data calls showBooks(null) instead.
              if (200 == status) {
                ReadBook resultModel =
                    ModelParser.parseModel(responseStr, ReadBook.class);
                if (!CheckUtil.isEmpty(resultModel)
                    && resultModel.CheckCode()
                    && !CheckUtil.isEmpty(resultModel.data)) {

                  // With an empty local list, the server entries are taken as they are. Each is
                  // marked iIsMyBook 0, stamped with the current user's id, and given aveScore -1.
                  if (CheckUtil.isEmpty(books)) {
                    books.clear();
                    books.addAll(resultModel.data);
                    for (int i = 0; i < books.size(); ++i) {
                      books.get(i).iIsMyBook = 0;
                      books.get(i).studentId = Token.getInstance().userMsgModel.id;
                      books.get(i).aveScore = -1;
                    }
                  } else {
                    // Otherwise each server entry is matched by id against the cached list. On the
                    // first match it copies unitnum, readnum and aveScore, so a cached score
                    // replaces the -1 default; unmatched entries keep -1.
                    for (int i = 0; i < resultModel.data.size(); ++i) {
                      resultModel.data.get(i).iIsMyBook = 0;
                      resultModel.data.get(i).studentId = Token.getInstance().userMsgModel.id;
                      resultModel.data.get(i).aveScore = -1;
                      if (!CheckUtil.isEmpty(books)) {
                        for (int j = 0; j < books.size(); ++j) {
                          if (resultModel.data.get(i).id.compareTo(books.get(j).id) == 0) {
                            resultModel.data.get(i).setUnitnum(
                                books.get(j).getUnitnum());
                            resultModel.data.get(i).setReadnum(books.get(j).getReadnum());
                            resultModel.data.get(i).setAveScore(books.get(j).getAveScore());
                            break;
                          }
                        }
                      }
                    }
                    // The server list replaces the local one entirely, so entries found only
                    // locally are dropped.
                    books.clear();
                    books.addAll(resultModel.data);
                  }

                  // The merged list is written back to slot 0 before it is drawn, so the next
                  // loadData starts from it.
                  ReadBook.saveOrUpdateSelfBookList(books, 0);
                  showBooks(books);

                } else {
                  showBooks(null);
                }
              } else {
                ToastUtil.toast("服务器繁忙,请稍候再试!");
              }
            }
          });
    } catch (Exception e) {
    }
  }
}
