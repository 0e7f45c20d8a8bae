/*
 * Supplies one PointReadPageView per sentence of the activity's sentenceList to a pager, and keeps
 * the live pages in a SparseArray keyed by position. Score and state updates reach only pages that
 * are currently instantiated; a page created later is bound fresh from sentenceList. The listener
 * hears of the first primary page and of each later change.
 */
package com.nordaza.code.activity.study.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.code.activity.study.BaseSayActivity;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.widget.PointReadPageView;

/**
 * 点读的页: 一句一页, 取自页面的 sentenceList
 */
public class PointReadPagerAdapter extends PagerAdapter {

    public interface PageActionListener {
        void onPageChanged(int page);
    }

    private final BaseSayActivity activity;
    private final PageActionListener actionListener;
    private final PointReadPageView.PageEventListener eventListener;
    /**
     * Holds only pages between instantiateItem and destroyItem, so lookups for pages that are not
     * live return null.
     */
    private final SparseArray<PointReadPageView> pages = new SparseArray<PointReadPageView>();
    /**
     * Starts at -1 so the first primary page, including page 0, is reported.
     */
    private int primary = -1;

    public PointReadPagerAdapter(BaseSayActivity activity, PageActionListener actionListener,
                                 PointReadPageView.PageEventListener eventListener) {
        this.activity = activity;
        this.actionListener = actionListener;
        this.eventListener = eventListener;
    }

    @Override
    public int getCount() {
        return activity.sentenceList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is also the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PointReadPageView view = new PointReadPageView(activity, position, eventListener);
        view.bind(activity.sentenceList.get(position));
        container.addView(view);
        pages.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PointReadPageView view = (PointReadPageView) object;
        container.removeView(view);
        // Released as it leaves and dropped from pages, so later updates skip it.
        view.release();
        pages.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem repeatedly for the same page; this check reports each
        // change once.
        if (position != primary) {
            primary = position;
            actionListener.onPageChanged(position);
        }
    }

    /** Shows the sentence's new score or colours on its page. */
    public void updatePage(int index, SentenceXML sentence) {
        PointReadPageView view = pages.get(index);
        if (view != null) {
            view.bind(sentence);
        }
    }

    /** Redraws the page's play/record state and progress. */
    public void refreshPage(int index) {
        PointReadPageView view = pages.get(index);
        if (view != null) {
            view.refresh();
        }
    }

    public void rebindPage(int index) {
        // An index past the end of sentenceList is ignored, and updatePage in turn ignores a page
        // that is not live.
        if (index < activity.sentenceList.size()) {
            updatePage(index, activity.sentenceList.get(index));
        }
    }

    public void notifyDataChanged() {
        // The default getItemPosition keeps live pages in place, so this updates the count without
        // rebuilding pages; rebindPage redraws their content.
        notifyDataSetChanged();
    }

    public void release() {
        for (int i = 0; i < pages.size(); i++) {
            // Releases every live page without removing it from its container; after this, updates
            // are no-ops until pages are instantiated again.
            pages.valueAt(i).release();
        }
        pages.clear();
    }
}
