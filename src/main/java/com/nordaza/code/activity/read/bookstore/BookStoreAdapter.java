/*
 * Backs the bookstore list. Each row shows the cover, name, price and buyer count, then chooses
 * its controls from two string flags. A book with is_free "1" and has_buy "0" shows cart and buy
 * buttons; any other book shows a badge and an open button labelled 阅读 when downloaded or 下载
 * otherwise. A row tap asks for details, and each button reports its position to the matching
 * BookStoreListener method. Every view is rebound on each call, since rows are recycled.
 */
package com.nordaza.code.activity.read.bookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城列表: 封面、书名、价格、购买人数; 收费未买的书可加购物车、购买, 其余的书可阅读或下载
 */
public class BookStoreAdapter extends BaseAdapter {

  public interface BookStoreListener {
    void onOpenBook(int position);

    void onShoppingCar(int position);

    void onBuy(int position);

    void onShowDetails(int position);
  }

  private Context context = null;
  private BookStoreListener listener = null;
  private List<ReadBook> books = new ArrayList<ReadBook>();

  public BookStoreAdapter(Context context, BookStoreListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Stored as given, with no null replacement, so the owner passes a non-null list and then calls
   * notifyDataSetChanged.
   */
  public void setData(List<ReadBook> books) {
    this.books = books;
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
      convertView = View.inflate(context, R.layout.study_read_bookstore_item, null);
      // Scaling runs only on a fresh inflate, so recycled rows are not scaled twice.
      RelayoutViewTool.relayoutViewWithScale(convertView, Library.scale);
    }
    ReadBook book = books.get(position);
    ImageLoading.getInstance().downLoadImage((ImageView) convertView.findViewById(R.id.bookstore_item_img),
        book.getPhoto(), com.nordaza.homework.R.mipmap.default_book_img, 0);
    ((TextView) convertView.findViewById(R.id.bookstore_item_name)).setText(book.getName());
    ((TextView) convertView.findViewById(R.id.bookstore_item_price)).setText("\u00a5" + book.getPrice());
    ((TextView) convertView.findViewById(R.id.bookstore_item_buy_number)).setText("已有" + book.getBuy_number() + "人购买");
    ImageView badge = (ImageView) convertView.findViewById(R.id.bookstore_item_badge);
    TextView cart = (TextView) convertView.findViewById(R.id.bookstore_item_cart);
    TextView buy = (TextView) convertView.findViewById(R.id.bookstore_item_buy);
    TextView open = (TextView) convertView.findViewById(R.id.bookstore_item_open);
    // Same rule as the details popup: a priced book not bought is bought, any other is read.
    boolean toBuy = "1".equals(book.getIs_free()) && "0".equals(book.getHas_buy());
    badge.setVisibility(toBuy ? View.GONE : View.VISIBLE);
    // The free-use icon is chosen only for is_free "0" with has_buy "0"; every other non-buy book,
    // such as is_free "0" with has_buy "1", gets the already-bought icon.
    badge.setImageResource("0".equals(book.getIs_free()) && "0".equals(book.getHas_buy())
        ? R.mipmap.icon_study_read_bookstore_free_use : R.mipmap.icon_study_read_bookstore_alreadybuy);
    cart.setVisibility(toBuy ? View.VISIBLE : View.GONE);
    // The label follows the flag that ReadActivity.changeShoppingCar flips, but the row changes
    // only when the list is redrawn.
    cart.setText(book.getIsShoppingCar() == 1 ? "移出购物车" : "加入购物车");
    buy.setVisibility(toBuy ? View.VISIBLE : View.GONE);
    open.setVisibility(toBuy ? View.GONE : View.VISIBLE);
    // Checks the disk for map.xml on each bind, so a finished download shows 阅读 at the next
    // redraw.
    open.setText(ReadActivity.isBookDownloaded(book) ? "阅读" : "下载");

    // A tap on a clickable button is handled by the button itself, so the row's details click
    // fires only for taps outside the buttons.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShowDetails(position);
      }
    });
    cart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onShoppingCar(position);
      }
    });
    buy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onBuy(position);
      }
    });
    open.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onOpenBook(position);
      }
    });
    return convertView;
  }
}
