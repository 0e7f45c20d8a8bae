/*
 * Builds the page for one big question: a header with a Roman numeral, the directions and a page
 * counter, an optional stem made of text and an image, an optional audio button with a circular
 * progress bar, and a pager of sub-question pages with a dot indicator. Everything is created in
 * initView from the activity's data for parentIndex. Playback changes come in through
 * setPlayState, which redraws the button and passes the state to the pager adapter. Switching
 * sub-pages stops any playing audio and records the new sub index. The view is also the adapter's
 * callback, so answer events from sub-items are forwarded to the outer listener.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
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
import com.nordaza.code.activity.homework.adapter.HSubPagerAdapter;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.practice.widget.CircleFlowIndicator;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IntegertoRoman;
import com.nordaza.code.widget.AbCircleProgressBar;
import com.nordaza.ktslib.R;

//大题页
public class HomeWorkBigQuestionView extends BaseImgLineView implements HomeWorkItemCallback {
	protected TextView headTitle = null; // 头标题
	protected TextView headNum = null; // 头数字
	private LinearLayout titleLayout = null; // 大题布局
	private LinearLayout bottomScrToolsLayout = null; // 大题题干，音频滚动布局
	private LinearLayout bigTitleLayout = null; // 大题题干布局
	private TextView bigTitleText = null; // 大题干文字
	private ImageView bigTitleImage = null; // 大题干图片
	private ImageView playButton = null; // 大题音频播放按钮
	private AbCircleProgressBar playProgress = null; // 大题进度条
	/**
	 * Pager holding one page per sub-question; it is created only in initView, so code that runs
	 * earlier must allow for null.
	 */
	protected HomeWorkSubViewPage subPage = null; // 子题view
	
	private LinearLayout indicatorLayout = null; // 下标布局
	private CircleFlowIndicator flowIndicator = null; // 下标
	private HSubPagerAdapter pagerAdapter = null; // 子题适配器
	private LinearLayout toolsLayout = null; // 音频按钮布局
	
	public HomeWorkBigQuestionView(Context context) {
		super(context);
	}

	public HomeWorkBigQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The two Context constructors inflate nothing; only this one builds the page. The inherited
	 * activity, parentIndex and listener fields must be set before initView, because initView
	 * reads them throughout.
	 */
	public HomeWorkBigQuestionView(HomeWorkActivity activity, int parentIndex, HomeWorkItemCallback callback)
    {
		super(activity);
			this.activity = activity;
		this.parentIndex = parentIndex;
		this.listener = callback;
		initView();
    }
	
	/**
	 * 暂停/播放音频
	 * 
	 * @param playState: 暂停/播放音频状态
	 */
	@Override
	public void setPlayState(int playState) {
		// The button is redrawn only when the audio tools are shown, which happens only when the
		// big question has audio. The adapter is told in either case, together with the activity's
		// playing index, so sub-pages can update their own controls.
		this.playState = playState;
		if(!CheckUtil.isEmpty(toolsLayout) && toolsLayout.getVisibility() == View.VISIBLE)
		{
			refreshView();
		}
		if(!CheckUtil.isEmpty(pagerAdapter))
		{
			pagerAdapter.updatePlayState(playState, HomeWorkActivity.getPlayingIndex());
		}

	}
	// 更新页数显示
	private void updatePageNum()
	{
		// Shows "current/total" from the activity, for example "3/12"; called again on each page
		// change.
		headNum.setText(activity.getQuestionNumber(parentIndex) + "/" + activity.getQuestionCount());
	}
	/**
	 * 设置自己的子页面
	 * 
	 * @param sonIndex: 子题页
	 */
	@Override
	public void setSubPage(int sonIndex) {
		// Moves the sub-question pager to the given page; it does nothing if initView has not yet
		// created the pager.
		if(!CheckUtil.isEmpty(subPage))
		{
			subPage.setSubItem(sonIndex, false);
		}
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
	 * 初始化视图
	 */
	@Override
	public void initView()
    {
    	RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
    			RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.homework_choose_texttext, null);
        addView(rootView, pp);
        setGravity(Gravity.TOP);
        
        headTitle = (TextView)rootView.findViewById(R.id.q_head_title);
        headNum = (TextView)rootView.findViewById(R.id.q_head_num);
        // The header is the Roman numeral of the one-based index plus the formatted directions;
        // for example, parentIndex 2 gives "III" followed by the directions.
        headTitle.setText(
        		IntegertoRoman.intToRoman(parentIndex + 1) 
        		+ BaseActivity.formatHtml(activity.getBigQuestion(parentIndex).getDirections()));
        
        titleLayout = (LinearLayout) rootView.findViewById(R.id.q_bigquestion_title_lay);
        // When the stem has an image, a different text view is used for the stem text, so text and
        // image can share the layout.
        if(!CheckUtil.isEmpty(activity.getBigQuestion(parentIndex).getImage()))
        {
        	bigTitleText = (TextView) rootView.findViewById(R.id.q_bigquestion_title_t);
        }
        else
        {
        	bigTitleText = (TextView) rootView.findViewById(R.id.q_bigquestion_title);
        }
        bigTitleImage = (ImageView) rootView.findViewById(R.id.q_bigquestion_title_img);
        bigTitleLayout = (LinearLayout) rootView.findViewById(R.id.q_bigquestion_title_layout);
        updatePageNum();
        playButton = (ImageView) rootView.findViewById(R.id.q_bottom_play_bt);
        playProgress = (AbCircleProgressBar) rootView.findViewById(R.id.q_bottom_play_progress);

		bottomScrToolsLayout = (LinearLayout) rootView.findViewById(R.id.q_bottom_scr_tools_lay);
        
        // 有大题干
        if(activity.getBigQuestion(parentIndex).getType().compareTo("4") != 0
        		&&
        		(
        				!CheckUtil.isEmpty(activity.getBigQuestion(parentIndex).getImage())
        				||
        				!CheckUtil.isEmpty(BaseActivity.safeString(activity.getBigQuestion(parentIndex).getText()))
        				||
        				!CheckUtil.isEmpty(BaseActivity.safeString(activity.getBigQuestion(parentIndex).getShared_info()))
        				))
        {
        	// Reached when the type is not "4" and at least one of image, text or shared info is
        	// non-empty. Text takes precedence over shared info; if there is neither, the text
        	// view is hidden and only the image remains.
        	titleLayout.setVisibility(View.VISIBLE);
        	// 大题干文字
        	bigTitleText.setVisibility(View.VISIBLE);
        	if(!CheckUtil.isEmpty(activity.getBigQuestion(parentIndex).getText()))
        	{
                bigTitleText.setText(Html.fromHtml(BaseActivity.formatHtml(activity.getBigQuestion(parentIndex).getText())));
        	}
        	else if(!CheckUtil.isEmpty(activity.getBigQuestion(parentIndex).getShared_info()))
        	{
        		bigTitleText.setText(Html.fromHtml(BaseActivity.formatHtml(activity.getBigQuestion(parentIndex).getShared_info())));
        	}
        	else
        	{
        		bigTitleText.setVisibility(View.GONE);
        	}
        	if(bigTitleText.getVisibility() == View.VISIBLE)
        	{
        		// The stem layout is shown only when there is text; otherwise it keeps whatever
        		// visibility the inflated layout gave it.
        		bigTitleLayout.setVisibility(View.VISIBLE);
        	}
        	// 大题干图片
        	if(!CheckUtil.isEmpty(activity.getBigQuestion(parentIndex).getImage()))
        	{
        		bigTitleImage.setVisibility(View.VISIBLE);
        		// The image address is the activity's base URL followed by the stem's relative
        		// image path.
        		ImageLoading.getInstance().downLoadImage(bigTitleImage, 
        				activity.getImageBaseUrl() + activity.getBigQuestion(parentIndex).getImage(), 0, 0);
        	}
        	else
        	{
        		bigTitleImage.setVisibility(View.GONE);
        	}
        }
        else
        {
        	titleLayout.setVisibility(View.GONE);
        }
        
        // 播放音频
        toolsLayout = (LinearLayout) rootView.findViewById(R.id.q_bottom_tools);
        // 有音频
        if(!CheckUtil.isEmpty(activity.getBigQuestion(parentIndex).getAudio()))
        {
        	// The title area is shown again here, so audio alone makes it visible even when the
        	// stem branch above hid it.
        	titleLayout.setVisibility(View.VISIBLE);
        	toolsLayout.setVisibility(View.VISIBLE);
        	rootView.findViewById(R.id.q_bottom_play_bt_layout).setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// 说明不是按钮游标，是正常播放
    				HomeWorkActivity.setCursorPlaying(false);
    				// Clears the cursor flag so the play is treated as a normal play, then plays
    				// the audio from its local file path.
    				playLocalAudio(HomeWorkActivity.getLocalFilePath(activity.getBigQuestion(parentIndex).getAudio()));
    			}
    		});
        	playProgress.setArcColors(progressColors);
        }
        else
        {
        	toolsLayout.setVisibility(View.GONE);
        }
        
        if(activity.getBigQuestion(parentIndex).getType().compareTo("3") == 0
        		&&
        		activity.getBigQuestion(parentIndex).getType_content().compareTo("3") == 0
        		)
        {
        	// Only the combination of type "3" and content type "3" gets the grouped background
        	// colour.
        	rootView.findViewById(R.id.view_group_sub_layout).setBackgroundColor(
        			activity.getResources().getColor(R.color.homework_group_bottom_color)
        			);
        }
        // 子题有多个
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.viewflowindic_ind_layout);
        // The dots appear only for more than one sub-question and only when the directions do not
        // contain "correct column"; for example, four sub-questions with "Tick the correct column"
        // keep the indicator hidden.
        if(activity.getSubQuestionList(parentIndex).size() > 1
        		&& activity.getBigQuestion(parentIndex).getDirections().indexOf("correct column") < 0)
        {
        	indicatorLayout.setVisibility(View.VISIBLE);
        }
        else
        {
        	indicatorLayout.setVisibility(View.GONE);
        }
        flowIndicator = (CircleFlowIndicator) rootView.findViewById(R.id.sub_viewflowindic);
        subPage = (HomeWorkSubViewPage) rootView.findViewById(R.id.homework_sub_group_smallquestion);
        // The adapter needs initData before the pager receives it. The indicator is then given the
        // sub-question count, linked to the pager in both directions, and placed on the first dot.
        pagerAdapter = new HSubPagerAdapter(activity, parentIndex, this);
        pagerAdapter.initData();
        subPage.init(activity, pagerAdapter, this);
        flowIndicator.setSetCountNum(activity.getSubQuestionList(parentIndex).size());
        flowIndicator.setViewFlow(subPage);
        subPage.setFlowIndicator(flowIndicator);
        flowIndicator.onSwitched(null, 0);
        subPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {                
            	// 移动下标
            	if(!CheckUtil.isEmpty(flowIndicator) && flowIndicator.getVisibility()==View.VISIBLE)
            	{
                    flowIndicator.onScrolled(position, positionOffset, positionOffsetPixels);
            	}
            }                    
            @Override
            public void onPageSelected(int position)
            {
        		// Any audio still playing is stopped on a page change. If it was the big
        		// question's audio, state 7 is set globally and in the adapter first, so the
        		// controls are reset as refreshView does for case 7.
        		if(HomeWorkActivity.isAudioPlaying())
        		{
        			if(HomeWorkActivity.isBigQuestionAudio())
        			{
        				HomeWorkActivity.setAudioState(7);
            			if(!CheckUtil.isEmpty(pagerAdapter))
            			{
            				pagerAdapter.updatePlayState(7, HomeWorkActivity.getPlayingIndex());
            			}
        			}
        			HomeWorkActivity.setCursorPlaying(false);
        			AudioController.stop();
        		}
            	// The new page index is recorded in the activity before the counter and indicator
            	// are updated.
            	HomeWorkActivity.setSubIndex(position);
        		
            	// 更新页数
            	updatePageNum();
            	// 移动下标
            	if(!CheckUtil.isEmpty(flowIndicator) && flowIndicator.getVisibility()==View.VISIBLE)
            	{
                	flowIndicator.onSwitched(null, position);
            	}
            }                    
            @Override
            public void onPageScrollStateChanged(int state) 
            {          
            }
        });

		// Draws the button and progress bar for the current playState once the page is built.
		refreshView();
    }
	
	// 刷新播放按钮与进度条
	@Override
	public void refreshView()
	{
		switch (playState) 
		{
			case 0:
				// In this state the progress bar is shown with the play icon, and the break skips
				// the progress update below.
				if(AudioController.getState() == 2)
				{
					playProgress.setVisibility(View.VISIBLE);
					playButton.setImageResource(R.mipmap.homework_play_bt);
					break;
				}
				else
				{
					// The progress bar is hidden when both duration and position are at most -1,
					// or when position has reached duration; otherwise the bar is shown with the
					// pause icon.
					if((HomeWorkActivity.audioDuration <= -1 && HomeWorkActivity.audioPosition <= -1)
							|| HomeWorkActivity.audioDuration == HomeWorkActivity.audioPosition
							)
					{
						playProgress.setVisibility(View.GONE);
						playButton.setImageResource(R.mipmap.homework_play_bt);
					}
					else
					{
						playProgress.setVisibility(View.VISIBLE);
						playButton.setImageResource(R.mipmap.homework_pause_bt);
					}
				}
		    	playProgress.setMax(HomeWorkActivity.audioDuration);
		    	// Progress only moves forward, unless it is still 0. For example, with progress at
		    	// 500, a position of 300 is ignored and a position of 700 is applied.
		    	if(playProgress.getProgress() == 0
		    			|| (playProgress.getProgress() >= 1
		    			&& HomeWorkActivity.audioPosition >= playProgress.getProgress())
		    			)
		    	{
		    		playProgress.setProgress(HomeWorkActivity.audioPosition);
		    	}
				break;
			case 7:
				if(!CheckUtil.isEmpty(playProgress))
				{
					playProgress.setVisibility(View.GONE);
					playProgress.setProgress(0);
				}
				if(!CheckUtil.isEmpty(playButton))
				{
					playButton.setImageResource(R.mipmap.homework_play_bt);
				}
				// Setting -1 makes later refreshes fall through to the default branch and do
				// nothing, until a new state arrives.
				playState = -1;
				break;

			default:
				break;
		}
	}

	@Override
	public void onAnswerSelected(int sonIndex) {
		// Passes the sub-question's answer event up to the outer callback, if one was given.
		if(!CheckUtil.isEmpty(listener))
		{
			listener.onAnswerSelected(sonIndex);
		}
	}

	@Override
	public void onAnswerCleared(int sonIndex) {
		// Passes the sub-question's clear event up to the outer callback, if one was given.
		if(!CheckUtil.isEmpty(listener))
		{
			listener.onAnswerCleared(sonIndex);
		}
	}

}
