/*
 * Shows a fill-in-the-blank sub-question with up to three text boxes, one per blank. The
 * constructor splits the stored correct answer and the user's saved answer into arrays. If there
 * are correct parts but no saved answer, it fills the user array with one empty string per correct
 * part. initView then builds the boxes from those arrays. While the question is editable, each box
 * writes its trimmed text into its own slot and saves the whole array back onto the sub-question
 * through AnswerJoiner, updating isdo as well. In read-only mode the boxes are locked and each one
 * is marked right or wrong against the matching correct part. The audio goes to playAudio when the
 * view is built, and refresh calls playAudio again.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerJoiner;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.homework.adapter.HomeWorkSubItemListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.ktslib.R;

/**
 * 完成句子
 * */
public class CompletionInputView  extends BaseImgLineView implements HomeWorkSubItemListener {
    /**构造器*/
    public CompletionInputView(Context context) {
        super(context);
    }

    /**构造器*/
    public CompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**构造器*/
    public CompletionInputView(HomeWorkActivity activity, int questionIndex, int subIndex, HomeWorkItemCallback callback) {
        super(activity);
        // Inherited fields set here must be in place before initView runs at the end of the
        // constructor.
        this.activity = activity;
        this.questionIndex = questionIndex;//题号
        this.subIndex = subIndex;//小题号
        this.callback = callback;

        // Question text comes from the sub-question's SmallQuestionType1256 content, passed
        // through BaseActivity.getSafeString.
        questionText = BaseActivity.getSafeString(this.activity.getSubQuestion(questionIndex, subIndex).getSmallQuestionType1256().getContent());
        // Answers are stored joined by ",,", so "cat,,dog" gives two blanks. The saved answer keeps
        // its trailing empty parts, so "cat,," gives two slots.
        if(!CheckUtil.isEmpty(this.activity.getSubQuestion(questionIndex, subIndex).getAnswer()))
            answers = this.activity.getSubQuestion(questionIndex, subIndex).getAnswer().split(",,");
        if(!CheckUtil.isEmpty(this.activity.getSubQuestion(questionIndex, subIndex).getUseranswer()))
            userAnswers = this.activity.getSubQuestion(questionIndex, subIndex).getUseranswer().split(",,", -1);

        // With correct parts but no saved answer, each slot starts as an empty string. For
        // example, the answer "cat,,dog" gives userAnswers ["", ""], so two empty boxes appear and
        // the watchers have slots to write into.
        if(!CheckUtil.isEmpty(answers) && CheckUtil.isEmpty(userAnswers)){
            userAnswers = new String[answers.length];
            for(int i = 0; i < answers.length; i++){
                userAnswers[i] = "";
            }
        }
        // Runs after both arrays are built, because initView decides the number of boxes and the
        // marking from them.
        initView();
    }

    private TextView titleView = null;//题目内容
    private ImageView titleImage = null;//题图
    private EditText input1 = null;//输入框1
    private EditText input2 = null;//输入框2
    private EditText input3 = null;//输入框3
    private TextView tip1 = null;//正确答案提示1
    private TextView tip2 = null;//正确答案提示2
    private TextView tip3 = null;//正确答案提示3
    private String questionText = "";//题目内容
    private LinearLayout inputLayout = null;//输入框外层布局
    /**
     * Holds one slot per box, and the watchers overwrite it in place. Its length decides how many
     * boxes are shown, up to three.
     */
    private String[] userAnswers = null;//练习答案
    /**
     * Split without a limit, so trailing empty parts of the correct answer are dropped.
     */
    private String[] answers = null;//正确答案

