/*
 * A picture-book reader. It takes a ReadBook from the intent, loads the book's pages from map.xml
 * in the book's folder, shows them in a ViewPager, and plays the audio of each page as it is
 * selected. It stops audio on pause and reports one read of the book to the server, ignoring the
 * reply. imageDir is static, so it holds the folder of the most recently opened book.
 */
package com.nordaza.code.activity.newread;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.newread.widget.ReadBookImgAdapter;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本阅读: 一页一张图, 翻页播放该页的声音
 */
public class ReadBookActivity extends BaseNewReadActivity {

	/**
	 * The value under this key must be a serializable ReadBook, since onCreate casts it without a
	 * check.
	 */
	public static final String EXTRA_BOOK = "book";

	/** 书的目录, 相对于资源目录 */
	public static String imageDir = "";

	public List<SentenceXML> sentenceList = new ArrayList<SentenceXML>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_newreadbook_activity);
		ReadBook book = (ReadBook) getIntent().getSerializableExtra(EXTRA_BOOK);
		setTitleText(book.getName());
		// The folder comes from ReadActivity.getBookDir, for example curriculum_11_book_1_unit_1/.
		imageDir = ReadActivity.getBookDir(book.getId(), book.getUnitId());
		// map.xml holds the pages in the sentence format: one sentence, with its image and audio, a page.
		sentenceList = SentenceXML.getXMLSentenceData(imageDir + "map.xml");
		// Drops any AudioController listener set earlier before the first page plays.
		AudioController.setListener(null);
		ViewPager viewPager = (ViewPager) findViewById(R.id.read_book_viewpager);
		viewPager.setAdapter(new ReadBookImgAdapter(this));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				playPage(position);
			}
		});
		// The pager does not report its starting page through onPageSelected, so page 0 is played
		// by hand.
		playPage(0);
		NetLoading.getInstance().readbookCount(this, Integer.parseInt(book.getId()), new RequestInfo.NetRequestCallback() {
			@Override
			public void requestSuccess(Exception e, int status, String result, boolean flag) {
			}
		});
	}

	/** Plays the page's audio, when it has one, in place of the last page's. */
	private void playPage(int position) {
		// A page index beyond the sentence list yields an empty name, which stops the audio
		// instead of playing it.
		String mp3 = position < sentenceList.size() ? sentenceList.get(position).getMp3() : "";
		if (CheckUtil.isEmpty(mp3)) {
			AudioController.stop();
		} else {
			// The full path is the resource path, then the book folder, then the page's mp3 name.
			AudioController.play(KutingshuoLibrary.getInstance().getResourcePath() + imageDir + mp3, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback when the screen leaves the foreground, so page audio does not keep
		// running behind other screens.
		AudioController.stop();
	}
}
