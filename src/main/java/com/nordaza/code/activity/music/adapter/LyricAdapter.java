/*
 * Shows lyric sentences as one TextView per row, colouring the row at selectedIndex with the
 * playing colour and every other row with the title colour. The list and the index are set from
 * outside, and neither setter refreshes the view, so the caller must call notifyDataSetChanged
 * after either one.
 */
package com.nordaza.code.activity.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.musicentity.LyricSentence;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词列表: 一行一句, 正在播放的一句高亮
 */
public class LyricAdapter extends BaseAdapter {

    private Context context;
    private List<LyricSentence> lyricSentences = new ArrayList<LyricSentence>();
    /**
     * Defaults to the first line; an index outside the list, such as -1, highlights no row.
     */
    private int selectedIndex = 0;

    public LyricAdapter(Context context) {
        this.context = context;
    }

    public void setLyricSentences(List<LyricSentence> lyricSentences) {
        // The list is stored as given, not copied, so later changes to it show up at the next
        // refresh.
        this.lyricSentences = lyricSentences;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return lyricSentences.size();
    }

    @Override
    public Object getItem(int position) {
        return lyricSentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is expected to be the TextView root of music_lyric_item; scaling runs
        // only on a fresh inflate, so recycled rows are not scaled twice.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.music_lyric_item, parent, false);
            RelayoutViewTool.relayoutViewWithScale(textView, Library.scale);
        }
        textView.setText(lyricSentences.get(position).getContentText());
        // The colour is set on every bind because a recycled row may still carry the highlight
        // from another position.
        textView.setTextColor(context.getResources().getColor(
                position == selectedIndex ? R.color.music_playing_text_color : R.color.pull_title_color));
        return textView;
    }
}
