/*
 * Shows the options of a single-choice sub-question in a RecyclerView. initData loads the options
 * from the sub-question's content. Each bind reads the current user answer straight from the
 * activity's sub-question, so the highlight follows the model. A tap changes the model's answer,
 * reports it through the callback and then asks the owning page to redraw through refreshItem. In
 * read-only mode taps are ignored and the colours mark the correct key and any wrong choice. The
 * image variant reuses all of this and swaps only the row layout.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.model.homework.SmallQuestionType1256;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题选项: 点选项即作答 (答案为选项 key), 再点同一项取消; 批阅时正确项绿色, 选错的红色
 */
public class HomeWorkSubChooseAdapter extends RecyclerView.Adapter<HomeWorkSubChooseAdapter.OptionHolder> {
    private HomeWorkActivity activity;
    private HomeWorkItemCallback listener;
    private HomeWorkSubItemListener view;
    private int parentIndex;
    private int sonIndex;
    private List<SmallQuestionType1256.Option> options = new ArrayList<SmallQuestionType1256.Option>();

    public HomeWorkSubChooseAdapter(HomeWorkActivity activity, HomeWorkItemCallback listener, HomeWorkSubItemListener view,
                                    int parentIndex, int sonIndex) {
        this.activity = activity;
        this.listener = listener;
        this.view = view;
        this.parentIndex = parentIndex;
        this.sonIndex = sonIndex;
    }

    public void initData() {
        SmallQuestionType1256 content = activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256();
        // A sub-question without this content gets zero options. Otherwise the content's own list
        // is used.
        options = content == null ? new ArrayList<SmallQuestionType1256.Option>() : content.getOptions();
    }

    /** The chosen option changed: every option may look different now. */
    public void updateItem(int position) {
        // The position argument is not used; the whole list is rebound.
        notifyDataSetChanged();
    }

    /**
     * Subclasses override only this method; the layout must contain the text and image ids that
     * OptionHolder looks up.
     */
    protected int getItemLayout() {
        return R.layout.homework_choose_item;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(activity).inflate(getItemLayout(), parent, false);
        RelayoutViewTool.relayoutViewWithScale(item, Library.scale);
        return new OptionHolder(item);
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, int position) {
        final SmallQuestion question = activity.getSubQuestion(parentIndex, sonIndex);
        final SmallQuestionType1256.Option option = options.get(position);
        // An option counts as chosen when its key equals the stored answer. For example, key "B"
        // is chosen when useranswer is "B".
        boolean chosen = option.getKey().equals(question.getUseranswer());
        // Example: key "A" with text "cat" shows "A. cat", and key "A" with empty text shows just
        // "A".
        holder.text.setText(CheckUtil.isEmpty(option.getText()) ? option.getKey() : option.getKey() + ". " + option.getText());
        holder.itemView.setBackgroundResource(chosen ? R.color.homework_option_selected : R.color.white);
        int textColor = R.color.text_color;
        // Example in read-only mode: if the answer is "B" and the user chose "C", B turns green, C
        // turns red and the rest keep the default colour. A correct choice shows green only.
        if (activity.isReadOnly()) {
            if (option.getKey().equals(question.getAnswer())) {
                textColor = R.color.home_work_item_right_bg;
            } else if (chosen) {
                textColor = R.color.home_work_item_wrong_bg;
            }
        }
        holder.text.setTextColor(activity.getResources().getColor(textColor));
        if (CheckUtil.isEmpty(option.getImage())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // A copy already stored on the device is used first. Otherwise the image is downloaded
            // from the activity's image base URL joined with the image name.
            if (FileUtils.checkFileLExists(HomeWorkActivity.getLocalFilePath(option.getImage()))) {
                holder.image.setImageBitmap(activity.getLocalBitmap(option.getImage()));
            } else {
                ImageLoading.getInstance().downLoadImage(holder.image, activity.getImageBaseUrl() + option.getImage(), 0, 0);
            }
        }
        // The listener is set again on every bind, so it captures the question and option of this
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isReadOnly()) {
                    return;
                }
                // Tapping the chosen option clears the answer (empty string and isdo 0). Tapping
                // any other option replaces the answer with that option's key. Each branch reports
                // to the callback.
                if (option.getKey().equals(question.getUseranswer())) {
                    question.setUseranswer("");
                    question.setIsdo(0);
                    listener.onAnswerCleared(sonIndex);
                } else {
                    question.setUseranswer(option.getKey());
                    question.setIsdo(1);
                    listener.onAnswerSelected(sonIndex);
                }
                // getAdapterPosition gives the holder's position at tap time, which can differ
                // from the position it was bound at.
                view.refreshItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;

        OptionHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.homework_choose_item_text);
            image = (ImageView) itemView.findViewById(R.id.homework_choose_item_img);
        }
    }
}
