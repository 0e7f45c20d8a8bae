/*
 * ViewPager adapter that shows one page per entry of the owning ReadBookActivity's sentenceList.
 * It reads that list on every call and keeps no copy. instantiateItem inflates a page and, when
 * the sentence has an img_url, points its ImageView at a local file path. destroyItem removes the
 * page. After the activity changes the list, refresh must be called so the pager picks up the new
 * count.
 */
package com.nordaza.code.activity.newread.widget;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordaza.code.activity.newread.ReadBookActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

/**
 * 书籍图片PagerAdapter
 * 
 * 
 */
public class ReadBookImgAdapter extends PagerAdapter {

	private ReadBookActivity	activity	= null;

	public ReadBookImgAdapter(ReadBookActivity activity) {
		super();
		this.activity = activity;
	}

	// 刷新viewpage
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero pages.
		return CheckUtil.isEmpty(activity.sentenceList) ? 0 : activity.sentenceList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as the key, so an identity check matches a
		// page to its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(activity, R.layout.study_newreadbook_viewpage, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_show_image);

		if (!CheckUtil.isEmpty(getSentence(position).img_url)) {
			// The path is the library resource path, then imageDir, then img_url. For example,
			// /res/ with img/ and a.png gives /res/img/a.png, which is parsed as a Uri.
			imageView.setImageURI(Uri.parse(KutingshuoLibrary.getInstance().getResourcePath() + ReadBookActivity.imageDir + getSentence(position).img_url));
			loadImage(imageView, KutingshuoLibrary.getInstance().getResourcePath() + ReadBookActivity.imageDir + getSentence(position).img_url);
		}
		container.addView(view);
		return view;
	}

	private void loadImage(final ImageView image, String url) {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public SentenceXML getSentence(int position) {
		// There is no bounds check, so position must be below getCount.
		return activity.sentenceList.get(position);
	}
}
