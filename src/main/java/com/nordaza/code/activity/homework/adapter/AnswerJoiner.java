/*
 * Adapter for a fill-in-the-blank small question, with one EditText row per blank in the answer
 * key. Until initData runs, both arrays are empty and no rows show. initData sizes the arrays from
 * the key and fills them from the saved student answer. Each edit rewrites the whole joined answer
 * on the SmallQuestion, sets its isdo flag, and notifies the activity callback and the containing
 * view. In review mode the inputs are disabled and coloured against the key.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.widget.HomeWorkSubCompletionView;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

/**
 * 填空题: 每个空一行输入框; 各空答案以 ",," 连接存为学生答案 ("cat" 和 "" 得 "cat,,")。
 * 批阅时答对的空绿色, 答错的红色并给出正确答案。
 */
public class AnswerJoiner extends RecyclerView.Adapter<AnswerJoiner.BlankHolder> {
    public static final String SEPARATOR = ",,";

    private HomeWorkActivity activity;
    private HomeWorkItemCallback listener;
    private HomeWorkSubItemListener view;
    private int parentIndex;
    private int sonIndex;
    /**
     * Index i holds the key for blank i. Its length also gives the row count.
     */
    private String[] rightAnswers = new String[0];
    private String[] answers = new String[0];

    public AnswerJoiner(HomeWorkActivity activity, HomeWorkItemCallback listener, HomeWorkSubItemListener view,
                        int parentIndex, int sonIndex) {
        this.activity = activity;
        this.listener = listener;
        this.view = view;
        this.parentIndex = parentIndex;
        this.sonIndex = sonIndex;
    }

    /** Joins the parts with ",,", empty parts kept; null gives "". */
    public static String joinAnswers(String[] answers) {
        return answers == null ? "" : TextUtils.join(SEPARATOR, answers);
    }

    /** One row per blank of the key, filled from the saved answer. */
    public void initData() {
        SmallQuestion question = activity.getSubQuestion(parentIndex, sonIndex);
        // Limit -1 keeps trailing empty parts: "cat,,dog" and "cat,," both give two blanks, and
        // the second blank of "cat,," is empty.
        rightAnswers = question.getAnswer().split(SEPARATOR, -1);
        answers = new String[rightAnswers.length];
        // Missing saved parts become "" and extra ones are dropped. A saved "cat" against a
        // two-blank key gives ["cat", ""].
        String[] saved = CheckUtil.isEmpty(question.getUseranswer()) ? new String[0] : question.getUseranswer().split(SEPARATOR, -1);
        for (int i = 0; i < answers.length; i++) {
            answers[i] = i < saved.length ? saved[i] : "";
        }
    }

    /** The current answer, one entry per blank. */
    public String[] getAnswers() {
        return answers;
    }

    @Override
    public BlankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(activity).inflate(R.layout.homework_completion_item, parent, false);
        RelayoutViewTool.relayoutViewWithScale(item, Library.scale);
        final BlankHolder holder = new BlankHolder(item);
        holder.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the holder's position at edit time, so a recycled row writes to the blank
                // it currently shows.
                int position = holder.getAdapterPosition();
                // Text set by onBindViewHolder also reaches this watcher, and the binding flag
                // drops it so filling a row does not count as an answer. A negative position means
                // the row is not bound.
                if (holder.binding || position < 0) {
                    return;
                }
                answers[position] = s.toString().trim();
                SmallQuestion question = activity.getSubQuestion(parentIndex, sonIndex);
                question.setUseranswer(joinAnswers(answers));
                // When every blank is empty the joined string holds only separators, such as ",,",
                // which becomes empty once they are removed. isdo then drops to 0 and
                // onAnswerCleared fires. Any filled blank sets isdo to 1.
                if (CheckUtil.isEmpty(joinAnswers(answers).replace(SEPARATOR, ""))) {
                    question.setIsdo(0);
                    listener.onAnswerCleared(sonIndex);
                } else {
                    question.setIsdo(1);
                    listener.onAnswerSelected(sonIndex);
                }
                view.refreshItem(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BlankHolder holder, int position) {
        // binding is true only around setText, so the watcher ignores that change.
        holder.binding = true;
        holder.number.setText(HomeWorkSubCompletionView.formatBlankNumber(position));
        holder.input.setText(answers[position]);
        holder.binding = false;
        boolean readOnly = activity.isReadOnly();
        holder.input.setEnabled(!readOnly);
        // The tip is hidden before the read-only check, so a recycled row never keeps the tip of
        // another blank.
        holder.tip.setVisibility(View.GONE);
        if (readOnly) {
            // A blank counts as right only when it is non-empty and exactly equal to its key, case
            // included.
            boolean right = !CheckUtil.isEmpty(answers[position]) && answers[position].equals(rightAnswers[position]);
            holder.input.setTextColor(activity.getResources().getColor(right ? R.color.home_work_item_right_bg : R.color.home_work_item_wrong_bg));
            if (!right) {
                // A wrong or empty blank shows its key text under the input.
                holder.tip.setVisibility(View.VISIBLE);
                holder.tip.setText(rightAnswers[position]);
            }
        }
    }

    @Override
    public int getItemCount() {
        return answers.length;
    }

    static class BlankHolder extends RecyclerView.ViewHolder {
        TextView number;
        EditText input;
        TextView tip;
        /**
         * Set only while onBindViewHolder puts text into the input.
         */
        boolean binding = false;

        BlankHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.homework_completion_item_num);
            input = (EditText) itemView.findViewById(R.id.homework_completion_item_input);
            tip = (TextView) itemView.findViewById(R.id.homework_completion_item_tip);
        }
    }
}
