/*
 * Backs the bookshelf list. Each row shows a cover loaded through ImageLoading, with a default
 * image, and the book's name. A tap on the row reports its position to OnBookClickListener, and
 * the owner looks up the book. setData keeps the list by reference and does not refresh the view,
 * so the owner calls notifyDataSetChanged afterwards.
 */
package com.nordaza.code.activity.read.bookself;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架列表: 封面和书名, 点击一本书
 */
public class BookSelfAdapter extends BaseAdapter {

  public interface OnBookClickListener {
    void onBookClick(int position);
  }

  private Context context = null;
  /**
   * Called on every row tap without a null check, so the owner must supply one.
   */
  private OnBookClickListener listener = null;
  private List<ReadBook> books = new ArrayList<ReadBook>();

  public BookSelfAdapter(Context context, OnBookClickListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /** null empties the shelf. */
  public void setData(List<ReadBook> books) {
    this.books = books == null ? new ArrayList<ReadBook>() : books;
  }

  @Override
  public int getCount() {
    return books.size();
  }

  @Override
  public Object getItem(int position) {
    return books.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.study_read_bookself_item, null);
      // Scaled only when a row is first inflated, so recycled rows are not scaled again.
      RelayoutViewTool.relayoutViewWithScale(convertView, Library.scale);
    }
    ReadBook book = books.get(position);
    // The default image shows when the book has no cover or the cover has not arrived yet, and it
    // replaces the old cover on a recycled row.
    ImageLoading.getInstance().downLoadImage((ImageView) convertView.findViewById(R.id.bookself_item_img),
        book.getPhoto(), com.nordaza.homework.R.mipmap.default_book_img, 0);
    ((TextView) convertView.findViewById(R.id.bookself_item_name)).setText(book.getName());
    // A new listener is set on every bind so a recycled row reports its current position, not the
    // one it was built for.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onBookClick(position);
      }
    });
    return convertView;
  }
}
