/*
 * Shows a placeholder for a sub-question type the app cannot display. The title tells the user the
 * type is not supported, and the sub-question's image is shown when it has one. The constructor
 * stores the activity, indices and callback and then calls initView. initView inflates a shared
 * layout and uses only its title and image views. All listener methods are empty, so the view
 * records no answer and reacts to no events.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.homework.adapter.HomeWorkSubItemListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.homework.SmallQuestionType1256;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.ktslib.R;

/**
 * 不支持题型
 * */
public class UnsupportedQuestionView extends BaseImgLineView implements HomeWorkSubItemListener {
    /**构造器*/
    public UnsupportedQuestionView(Context context) {
        super(context);
    }

    /**构造器*/
    public UnsupportedQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**构造器*/
    public UnsupportedQuestionView(HomeWorkActivity activity, int questionIndex, int subIndex, HomeWorkItemCallback callback) {
        super(activity);
        // Inherited fields must be set before initView, which reads the activity and both indices.
        this.activity = activity;
        this.questionIndex = questionIndex;//题号
        this.subIndex = subIndex;//小题号
        this.callback = callback;

        initView();
    }

    private TextView titleView = null;//标题
    private ImageView titleImage = null;//标题图片

    @Override
    public void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Reuses an existing layout; only the q_sub_title and q_sub_title_img views are looked up
        // from it.
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.homework_subgroup_viewpage_choose_bottom, null);
        this.addView(rootView, params);
        this.setGravity(Gravity.TOP);//控件垂直居顶布局

        titleView = (TextView) rootView.findViewById(R.id.q_sub_title);
        // With no question text, the title is the one-based sub-question number followed by the
        // message. For subIndex 0, " 1." goes through formatContent and the message is appended
        // after it.
        if(CheckUtil.isEmpty(BaseActivity.getSafeString(this.activity.getSubQuestion(questionIndex, subIndex).getQuestion()))){
            titleView.setText(Html.fromHtml(formatContent(" " + (subIndex + 1) + ".\n") + "\n 当前题型暂不支持"));
        }else{
            // The message comes first, followed by the formatted sub-question content, or by the
            // question text itself when it holds no content object.
            SmallQuestionType1256 content = this.activity.getSubQuestion(questionIndex, subIndex).getSmallQuestionType1256();
            // The chosen text passes through BaseActivity.formatText and then, with the message in
            // front, through formatContent before being rendered as HTML.
            titleView.setText(Html.fromHtml(formatContent("当前题型暂不支持\n" + BaseActivity.formatText(CheckUtil.isEmpty(content) ? this.activity.getSubQuestion(questionIndex, subIndex).getQuestion() : content.getContent()))));
        }

        titleImage = (ImageView) rootView.findViewById(R.id.q_sub_title_img);
        //加载缓存图片
        if (!CheckUtil.isEmpty(this.activity.getSubQuestion(questionIndex, subIndex).getImage())) {
            titleImage.setVisibility(View.VISIBLE);
            // A locally stored copy of the image is decoded directly; otherwise the image is
            // fetched from the activity's image base URL plus the image name.
            if(FileUtils.checkFileLExists(HomeWorkActivity.getImagePath(this.activity.getSubQuestion(questionIndex, subIndex).getImage()))){
                Bitmap bitmap = this.activity.getLocalBitmap(this.activity.getSubQuestion(questionIndex, subIndex).getImage());
                titleImage.setImageBitmap(bitmap);
            } else {
                ImageLoading.getInstance().downLoadImage(titleImage, this.activity.getImageBaseUrl() + this.activity.getSubQuestion(questionIndex, subIndex).getImage() , 0, 0);
            }
        } else {
            titleImage.setVisibility(View.GONE);
        }
    }

    /**
     * All four listener callbacks are empty, so nothing here changes after the view is built.
     */
    @Override
    public void onItemSelected(int subIndex) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setPosition(int position) {

    }

    @Override
    public void onItemBound(int subIndex) {

    }
}
