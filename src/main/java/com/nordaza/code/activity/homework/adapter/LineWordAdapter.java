/*
 * Lays out the two columns of a matching question as one flat list. After an optional title row,
 * even offsets are left-column items and odd offsets are right-column items. setData and
 * updateData only store the lists, so the caller must trigger the refresh. Each bind picks the
 * item for its slot, shows its text and image, colours it by its judged or selection state, and
 * sends taps to OnItemSelectListener with the adapter position and the column index. Once
 * submitted, taps are ignored.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.homework.SmallQuestionType4;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 连线题两列: 可选的标题行 (占两列) 之后左右交替, 左列第 i 项在 2i+h, 右列第 j 项在 2j+1+h
 * (h 为标题行数); 一列较短时用空格子补齐。
 */
public class LineWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    /** 点选左列 (parent) 或右列 (son) 条目 */
    public interface OnItemSelectListener {
        void onParentClick(int position, int selectIndex);

        void onSonClick(int position, int selectIndex);
    }

    private HomeWorkActivity activity;
    /**
     * Fixed at construction. It both blocks taps and switches colouring to right or wrong for
     * judged items.
     */
    private boolean isSubmitted;
    private String title;
    private OnItemSelectListener listener;
    private List<SmallQuestionType4.ParentBean.ZBean> parents = new ArrayList<SmallQuestionType4.ParentBean.ZBean>();
    private List<SmallQuestionType4.SonBean.Bean> sons = new ArrayList<SmallQuestionType4.SonBean.Bean>();

    public LineWordAdapter(HomeWorkActivity activity, boolean isMoreSelect, boolean isSubmitted, String title,
                           OnItemSelectListener listener) {
        this.activity = activity;
        this.isSubmitted = isSubmitted;
        this.title = title;
        this.listener = listener;
    }

    public void setData(List<SmallQuestionType4.ParentBean.ZBean> parents, List<SmallQuestionType4.SonBean.Bean> sons) {
        // Both lists are kept by reference and nothing is notified here; the caller has to refresh
        // the adapter.
        this.parents = parents;
        this.sons = sons;
    }

    public void updateData(List<SmallQuestionType4.ParentBean.ZBean> parents, List<SmallQuestionType4.SonBean.Bean> sons) {
        // Does the same as setData and does not notify either.
        setData(parents, sons);
    }

    private int getTitleCount() {
        return CheckUtil.isEmpty(title) ? 0 : 1;
    }

    /**
     * The offset the answer lines add to 2i+1 (left) and 2j+2 (right): 0 under a title row,
     * -1 without one.
     */
    public int getHeaderCount() {
        // Example without a title: left item 0 sits at position 0 = 2·0+1+(−1), and right item 0
        // at position 1 = 2·0+2+(−1).
        return getTitleCount() - 1;
    }

    public boolean isTitle(int position) {
        // Only position 0 can be the title, and only when the title is not empty.
        return position < getTitleCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(position) ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: with a title, 3 left items and 5 right items there are 1+2·5 = 11 positions;
        // left slots 3 and 4 become blank fillers.
        return getTitleCount() + 2 * Math.max(parents.size(), sons.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(activity).inflate(
                viewType == TYPE_TITLE ? R.layout.img_line_word_title : R.layout.img_line_word_item, parent, false);
        RelayoutViewTool.relayoutViewWithScale(item, Library.scale);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isTitle(position)) {
            ((TextView) holder.itemView.findViewById(R.id.img_line_word_title_text)).setText(Html.fromHtml(title));
            return;
        }
        // Example with a title: position 6 gives offset 5, so index 2 on the odd (right) side,
        // which is right item 2.
        final int index = (position - getTitleCount()) / 2;
        final boolean isParent = (position - getTitleCount()) % 2 == 0;
        SmallQuestionType4.Item item = null;
        if (isParent && index < parents.size()) {
            item = parents.get(index);
        } else if (!isParent && index < sons.size()) {
            item = sons.get(index);
        }
        View box = holder.itemView.findViewById(R.id.img_line_word_item_parent_layout);
        // A blank filler stays INVISIBLE rather than GONE, so it keeps its space and the columns
        // stay paired. Its listener is cleared because a recycled holder may still carry one from
        // an earlier item.
        if (item == null) {
            box.setVisibility(View.INVISIBLE);
            box.setOnClickListener(null);
            return;
        }
        box.setVisibility(View.VISIBLE);
        TextView text = (TextView) holder.itemView.findViewById(R.id.img_line_word_item_text);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.img_line_word_item_img);
        text.setText(BaseActivity.safeString(item.getText()));
        if (CheckUtil.isEmpty(item.getImage())) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            if (FileUtils.checkFileLExists(HomeWorkActivity.getLocalFilePath(item.getImage()))) {
                image.setImageBitmap(activity.getLocalBitmap(item.getImage()));
            } else {
                ImageLoading.getInstance().downLoadImage(image, activity.getImageBaseUrl() + item.getImage(), 0, 0);
            }
        }
        box.setBackgroundResource(getBoxColor(item));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSubmitted is checked when the tap happens, so submitted questions never reach
                // the listener.
                if (isSubmitted) {
                    return;
                }
                if (isParent) {
                    // The column index goes with the holder's current adapter position, so the
                    // listener knows both the item and the cell tapped.
                    listener.onParentClick(holder.getAdapterPosition(), index);
                } else {
                    listener.onSonClick(holder.getAdapterPosition(), index);
                }
            }
        });
    }

    /** Judged items show right or wrong; others show their pick state. */
    private int getBoxColor(SmallQuestionType4.Item item) {
        // A negative isTrue means the item has not been judged, so it keeps its selection colour
        // even after submission. Example: isTrue 1 gives green, 0 gives red and -1 falls through.
        if (isSubmitted && item.getIsTrue() >= 0) {
            return item.getIsTrue() == 1 ? R.color.home_work_item_right_bg : R.color.home_work_item_wrong_bg;
        }
        // isSelect values 1 and 3 share the selected colour, 2 gives light blue, and any other
        // value gives the plain item background.
        switch (item.getIsSelect()) {
            case 1:
            case 3:
                return R.color.homework_option_selected;
            case 2:
                return R.color.light_blue;
            default:
                return R.color.homework_line_item_bg;
        }
    }
}
