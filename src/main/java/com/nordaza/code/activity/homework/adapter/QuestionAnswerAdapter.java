/*
 * Builds an answer from word tiles tapped in order for an arranged completion question. initData
 * loads the tiles and rebuilds the tap order from the saved answer. Each tap toggles a tile in
 * chosen, and saveAnswer writes the joined texts back to the sub-question and reports through the
 * callback. The adapter then rebinds and tells the page. Binding labels chosen tiles with their
 * order and, in read-only mode, checks each chosen word against the key word at the same place.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.model.homework.SmallQuestionType1256;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 完成句子(网格): 按顺序点词块组成答案 (各词以 ",," 连接), 再点一次取下; 已选的词块标出序号。
 * 批阅时位置对的词块绿色, 错的红色。
 */
public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.WordHolder> {
    private HomeWorkActivity activity;
    private HomeWorkItemCallback callback;
    private HomeWorkSubItemListener view;
    private int questionIndex;
    private int subIndex;
    private List<SmallQuestionType1256.Option> words = new ArrayList<SmallQuestionType1256.Option>();
    /** The tapped word positions, in order. */
    private List<Integer> chosen = new ArrayList<Integer>();

    public QuestionAnswerAdapter(HomeWorkActivity activity, HomeWorkItemCallback callback, HomeWorkSubItemListener view,
                                 int questionIndex, int subIndex) {
        this.activity = activity;
        this.callback = callback;
        this.view = view;
        this.questionIndex = questionIndex;
        this.subIndex = subIndex;
    }

    /** The word tiles, and the saved answer taken back tile by tile. */
    public void initData() {
        SmallQuestion question = activity.getSubQuestion(questionIndex, subIndex);
        SmallQuestionType1256 content = question.getSmallQuestionType1256();
        words = content == null ? new ArrayList<SmallQuestionType1256.Option>() : content.getOptions();
        chosen.clear();
        if (!CheckUtil.isEmpty(question.getUseranswer())) {
            // Example: with tiles [like, I, like] and a saved answer that splits into I, like,
            // like, chosen becomes [1, 0, 2]. A saved word that matches no unused tile is skipped.
            for (String word : question.getUseranswer().split(AnswerJoiner.SEPARATOR)) {
                for (int i = 0; i < words.size(); i++) {
                    // Skipping tiles that are already used maps repeated words onto different
                    // tiles.
                    if (!chosen.contains(i) && words.get(i).getText().equals(word)) {
                        chosen.add(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole answer from chosen each time. An empty list sets isdo 0 and reports
     * onAnswerCleared, and any tile sets isdo 1 and reports onAnswerSelected.
     */
    private void saveAnswer() {
        String[] parts = new String[chosen.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = words.get(chosen.get(i)).getText();
        }
        SmallQuestion question = activity.getSubQuestion(questionIndex, subIndex);
        question.setUseranswer(AnswerJoiner.joinAnswers(parts));
        question.setIsdo(parts.length > 0 ? 1 : 0);
        if (parts.length > 0) {
            callback.onAnswerSelected(subIndex);
        } else {
            callback.onAnswerCleared(subIndex);
        }
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(activity).inflate(R.layout.homework_word_item, parent, false);
        RelayoutViewTool.relayoutViewWithScale(item, Library.scale);
        return new WordHolder(item);
    }

    @Override
    public void onBindViewHolder(final WordHolder holder, int position) {
        String word = words.get(position).getText();
        // order is -1 for a tile that has not been tapped. A chosen tile shows its 1-based place,
        // e.g. "3 word" for the third tap.
        int order = chosen.indexOf(position);
        holder.word.setText(order < 0 ? word : (order + 1) + " " + word);
        holder.word.setBackgroundResource(order < 0 ? R.color.homework_line_item_bg : R.color.homework_option_selected);
        int textColor = R.color.text_color;
        if (activity.isReadOnly() && order >= 0) {
            // Example: if the key splits to [I, like, apples], a tile chosen second that reads
            // "like" is green and one that reads "apples" is red. A place beyond the key's length
            // is red, and tiles that were not tapped keep the default colour.
            List<String> key = Arrays.asList(activity.getSubQuestion(questionIndex, subIndex).getAnswer().split(AnswerJoiner.SEPARATOR));
            textColor = order < key.size() && key.get(order).equals(word) ? R.color.home_work_item_right_bg : R.color.home_work_item_wrong_bg;
        }
        holder.word.setTextColor(activity.getResources().getColor(textColor));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isReadOnly()) {
                    return;
                }
                // Boxing makes chosen.remove take the object overload, which removes this value
                // instead of the element at that index.
                Integer tapped = holder.getAdapterPosition();
                // Example: with chosen [3, 1], tapping tile 3 leaves [1] and tapping tile 5 then
                // gives [1, 5].
                if (!chosen.remove(tapped)) {
                    chosen.add(tapped);
                }
                saveAnswer();
                // Every tile is rebound because removing one tile renumbers all the tiles chosen
                // after it.
                notifyDataSetChanged();
                view.onItemSelected(subIndex);
            }
        });
        // Runs on every bind, including scroll rebinds, so the page hears about each tile that is
        // bound.
        view.onItemBound(subIndex);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        TextView word;

        WordHolder(View itemView) {
            super(itemView);
            word = (TextView) itemView.findViewById(R.id.homework_word_item_text);
        }
    }
}
