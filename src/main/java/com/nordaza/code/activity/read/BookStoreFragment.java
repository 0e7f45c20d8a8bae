/*
 * Runs the book store tab. loadData fetches the store list using the user id saved in preferences,
 * copies cart flags from the hosting activity's shopping cart onto matching books, and rebuilds
 * the adapter. List rows and a full-screen detail popup lead to the same actions through
 * bookOperation: toggling the cart, buying, and opening a book, which starts reading an unpacked
 * unit or downloads it. The popup is built once in initView, and its buttons act on selectedBook,
 * which showDetails sets before showing it. The cart and buy-now buttons get listeners only when
 * pay is enabled in ApplicationConfig.
 */
package com.nordaza.code.activity.read;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayDialogManager;
import com.nordaza.code.activity.read.adapter.BaseFragment;
import com.nordaza.code.activity.read.bookstore.BookStoreAdapter;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书城
 */
public class BookStoreFragment extends BaseFragment
    implements XListView.LoadMoreListener {

  /**
   * Holds the most recently created fragment; each factory call replaces it.
   */
  public static BookStoreFragment instance;

  /**
   * Sets the readActivity that syncShoppingCart and the download path read. create() leaves it
   * unchanged.
   */
  public static BookStoreFragment newInstance(ReadActivity bookstoreActivity) {
    readActivity = bookstoreActivity;
    instance = new BookStoreFragment();
    return instance;
  }

  public static BookStoreFragment create() {
    instance = new BookStoreFragment();
    return instance;
  }

  private XListView listView = null;
  private LinearLayout rootLayout = null;
  /**
   * 书城适配器
   */
  private BookStoreAdapter adapter = null;
  /**
   * Stays the same list object for the fragment's life. loadData clears and refills it in place,
   * and every row and popup listener indexes into it.
   */
  public List<ReadBook> books = new ArrayList<ReadBook>();
  /**
   * 书籍详情窗口
   */
  private PopupWindow detailsPopup = null;
  /**
   * 书籍详情对话框布局
   */
  private View detailsView = null;
  /** 关闭 */
  private LinearLayout detailsBackLayout = null;
  /**
   * 弹出风平遮罩
   */
  private LinearLayout dismissLayout = null;
  private ImageView bookImage = null;
  private ImageView isBuyImage = null;
  private TextView bookNameText = null;
  private TextView alreadyBoughtText = null;
  private TextView priceText = null;
  private LinearLayout buyLayout = null;
  private LinearLayout shoppingCartLayout = null;
  private LinearLayout buyNowLayout = null;
  private LinearLayout startReadLayout = null;
  private TextView introText = null;
  private ImageView eyeImage = null;
  private TextView actionText = null;

  /**
   * Set by showDetails. The popup's button listeners read it at click time, not when they are
   * registered.
   */
  private ReadBook selectedBook = null;

  private LinearLayout spareLayout = null;
  private TextView addCartHintText = null;

  @Override
  public View getContentView() {
    View view = View.inflate(getActivity(), R.layout.study_read_bookstore_fragment, null);
    return view;
  }

  @Override
  public void initView(View v) {
    rootLayout = (LinearLayout) v.findViewById(R.id.bookstore_fragment_layout);
    listView = (XListView) v.findViewById(R.id.study_read_bookcity_listview);
    initDetailsPopup();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The focus request is posted to the UI queue, so it runs after the current pass rather than
    // inside onResume.
    listView.post(new Runnable() {

      @Override
      public void run() {
        listView.requestFocus();
      }
    });
    loadData();
    PayDialogManager.obtain();
    if (PayDialogManager.isPayFlag()) {
    }
  }

  /**
   * A new adapter is built on every successful load and attached to the list, empty or not.
   */
  private void setupAdapter() {
    // Each listener looks up books by position when it is called, so it sees the list as refilled
    // by the latest load.
    adapter = new BookStoreAdapter(getActivity(), new BookStoreAdapter.BookStoreListener() {

      @Override
      public void onOpenBook(int position) {
        // 打开书籍
        ReadBook rb = books.get(position);
        openBook(rb);
      }

      @Override
      public void onShoppingCar(int position) {
        // Only this row action checks bookOperation. After the toggle, syncShoppingCart copies the
        // cart flags into books and the rows are redrawn. Buy and open call bookOperation or
        // readActivity without a check.
        if (!CheckUtil.isEmpty(bookOperation)) {
          // 购物车
          bookOperation.changeShoppingCar(false, books.get(position));
          syncShoppingCart();
          adapter.setData(books);
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onBuy(int position) {
        // 购买
        bookOperation.buyBook(books.get(position));
      }

      @Override
      public void onShowDetails(int position) {
        showDetails(books.get(position));
      }
    });

    // With an empty list the adapter gets no data but is still attached, so the list goes blank.
    if (!CheckUtil.isEmpty(books)) {
      adapter.setData(books);
    }
    listView.setAdapter(adapter);
    listView.setLoadMoreEnable(false);
    listView.setOnRefreshListener(this);
    listView.setRefreshTime("2000");
  }

  /**
   * Copies each cart entry's isShoppingCar flag onto the store book with the same id. Books that
   * are not in the cart keep whatever flag they already had. Nothing happens when there is no cart
   * or the cart data is empty.
   */
  public void syncShoppingCart() {
    // 同步购物车状态
    if (CheckUtil.isEmpty(readActivity.shoppingCar)
        || CheckUtil.isEmpty(readActivity.shoppingCar.data)) {
      return;
    }
    int cnt = 0;
    for (int i = 0; i < books.size(); ++i) {
      // cnt counts matches, and the outer loop stops once it reaches the cart size. For example,
      // if a 2-item cart is fully matched by the 5th store book, books 6 onward are not checked.
      if (cnt >= readActivity.shoppingCar.data.size()) {
        break;
      }
      for (int j = 0; j < readActivity.shoppingCar.data.size(); ++j) {
        if (books.get(i).id.compareTo(readActivity.shoppingCar.data.get(j).id) == 0) {
          books.get(i).setIsShoppingCar(
              readActivity.shoppingCar.data.get(j).getIsShoppingCar());
          cnt++;
        }
      }
    }
  }

  @Override
  public void onLoadMore() {
  }

  @Override
  public void onLoadFinish() {
  }

  @Override
  public void loadData() {
    // Falls back to "" when no login id has been saved.
    String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
    NetLoading.getInstance().getBookStoreList(getActivity(), userId,
        (ReadActivity.getTabIndex() == 1),
        new RequestInfo.NetRequestCallback() {

          @Override
          public void requestSuccess(Exception error,
              int status, String responseStr, boolean isCache) {
            // Stops the pull-to-refresh indicator for every response, before the status is
            // checked.
            listView.stopRefresh();
            if (200 == status) {
              ReadBook resultModel =
                  ModelParser.parseModel(responseStr, ReadBook.class);
              // When the check code fails, the current list and adapter stay as they are and no
              // toast is shown.
              if (!resultModel.CheckCode()) {
                return;
              }
              // Refilling in place keeps the list object that existing listeners hold.
              books.clear();
              books.addAll(resultModel.data);

              // Cart flags are synced before the adapter is built, so rows first appear with their
              // cart state.
              syncShoppingCart();

              setupAdapter();
            } else {
              ToastUtil.toast("服务器繁忙,请稍候再试");
            }
          }
        });
  }

  /**
   * 初始化书籍详情弹框布局
   */
  private void initDetailsPopup() {
    detailsView = LayoutInflater.from(getActivity()).inflate(
        R.layout.study_read_bookstore_bookdetails_layout, null);
    // Scales the popup layout by the library's screen scale before the views are looked up.
    RelayoutViewTool.relayoutViewWithScale(detailsView, Library.screenScale);

    dismissLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_dismiss_layout);

    isBuyImage = (ImageView) detailsView.findViewById(R.id.bookdetails_isbuy_img);
    bookImage = (ImageView) detailsView.findViewById(R.id.bookstore_bookdetails_bookimg_iv);
    bookNameText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_bookname_tv);
    alreadyBoughtText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_already_bug_popple_tv);
    priceText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_bookprice_tv);
    buyLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_buy_layout);
    shoppingCartLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_shoppingcart_layout);
    addCartHintText = (TextView) detailsView.findViewById(R.id.bookstore_add_shoppingcart_hint_tv);

    buyNowLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_buy_layout);

    startReadLayout = (LinearLayout) detailsView.findViewById(R.id.bookstore_bookdetails_startbook_layout);
    eyeImage = (ImageView) detailsView.findViewById(R.id.bookstore_bookdetails_eye);
    actionText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_hint_tv);
    introText = (TextView) detailsView.findViewById(R.id.bookstore_bookdetails_tv);
    setDetailsListeners();

    detailsPopup = new PopupWindow(detailsView, LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    // A background drawable is set so that setOutsideTouchable takes effect and touches outside
    // the popup can dismiss it.
    detailsPopup.setBackgroundDrawable(new BitmapDrawable());
    detailsPopup.setFocusable(false);
    detailsPopup.setOutsideTouchable(true);
    detailsPopup.setAnimationStyle(R.style.bookstore_bookdetails_animation);
  }

  /**
   * 显示书籍详情
   */
  private void showDetails(ReadBook book) {

    selectedBook = book;

    // Hands the popup to bookOperation before it is filled and shown.
    bookOperation.setPopupWindow(detailsPopup, true);
    // initView builds the popup, so it is normally present. If it is not, the else branch rebuilds
    // it and calls this method again with selectedBook, which was just set to book.
    if (null != detailsPopup) {
      // An empty photo uses the default cover. Otherwise the image server address is prefixed to
      // the photo path and the default cover serves as placeholder.
      if (CheckUtil.isEmpty(book.getPhoto())) {
        bookImage.setImageResource(com.nordaza.homework.R.mipmap.default_book_img);
      } else {
        ImageLoading.getInstance().downLoadImage(bookImage,
            ApplicationConfig.getInstance().imageServer + book.getPhoto(),
            com.nordaza.homework.R.mipmap.default_book_img, 0);
      }

      bookNameText.setText(book.getName());
      alreadyBoughtText.setText("已有" + book.getBuy_number() + "人购买");
      priceText.setText("\u00a5" + book.getPrice());
      // is_free "1" with has_buy "0" shows the buy area and the cart toggle; any other has_buy
      // shows the bought mark and the read button. is_free "0" always shows the read button, with
      // a mark picked by has_buy. Any other is_free value leaves visibility as the last book left
      // it.
      if (book.getIs_free().compareTo("1") == 0) {
        if (book.getHas_buy().compareTo("0") == 0) {
          isBuyImage.setVisibility(View.GONE);
          buyLayout.setVisibility(View.VISIBLE);
          startReadLayout.setVisibility(View.GONE);

          // 处理购物车按钮
          if (this.isInShoppingCart(this.selectedBook)) {
            this.addCartHintText.setText("移除");
            this.addCartHintText.setTextColor(this.getResources().getColor(
                R.color.stydy_read_deletecolor));
          } else {
            this.addCartHintText.setText("添加");
            this.addCartHintText.setTextColor(this.getResources().getColor(
                R.color.stydy_read_addcolor));
          }
        } else {
          buyLayout.setVisibility(View.GONE);
          startReadLayout.setVisibility(View.VISIBLE);
          isBuyImage.setVisibility(View.VISIBLE);
          isBuyImage.setBackgroundResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
          this.updateActionButton();
        }
      } else if (book.getIs_free().compareTo("0") == 0) {
        buyLayout.setVisibility(View.GONE);
        startReadLayout.setVisibility(View.VISIBLE);
        isBuyImage.setVisibility(View.VISIBLE);
        if (book.getHas_buy().compareTo("0") == 0) {
          isBuyImage.setBackgroundResource(R.mipmap.icon_study_read_bookstore_free_use);
        } else {
          isBuyImage.setBackgroundResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
        }
        this.updateActionButton();
      }
      // Runs for every book after the branches, so the read button matches the download state even
      // when no branch matched.
      this.updateActionButton();
      introText.setText(book.getIntroduction());
      // Shows the popup full screen, anchored to the fragment's root layout at bottom centre.
      detailsPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    } else {
      initDetailsPopup();
      showDetails(selectedBook);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void updateActionButton() {
    // Resets the background to transparent first. A downloaded book then gets the yellow
    // background, eye icon and 开始阅读 (start reading); otherwise it gets the download colour,
    // download icon and 下载 (download).
    this.startReadLayout.setBackgroundResource(com.nordaza.homework.R.color.transparent);
    if (ReadActivity.isBookDownloaded(selectedBook)) {
      startReadLayout
          .setBackgroundResource(R.color.bookstore_stareread_bg_yellow);
      eyeImage.setImageResource(R.mipmap.icon_study_read_bookstore_eye);
      actionText.setText("开始阅读");
    } else {
      startReadLayout.setBackgroundResource(R.color.download_bg);
      eyeImage.setImageResource(R.mipmap.icon_download_white);
      actionText.setText("下载");
    }
  }

  /**
   * 弹出框监听
   */
  private void setDetailsListeners() {
    dismissLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks are ignored unless the popup is showing. Before closing, the rows are redrawn so
        // that cart changes made in the popup appear in the list.
        if ((detailsPopup == null) || !detailsPopup.isShowing()) {
          return;
        }
        adapter.setData(books);
        adapter.notifyDataSetChanged();
        detailsPopup.dismiss();
      }
    });

    // With pay disabled, the cart and buy-now buttons have no click listeners.
    if (ApplicationConfig.getInstance().isPayEnabled()) {
      // 购物车
      shoppingCartLayout.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The label is set right after the toggle from the flags in books. syncShoppingCart then
          // copies the cart flags over, and bookOperation refreshes the list.
          bookOperation.changeShoppingCar(false, selectedBook);
          if (isInShoppingCart(selectedBook)) {
            addCartHintText.setText("移除");
            addCartHintText.setTextColor(getResources().getColor(
                R.color.stydy_read_deletecolor));
          } else {
            addCartHintText.setText("添加");
            addCartHintText.setTextColor(getResources().getColor(
                R.color.stydy_read_addcolor));
          }
          syncShoppingCart();
          bookOperation.refreshStoreList(adapter, books);
        }
      });
      // 立即购买
      buyNowLayout.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          bookOperation.buyBook(selectedBook);
          if (detailsPopup != null && detailsPopup.isShowing()) {
            detailsPopup.dismiss();
          }
        }
      });
    }
    // 开始阅读,开始下载
    startReadLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens or downloads selectedBook first, then closes the popup if it is showing.
        openBook(selectedBook);
        if (detailsPopup != null && detailsPopup.isShowing()) {
          detailsPopup.dismiss();
        }

      }
    });
  }

  /**
   * 判断书籍是否在购物车里面
   */
  private boolean isInShoppingCart(ReadBook book) {
    // Linear search by id. It returns true only when an entry with the same id has cart flag 1; a
    // matching id with any other flag lets the search continue.
    boolean isInCart = false;
    for (int i = 0; i < books.size(); ++i) {
      if (books.get(i).getId().compareTo(book.getId()) == 0
          && books.get(i).getIsShoppingCar() == 1) {
        isInCart = true;
        break;
      }
    }
    return isInCart;
  }

  public void openBook(ReadBook book) {

    // Builds the same unit path as the shelf tab. If map.xml exists, reading starts; otherwise the
    // unit is downloaded through readActivity's callback.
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

  @Override
  public void onRefresh() {
    // Unlike the shelf tab, the refresh indicator stops in the response callback, not here.
    loadData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes a popup that is still open so it does not outlive the fragment's views.
    if (detailsPopup != null && detailsPopup.isShowing()) {
      detailsPopup.dismiss();
    }
  }
}