    @Override
    public void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Inflated without a parent; the params passed to addView make the inflated layout fill
        // this view.
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.homework_question_completion56, null);
        this.addView(rootView, params);
        this.setGravity(Gravity.TOP);//控件垂直居顶布局

        titleView = (TextView) rootView.findViewById(R.id.q_sub_title);
        titleImage = (ImageView) rootView.findViewById(R.id.q_sub_title_img);
        inputLayout = (LinearLayout) rootView.findViewById(R.id.answer_completion5_input_lay);

        // The sub-question's audio string, run through getSafeString, goes to playAudio each time
        // the view is built.
        if(!CheckUtil.isEmpty(this.activity.getSubQuestion(questionIndex, subIndex))){
            String audio = BaseActivity.getSafeString(this.activity.getSubQuestion(questionIndex, subIndex).getAudio());
            playAudio(audio);
        }

        // The title is set only when there is text; otherwise the layout's own title text stays.
        if(!CheckUtil.isEmpty(questionText)){
            titleView.setText(Html.fromHtml(formatContent(questionText)));
        }

        // With no correct answer or no user slots, the whole input area is hidden. In that case
        // the box and tip fields are never looked up and stay null.
        if(CheckUtil.isEmpty(this.activity.getSubQuestion(questionIndex, subIndex).getAnswer()) || CheckUtil.isEmpty(userAnswers)){
            inputLayout.setVisibility(View.GONE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);

            input1 = (EditText) rootView.findViewById(R.id.answer_completion5_input_editview);
            input2 = (EditText) rootView.findViewById(R.id.answer_completion5_input_editview1);
            input3 = (EditText) rootView.findViewById(R.id.answer_completion5_input_editview2);
            tip1 = (TextView) rootView.findViewById(R.id.answer_completion5_input_testview);
            tip2 = (TextView) rootView.findViewById(R.id.answer_completion5_input_testview1);
            tip3 = (TextView) rootView.findViewById(R.id.answer_completion5_input_testview2);

            // In read-only mode the boxes cannot take focus and no watchers are attached, so
            // nothing the user does can change the saved answer.
            if(this.activity.isReadOnly()){
                input1.setFocusable(false);
                input1.setFocusableInTouchMode(false);
                input2.setFocusable(false);
                input2.setFocusableInTouchMode(false);
                input3.setFocusable(false);
                input3.setFocusableInTouchMode(false);
            }else{
                // Watchers are attached before the saved text is restored below. As a result, the
                // setText calls also run them and rewrite the stored user answer and isdo from the
                // restored text.
                input1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The box's full text is read and trimmed, so " cat " is stored as "cat".
                        // The whole array is then rejoined by AnswerJoiner and saved on the
                        // sub-question.
                        userAnswers[0] = input1.getText().toString().trim();
                        activity.getSubQuestion(questionIndex, subIndex).setUseranswer(AnswerJoiner.joinAnswers(userAnswers));//设置用户答案

                        // isdo is set from this box alone: 1 when its trimmed text is non-empty,
                        // otherwise 0.
                        if(!CheckUtil.isEmpty(userAnswers[0])){
                            activity.getSubQuestion(questionIndex, subIndex).setIsdo(1);
                        }else{
                            activity.getSubQuestion(questionIndex, subIndex).setIsdo(0);
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Same steps as the first box, writing slot 1.
                input2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        userAnswers[1] = input2.getText().toString().trim();
                        activity.getSubQuestion(questionIndex, subIndex).setUseranswer(AnswerJoiner.joinAnswers(userAnswers));//设置用户答案

                        if(!CheckUtil.isEmpty(userAnswers[1])){
                            activity.getSubQuestion(questionIndex, subIndex).setIsdo(1);
                        }else{
                            activity.getSubQuestion(questionIndex, subIndex).setIsdo(0);
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Same steps as the first box, writing slot 2.
                input3.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        userAnswers[2] = input3.getText().toString().trim();
                        activity.getSubQuestion(questionIndex, subIndex).setUseranswer(AnswerJoiner.joinAnswers(userAnswers));//设置用户答案

                        if(!CheckUtil.isEmpty(userAnswers[2])){
                            activity.getSubQuestion(questionIndex, subIndex).setIsdo(1);
                        }else{
                            activity.getSubQuestion(questionIndex, subIndex).setIsdo(0);
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            // Boxes follow the length of userAnswers: one slot shows only the first box, and slots
            // beyond the third get no box.
            if(userAnswers.length >= 1){
                input1.setVisibility(View.VISIBLE);
                input1.setText(userAnswers[0]);
                if(this.activity.isReadOnly()){
                    // The match is exact and case-sensitive through compareTo, so "Cat" against
                    // "cat" counts as wrong. An empty answer is always wrong; in that case the tip
                    // shows the correct part and the box gets the wrong colour and background.
                    if(!CheckUtil.isEmpty(userAnswers[0]) && answers[0].compareTo(userAnswers[0]) == 0){
                        input1.setTextColor(this.activity.getResources().getColor(R.color.home_work_item_right_bg));
                        input1.setBackground(this.activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_right));
                    }else{
                        tip1.setVisibility(View.VISIBLE);
                        tip1.setText(answers[0]);
                        input1.setTextColor(this.activity.getResources().getColor(R.color.home_work_item_wrong_bg));
                        input1.setBackground(this.activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_wrong));
                    }
                }
            }else{
                input1.setVisibility(View.GONE);
            }
            // Second box: shown and marked by the same rules, using slot 1 of both arrays.
            if(userAnswers.length >= 2){
                input2.setVisibility(View.VISIBLE);
                input2.setText(userAnswers[1]);

                if(this.activity.isReadOnly()){
                    if(!CheckUtil.isEmpty(userAnswers[1]) && answers[1].compareTo(userAnswers[1]) == 0){
                        input2.setTextColor(this.activity.getResources().getColor(R.color.home_work_item_right_bg));
                        input2.setBackground(this.activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_right));
                    }else{
                        tip2.setVisibility(View.VISIBLE);
                        tip2.setText(answers[1]);
                        input2.setTextColor(this.activity.getResources().getColor(R.color.home_work_item_wrong_bg));
                        input2.setBackground(this.activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_wrong));
                    }
                }
            }else{
                input2.setVisibility(View.GONE);
            }
            // Third box: shown and marked by the same rules, using slot 2 of both arrays.
            if(userAnswers.length >= 3){
                input3.setVisibility(View.VISIBLE);
                input3.setText(userAnswers[2]);

                if(this.activity.isReadOnly()){
                    if(!CheckUtil.isEmpty(userAnswers[2]) && answers[2].compareTo(userAnswers[2]) == 0){
                        input3.setTextColor(this.activity.getResources().getColor(R.color.home_work_item_right_bg));
                        input3.setBackground(this.activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_right));
                    }else{
                        tip3.setVisibility(View.VISIBLE);
                        tip3.setText(answers[2]);
                        input3.setTextColor(this.activity.getResources().getColor(R.color.home_work_item_wrong_bg));
                        input3.setBackground(this.activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_wrong));
                    }
                }
            }else{
                input3.setVisibility(View.GONE);
            }
        }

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

    @Override
    public void onItemSelected(int subIndex) {

    }

    @Override
    public void refresh() {
        // Replays audio through the no-argument playAudio from the base class.
        playAudio();
    }

    @Override
    public void setPosition(int position) {
        // The position is always stored, even when the refresh below is skipped.
        this.itemPosition = position;

        // Audio is replayed only when contentView exists and is visible.
        if (CheckUtil.isEmpty(contentView) || contentView.getVisibility() != View.VISIBLE)
            return;
        refresh();
    }

    @Override
    public void onItemBound(int subIndex) {

    }
}
