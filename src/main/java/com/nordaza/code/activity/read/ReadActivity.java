/*
 * Hosts the picture-book bookshelf (tab 0) and bookstore (tab 1) fragments in one container,
 * showing one and hiding the other. It implements BookOperation so both fragments can open, cart,
 * buy and refresh books. A broadcast on DOWNBOOK_SELF_FRAGMENT_MSG_KEY that carries a finished
 * book opens it in ReadBookActivity; the receiver is registered at the end of onCreate and
 * unregistered in onDestroy. A book counts as downloaded when map.xml exists in its unzip folder.
 */
package com.nordaza.code.activity.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaza.code.activity.newread.ReadBookActivity;
import com.nordaza.code.activity.pay.PayDialogManager;
import com.nordaza.code.activity.read.adapter.BookOperation;
import com.nordaza.code.activity.read.bookstore.BookStoreAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘本阅读: 书架(0)和书城(1)两个标签
 */
public class ReadActivity extends BaseReadActivity implements BookOperation {
  /**
   * Static, so the last chosen tab can be read through getTabIndex without an instance; each
   * onCreate resets it to 0 through selectTab(0).
   */
  private static int tabIndex = 0;

  /** 购物车, data 是加入的书 */
  public ReadBook shoppingCar = new ReadBook();

  private BookSelfFragment selfFragment = null;
  private BookStoreFragment storeFragment = null;
  private TextView selfTab = null;
  private TextView storeTab = null;
  /**
   * The popup last registered through setPopupWindow; onBackPressed closes it before letting Back
   * leave the screen.
   */
  private PopupWindow popupWindow = null;

  /** A book finished downloading: it opens. */
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The broadcast must carry a serializable ReadBook under the key book.
      startRead((ReadBook) intent.getSerializableExtra("book"));
    }
  };

  public static int getTabIndex() {
    return tabIndex;
  }

  /** The unpack folder of a book, relative to the unzip path, e.g. "curriculum_11_book_1_unit_1/". */
  public static String getBookDir(String bookId, String unitId) {
    // The curriculum id from ApplicationConfig is part of the folder name, so the same book and
    // unit under another curriculum map to a different folder.
    return "curriculum_" + ApplicationConfig.getInstance().curriculumId + "_book_" + bookId + "_unit_" + unitId + "/";
  }

  public static boolean isBookDownloaded(ReadBook book) {
    // Only map.xml is checked; no other file of the book is looked at.
    return new File(KutingshuoLibrary.getInstance().getUnZipPath()
        + getBookDir(book.getId(), book.getUnitId()) + "map.xml").exists();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.study_read_activity);
    setTitleText("绘本阅读");
    // The cart list must exist before the fragments can call changeShoppingCar, so it is created
    // here, before they are added.
    shoppingCar.data = new ArrayList<ReadBook>();
    selfTab = (TextView) findViewById(R.id.read_tab_bookself);
    storeTab = (TextView) findViewById(R.id.read_tab_bookstore);
    selfTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectTab(0);
      }
    });
    storeTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectTab(1);
      }
    });
    selfFragment = BookSelfFragment.newInstance(this);
    storeFragment = BookStoreFragment.newInstance(this);
    // Both fragments are added once and later only shown or hidden, so each keeps its views and
    // state across tab switches.
    getSupportFragmentManager().beginTransaction().add(R.id.read_fragment_layout, selfFragment)
        .add(R.id.read_fragment_layout, storeFragment).commit();
    selectTab(0);
    // Registered after the fragments exist and paired with the unregister in onDestroy.
    registerReceiver(downloadReceiver, new IntentFilter(AppConstants.DOWNBOOK_SELF_FRAGMENT_MSG_KEY));
  }

  private void selectTab(int index) {
    tabIndex = index;
    // Showing one fragment and hiding the other in a single transaction means both never appear at
    // once.
    getSupportFragmentManager().beginTransaction().show(index == 0 ? selfFragment : storeFragment)
        .hide(index == 0 ? storeFragment : selfFragment).commit();
    // Only the selected tab's label takes the main colour.
    selfTab.setTextColor(getResources().getColor(index == 0 ? R.color.main_default_color : R.color.normal_font_color));
    storeTab.setTextColor(getResources().getColor(index == 1 ? R.color.main_default_color : R.color.normal_font_color));
  }

  @Override
  public void startRead(ReadBook book) {
    Intent intent = new Intent(this, ReadBookActivity.class);
    intent.putExtra(ReadBookActivity.EXTRA_BOOK, book);
    startActivity(intent);
  }

  /** Flips the book's cart flag and adds it to or removes it from the cart; flag is not used. */
  @Override
  public void changeShoppingCar(boolean flag, ReadBook book) {
    // Matching is by id, so a book object from a fresh list with the same id as one in the cart is
    // still removed; only the passed object's flag is set to 0.
    for (int i = 0; i < shoppingCar.data.size(); i++) {
      if (shoppingCar.data.get(i).getId().equals(book.getId())) {
        shoppingCar.data.remove(i);
        book.setIsShoppingCar(0);
        return;
      }
    }
    book.setIsShoppingCar(1);
    shoppingCar.data.add(book);
  }

  @Override
  public void buyBook(ReadBook book) {
    PayDialogManager.showPayDialog(this, this, book.getId(), book.getPrice());
  }

  @Override
  public void setPopupWindow(PopupWindow popupWindow, boolean isShow) {
    // isShow is not read; registering a new popup replaces the old reference.
    this.popupWindow = popupWindow;
  }

  @Override
  public void refreshStoreList(BookStoreAdapter adapter, List<ReadBook> books) {
    // The adapter keeps the list by reference, and notifyDataSetChanged rebinds the visible rows.
    adapter.setData(books);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onBackPressed() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    // Undoes the registration made in onCreate, so the receiver does not outlive the activity.
    unregisterReceiver(downloadReceiver);
    super.onDestroy();
  }
}
