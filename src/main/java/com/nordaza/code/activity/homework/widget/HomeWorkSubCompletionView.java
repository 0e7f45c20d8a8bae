/*
 * Shows one fill-in-the-blank sub-question. The constructor captures the question text, and
 * initView builds the answer list through AnswerJoiner only when the sub-question has an answer.
 * It then draws the title, in which each "________" blank can be replaced by the text entered so
 * far. Each refreshItem copies the adapter's answers into userAnswer and redraws the title, so the
 * typed answers appear inline in order.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import com.nordaza.code.activity.homework.adapter.AnswerJoiner;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.homework.adapter.HomeWorkSubItemListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

import java.util.regex.Matcher;

public class HomeWorkSubCompletionView extends BaseImgLineView implements HomeWorkSubItemListener {
	private TextView subTitle = null;
	private ImageView subTitleImage = null; // 子表题题图片

	private XRecyclerView subRecyclerList = null;
	private AnswerJoiner completionAdapter = null;
	/**
	 * Stays "" when the type-1256 part is missing; updateTitle then leaves the title untouched.
	 */
	private String content = "";

	public HomeWorkSubCompletionView(Context context) {
		super(context);
	}

	public HomeWorkSubCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * content and demoMode are set before initView because updateTitle, called from initView,
	 * reads content. The field initializer for demoMode runs before this body, so it does not
	 * overwrite the value read here.
	 */
	public HomeWorkSubCompletionView(HomeWorkActivity activity, int parentIndex, int sonIndex, HomeWorkItemCallback callback)
    {
		super(activity);
			this.activity = activity;
		this.parentIndex = parentIndex;
		this.sonIndex = sonIndex;
		this.listener = callback;
		demoMode = activity.isDemoMode();
		if(!CheckUtil.isEmpty(
				activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256()
				))
		{
			content = BaseActivity.safeString(
    				activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256().getContent());
		}
		initView();
    }
	
	private boolean demoMode = false;
	
	/**
	 * Turns a zero-based blank index into a one-based label; for example, 0 gives "( 1 )".
	 */
	public static String formatBlankNumber(int num)
	{
		return "( " + (num + 1) + " )";
	}
	
	/**
	 * 获取填充数据
	 * @param num
	 * @return
	 */
	public String getBlankAnswer(int num)
	{
		// Returns "" when the answers array is null, too short, or holds an empty entry at num.
		// For example, two answers and num 2 give "". It relies on completionAdapter, which
		// initView creates only when the sub-question has an answer.
		if(!CheckUtil.isEmpty(completionAdapter.getAnswers())
				&&
				completionAdapter.getAnswers().length >= (num + 1)
				&&
				!CheckUtil.isEmpty(completionAdapter.getAnswers()[num])
				)
		{
				return completionAdapter.getAnswers()[num];
		}
		else
		{
			return "";
		}
	}
	/**
	 * Written by refreshItem and read by updateTitle to decide whether the blanks should be
	 * filled.
	 */
	private String[] userAnswer = null;
	public String[] getUserAnswer() {
		return userAnswer;
	}
	public void setUserAnswer(String[] userAnswer) {
		this.userAnswer = userAnswer;
	}
	private String[] rightAnswer = null;
	public String[] getRightAnswer() {
		return rightAnswer;
	}
	public void setRightAnswer(String[] rightAnswer) {
		this.rightAnswer = rightAnswer;
	}
	
	// 用已填答案替换空格，未填的空格保持原样
	private String fillBlanks(String value) {
        String new_s = value;
        
		int num = 0;
		int pStart = -1;
        // Each pass handles the first remaining blank, and blank n takes answer n. An unanswered
        // blank becomes "----" so the next search moves on to the following blank instead of
        // finding the same one again.
        while((pStart = new_s.indexOf("________")) >= 0)
		{
        	if(!CheckUtil.isEmpty(getBlankAnswer(num)))
			{
        		// Matcher.quoteReplacement keeps "$" and "\" in a typed answer literal within
        		// replaceFirst.
        		new_s = 
        				new_s.replaceFirst("________", 
        						"<u>&nbsp;<font color='#1aa1e6'>&nbsp;" 
        				+ Matcher.quoteReplacement(getBlankAnswer(num)) + "&nbsp;</font>&nbsp;</u>");
			}
			else
			{
				new_s = new_s.replaceFirst("________", "----");
			}
			num++;
		}
        // The loop ends only with pStart negative, so this step always runs. It turns the "----"
        // placeholders back into visible blanks. For example, "I ________ to ________." with
        // answers ["go"] ends with "go" underlined and coloured, and the second blank restored.
        if(pStart < 0)
        {
            if(!CheckUtil.isEmpty(new_s) && new_s.length() > "----".length()
            		&&
            		new_s.indexOf("----") != -1
            		)
            {
            	new_s = new_s.replaceAll("----", "________");
            }
        }
        return new_s;
    }

	@Override
	public void setSubPage(int sonIndex) {
	}
	

	@Override
	public void refreshView() {
		refreshLayout();
	}
	
	/**
	 * Stores the state, but redraws only when the inherited bottom tools are visible.
	 */
	@Override
	public void setPlayState(int playState) {
		this.playState = playState;
		if(!CheckUtil.isEmpty(bottomTools) && bottomTools.getVisibility() == View.VISIBLE)
		{
			refreshView();
		}
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	public void initView() {
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.homework_question_completion1, null);
		addView(rootView, pp);
		setGravity(Gravity.TOP);
		
        if(!CheckUtil.isEmpty(activity.getSubQuestion(parentIndex, sonIndex)))
        {
        		// Unlike the choice views, audio here comes from the sub-question itself, not from
        		// its type-1256 part.
        		playAudio(BaseActivity.safeString(activity.getSubQuestion(parentIndex, sonIndex).getAudio()));
        }
		subTitle = (TextView) rootView.findViewById(R.id.q_sub_title);
		subTitleImage = (ImageView) rootView.findViewById(R.id.q_sub_title_img);
		// Without an answer, no list or adapter is created, and completionAdapter stays null.
		if (!CheckUtil.isEmpty(activity.getSubQuestion(parentIndex, sonIndex).getAnswer())) {
			subRecyclerList = (XRecyclerView) rootView.findViewById(R.id.q_sub_xrecycler_list);
	        subRecyclerList.setLayoutManager(new LinearLayoutManager(activity));
	        completionAdapter = new AnswerJoiner(activity, listener, this, parentIndex, sonIndex);
	        subRecyclerList.setItemAnimator(new DefaultItemAnimator());
	        completionAdapter.initData();
	        subRecyclerList.setAdapter(completionAdapter);
		}

		// The title is drawn only after the adapter may exist, because filling the blanks reads
		// answers from it.
		updateTitle();
		// 子表题题干
		if (!CheckUtil.isEmpty(activity.getSubQuestion(parentIndex, sonIndex).getImage())) {
			subTitleImage.setVisibility(View.VISIBLE);
			if(FileUtils.checkFileLExists(HomeWorkActivity.getLocalFilePath(activity.getSubQuestion(parentIndex, sonIndex).getImage())))
			{
				subTitleImage.setImageBitmap(activity.getLocalBitmap(activity.getSubQuestion(parentIndex, sonIndex).getImage()));
			}
			else
			{
				ImageLoading.getInstance().downLoadImage(subTitleImage, 
						activity.getImageBaseUrl() + activity.getSubQuestion(parentIndex, sonIndex).getImage(), 0, 0);
			}
		} else {
			subTitleImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshItem(int position) {
		// The position is not used; all answers are copied, then the whole title is redrawn.
		setUserAnswer(completionAdapter.getAnswers());
		updateTitle();
	}
	
	private void updateTitle()
	{		
        // Demo sub-questions and empty joined answers show the raw content; otherwise the blanks
        // are filled and the result goes through formatText.
        if(!CheckUtil.isEmpty(content))
        {
        	if(!activity.getSubQuestion(parentIndex, sonIndex).getIsDemo()
        			&& !CheckUtil.isEmpty(AnswerJoiner.joinAnswers(userAnswer))
        			)
        	{
            	subTitle.setText(
        				Html.fromHtml(formatText(
        						fillBlanks(content))));
        	}
        	else
        	{
            	subTitle.setText(Html.fromHtml(content));
        	}
        }
	}

}
