/*
 * Operations the shelf and store fragments ask of their host activity, which ReadActivity
 * implements.
 */
package com.nordaza.code.activity.read.adapter;

import android.widget.PopupWindow;

import com.nordaza.code.activity.read.bookstore.BookStoreAdapter;
import com.nordaza.code.model.BookDB.ReadBook;

import java.util.List;

/**
 * 书架、书城对书的操作, 由阅读页面实现
 */
public interface BookOperation {
  /** 打开已下载的书 */
  void startRead(ReadBook book);

  /** 加入或移出购物车 */
  void changeShoppingCar(boolean flag, ReadBook book);

  /**
   * Opens the payment dialog for the book's id and price.
   */
  void buyBook(ReadBook book);

  /** 登记书籍详情弹框, 返回键先关闭它 */
  void setPopupWindow(PopupWindow popupWindow, boolean isShow);

  /**
   * Puts the list into the adapter and redraws the visible rows.
   */
  void refreshStoreList(BookStoreAdapter adapter, List<ReadBook> books);
}
