/*
 * Pages through the sub-questions of one big question, one page each. initData reads the
 * sub-question count from the activity and must run before any page can appear, because count
 * starts at 0. instantiateItem builds a page for the big question's type, attaches it and records
 * it in a sparse array keyed by position; destroyItem detaches it and removes the entry, so the
 * array holds only live pages. setPrimaryItem tells a page when it becomes current, and
 * updatePlayState passes the activity's audio state on to the live pages.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.widget.BaseImgLineView;
import com.nordaza.code.activity.homework.widget.CompletionGridView;
import com.nordaza.code.activity.homework.widget.CompletionInputView;
import com.nordaza.code.activity.homework.widget.HomeWorkSubChooseView;
import com.nordaza.code.activity.homework.widget.HomeWorkSubCompletionView;
import com.nordaza.code.activity.homework.widget.HomeWorkSubImageChooseView;
import com.nordaza.code.activity.homework.widget.UnsupportedQuestionView;
import com.nordaza.code.activity.homework.widget.imgline.ImgLineWordAnswerView;
import com.nordaza.code.model.homework.BigQuestion;

/**
 * 小题翻页适配器: 每个小题一页, 按大题题型选页面
 */
public class HSubPagerAdapter extends PagerAdapter {
    private HomeWorkActivity activity;
    private int parentIndex;
    private HomeWorkItemCallback callback;
    /**
     * Stays 0 until initData runs, so the pager shows no pages before then.
     */
    private int count = 0;
    /**
     * -1 matches no page position, so the first page made primary is always notified.
     */
    private int primaryPosition = -1;
    /**
     * Holds only pages that are currently attached, keyed by their pager position; updatePlayState
     * walks it.
     */
    private SparseArray<BaseImgLineView> pages = new SparseArray<BaseImgLineView>();

    public HSubPagerAdapter(HomeWorkActivity activity, int parentIndex, HomeWorkItemCallback callback) {
        this.activity = activity;
        this.parentIndex = parentIndex;
        this.callback = callback;
    }

    public void initData() {
        count = activity.getSubQuestionList(parentIndex).size();
        notifyDataSetChanged();
    }

    /**
     * Type "1" single choice, "2" picture choice, "3" completion (word grid when the words are to
     * be arranged, typed boxes for sub-type "5"/"6", else blanks), "4" matching, others unsupported.
     */
    private BaseImgLineView createPage(int position) {
        BigQuestion big = activity.getBigQuestion(parentIndex);
        switch (big.getType()) {
            case "1":
                return new HomeWorkSubChooseView(activity, parentIndex, position, callback);
            case "2":
                return new HomeWorkSubImageChooseView(activity, parentIndex, position, callback);
            case "3":
                // The arrangement check comes first, so an arranged question gets the word grid
                // even when its type_content is "5" or "6".
                if (activity.getSubQuestion(parentIndex, position).getIsarrange() != 0) {
                    return new CompletionGridView(activity, parentIndex, position, callback);
                }
                if ("5".equals(big.getType_content()) || "6".equals(big.getType_content())) {
                    return new CompletionInputView(activity, parentIndex, position, callback);
                }
                return new HomeWorkSubCompletionView(activity, parentIndex, position, callback);
            case "4":
                return new ImgLineWordAnswerView(activity, parentIndex, position, callback);
            default:
                return new UnsupportedQuestionView(activity, parentIndex, position, callback);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseImgLineView page = createPage(position);
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Keeps the sparse array in step with the attached views, so updatePlayState never reaches
        // a page that has been removed.
        pages.remove(position);
    }

    /** A page that becomes the current one is told so once. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem can run many times for the same position during layout and scrolling; the
        // check notifies a page only when the current position changes.
        if (position != primaryPosition) {
            primaryPosition = position;
            ((BaseImgLineView) object).setPosition(position);
        }
    }

    /** Progress goes to the page whose audio plays; a stop (7) resets every page. */
    public void updatePlayState(int playState, int playingIndex) {
        for (int i = 0; i < pages.size(); i++) {
            // Example: playState 0 with playingIndex 2 reaches only the live page at key 2, while
            // playState 7 reaches every live page whatever playingIndex is. Pages that are not
            // instantiated get nothing.
            if (playState == 7 || pages.keyAt(i) == playingIndex) {
                pages.valueAt(i).setPlayState(playState);
            }
        }
    }
}
