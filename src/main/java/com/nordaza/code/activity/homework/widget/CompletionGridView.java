/*
 * Shows one sub-question whose answer options are laid out in a grid. The constructor reads the
 * question text from the activity's sub-question. initView inflates the layout and fills an
 * XRecyclerView from a QuestionAnswerAdapter, using a GridLayoutManager whose column count the
 * activity supplies for the question. It then shows the title, with an image read from local
 * storage or downloaded. The view passes itself to the adapter as its HomeWorkSubItemListener, but
 * every listener method is empty, so this view does nothing further after it is built.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.nordaza.code.activity.homework.adapter.QuestionAnswerAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

/**
 * 完成句子（网格）
 * */
public class CompletionGridView  extends BaseImgLineView implements HomeWorkSubItemListener {
    /**构造器*/
    public CompletionGridView(Context context) {
        super(context);
    }

    /**构造器*/
    public CompletionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**构造器*/
    public CompletionGridView(HomeWorkActivity activity, int questionIndex, int subIndex, HomeWorkItemCallback callback) {
        super(activity);
        // activity, questionIndex, subIndex and callback are inherited fields, and initView reads
        // all of them, so they must be set before the call at the end of the constructor.
        this.activity = activity;
        this.questionIndex = questionIndex;//题号
        this.subIndex = subIndex;//小题号
        this.callback = callback;

        // Read-only state is copied once here; later changes in the activity are not picked up.
        this.readOnly = this.activity.isReadOnly();
        // Question text comes from the sub-question's SmallQuestionType1256 content, passed
        // through BaseActivity.getSafeString before any formatting.
        questionText = BaseActivity.getSafeString(this.activity.getSubQuestion(questionIndex, this.subIndex).getSmallQuestionType1256().getContent());
        // When isarrange is non-zero, replaceAll removes every run of exactly eight underscores.
        // "I ________ go" becomes "I  go", a run of ten leaves two underscores behind, and a run
        // of sixteen vanishes completely.
        if(this.activity.getSubQuestion(questionIndex, this.subIndex).getIsarrange() != 0){
            questionText = questionText.replaceAll("________", "");
        }

        // Called last because initView needs questionText and the stored indices.
        initView();
    }

    private TextView titleView = null;//标题
    private ImageView titleImage = null;//标题图片
    private XRecyclerView answerList = null;//选项list
    private QuestionAnswerAdapter answerAdapter = null;//适配器
    private String questionText = "";//题目内容
    private boolean readOnly = false;//阅读状态

    @Override
    public void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so the size comes from the params given to addView, which
        // make the inflated layout fill this view.
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.homework_question_completion1, null);
        this.addView(rootView, params);
        this.setGravity(Gravity.TOP);

        titleView = (TextView) rootView.findViewById(R.id.q_sub_title);
        titleImage = (ImageView) rootView.findViewById(R.id.q_sub_title_img);
        answerList = (XRecyclerView) rootView.findViewById(R.id.q_sub_xrecycler_list);

        //网格布局, 动态列
        answerList.setLayoutManager(new GridLayoutManager(activity, this.activity.getColumnCount(questionIndex)));
        //设置适配器
        answerAdapter = new QuestionAnswerAdapter(activity, callback, this, questionIndex, subIndex);
        answerList.setItemAnimator(new DefaultItemAnimator());
        // initData fills the adapter before setAdapter, so the grid has its items at the first
        // layout. The adapter was built with this view as its sub-item listener and with the same
        // question and sub-question indices.
        this.answerAdapter.initData();
        answerList.setAdapter(answerAdapter);

        // The question text is turned into HTML by formatContent and rendered as styled text.
        titleView.setText(Html.fromHtml(formatContent(questionText)));
        // The image shows only when the sub-question names one. A copy at
        // HomeWorkActivity.getImagePath is decoded locally; otherwise it is fetched from the
        // activity's image base URL plus the image name.
        if (!CheckUtil.isEmpty(this.activity.getSubQuestion(questionIndex, subIndex).getImage())) {
            titleImage.setVisibility(View.VISIBLE);
            if (FileUtils.checkFileLExists(HomeWorkActivity.getImagePath(this.activity.getSubQuestion(questionIndex, subIndex).getImage()))) {
                Bitmap bitmap = this.activity.getLocalBitmap(this.activity.getSubQuestion(questionIndex, subIndex).getImage());
                titleImage.setImageBitmap(bitmap);
            } else {
                ImageLoading.getInstance().downLoadImage(titleImage, this.activity.getImageBaseUrl() + this.activity.getSubQuestion(questionIndex, subIndex).getImage(), 0, 0);
            }
        } else {
            titleImage.setVisibility(View.GONE);
        }
    }

    /**
     * All four listener callbacks are empty, so selection, refresh, position and bind events leave
     * this view unchanged.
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
