/*
 * Backs the look-and-say sentence list: rows read the activity's sentenceList, and each tap is
 * forwarded to an ItemActionListener using the row's current position. The adapter holds only
 * display state: the highlighted row, the screen state, and one playback position and length,
 * which are drawn only on the activity's currentIndex row. The activity pushes changes through
 * refreshState, setPosition, setLength, resetPlayback and setSelectedItem, and each of these
 * redraws only the rows it affects.
 */
package com.nordaza.code.activity.study.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordaza.code.activity.study.BaseSayActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ScoreUtil;
import com.nordaza.ktslib.R;

/**
 * 听我说的句子列表: 点一句放原音; 每句有录音、回放和得分
 */
public class LookAndSayAdapter extends RecyclerView.Adapter<LookAndSayAdapter.Holder> {

    /**
     * Callbacks from a row; each click index is the row's adapter position at click time, and
     * onColorDisplayChanged is raised during binding when the colour markup computed from a score
     * differs from the stored one.
     */
    public interface ItemActionListener {
        void onItemSelected(int index);

        void onListenClick(int index);

        void onRecordClick(int index);

        void onPlayRecordClick(int index);

        void onColorDisplayChanged(int index, String text);
    }

    private final BaseSayActivity activity;
    private final ItemActionListener listener;
    /**
     * The highlighted row, set from the constructor and setSelectedItem; it need not equal
     * activity.currentIndex, which decides where state and progress are drawn.
     */
    private int selected;
    /**
     * States 0, 2, 3 and 4 mark the current row active, and 2 and 4 also relabel its record
     * button; -1 marks no row active.
     */
    private int state = -1;
    /**
     * position and length are shared by all rows but drawn only on the current row; the progress
     * bar takes them as given.
     */
    private int position = 0;
    private int length = 0;

    public LookAndSayAdapter(BaseSayActivity activity, int selectedIndex, ItemActionListener listener) {
        this.activity = activity;
        this.selected = selectedIndex;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final ProgressBar progress;
        final TextView record;
        final TextView play;
        final TextView score;

        Holder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.lookandsay_item_text);
            progress = (ProgressBar) v.findViewById(R.id.lookandsay_item_progress);
            record = (TextView) v.findViewById(R.id.lookandsay_item_record);
            play = (TextView) v.findViewById(R.id.lookandsay_item_play);
            score = (TextView) v.findViewById(R.id.lookandsay_item_score);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty sentenceList gives zero rows instead of failing.
        return CheckUtil.isEmpty(activity.sentenceList) ? 0 : activity.sentenceList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.study_lookandsay_item, parent, false);
        // Each new row is rescaled with the same Library.scale used for activity layouts.
        RelayoutViewTool.relayoutViewWithScale(v, Library.scale);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder h, int i) {
        SentenceXML s = activity.sentenceList.get(i);
        if (s.getSentenceScoreXML() != null) {
            // The colours are recomputed from the score on every bind; the listener is told only
            // when they differ, and this row then draws whatever clorDisplay holds after it
            // returns.
            String colors = ScoreUtil.colorDisplay(s.getSentenceScoreXML());
            if (!colors.equals(s.newCourseModel.clorDisplay)) {
                listener.onColorDisplayChanged(i, colors);
            }
        }
        if (!CheckUtil.isEmpty(s.newCourseModel.clorDisplay)) {
            h.text.setText(Html.fromHtml(s.newCourseModel.clorDisplay));
        } else {
            h.text.setText(s.getText());
        }
        h.itemView.setSelected(i == selected);
        // Example: with currentIndex 2, state 2 and length 3000, row 2 shows the bar and 录音中,
        // while every other row shows 录音 and no bar.
        boolean active = i == activity.currentIndex && (state == 0 || state == 2 || state == 3 || state == 4);
        h.progress.setVisibility(active && length > 0 ? View.VISIBLE : View.INVISIBLE);
        // Never below 1, so a length of 0 still gives the bar a valid range while it is hidden.
        h.progress.setMax(Math.max(1, length));
        h.progress.setProgress(position);
        h.record.setText(i == activity.currentIndex && state == 2 ? "录音中" : i == activity.currentIndex && state == 4 ? "评分中" : "录音");
        // A negative score leaves the label empty; 0 or more shows as, e.g., 70分.
        h.score.setText(s.newCourseModel.score >= 0 ? s.newCourseModel.score + "分" : "");
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured from i, so the index
                // stays correct after rows move without a rebind.
                int index = h.getAdapterPosition();
                // Highlights the row first, then reports the selection and a listen request, in
                // that order.
                setSelectedItem(index);
                listener.onItemSelected(index);
                listener.onListenClick(index);
            }
        });
        h.record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecordClick(h.getAdapterPosition());
            }
        });
        h.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayRecordClick(h.getAdapterPosition());
            }
        });
    }

    /** Redraws the active sentence for the screen's state. */
    public void refreshState(int state) {
        this.state = state;
        // Only the current row is redrawn; if currentIndex has moved since the last call, the
        // previous row keeps its old drawing until refreshItem or another rebind.
        notifyItemChanged(activity.currentIndex);
    }

    public void refreshItem(int index, int state) {
        // Like refreshState but for an explicit row, e.g. the one just left when currentIndex
        // moves.
        this.state = state;
        notifyItemChanged(index);
    }

    /** Playback or take position of the active sentence, in ms. */
    public void setPosition(int position, int state) {
        this.position = position;
        // Both setters also set the state, so progress cannot change without the state being
        // restated.
        refreshState(state);
    }

    public void setLength(int length, int state) {
        this.length = length;
        refreshState(state);
    }

    public void resetPlayback() {
        // A zero length hides the bar on the next bind of the current row.
        position = 0;
        length = 0;
        notifyItemChanged(activity.currentIndex);
    }

    /** Highlights the row; does not report it back. */
    public void setSelectedItem(int index) {
        int old = selected;
        selected = index;
        // Both the old and the new row are redrawn so the old one loses its highlight; with the
        // same index the row is simply redrawn twice.
        notifyItemChanged(old);
        notifyItemChanged(index);
    }
}
