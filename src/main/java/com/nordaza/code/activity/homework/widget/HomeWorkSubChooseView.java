/*
 * Shows one multiple-choice sub-question. The page plays the sub-question's audio when its
 * type-1256 part exists, shows that part's content or a numbered fallback as the title, and shows
 * an optional image. The options are listed through HomeWorkSubChooseAdapter, laid out as a
 * two-column grid or as a vertical list. The adapter gets this view as its item listener, so
 * refreshItem can redraw a single option, while setPlayState redraws the inherited playback
 * controls.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.activity.homework.adapter.HomeWorkSubChooseAdapter;
import com.nordaza.code.activity.homework.adapter.HomeWorkSubItemListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

public class HomeWorkSubChooseView extends BaseImgLineView implements HomeWorkSubItemListener {
	private TextView subTitle = null;
	private ImageView subTitleImage = null; // 子表题题图片
	private XRecyclerView subRecyclerList = null;
	private HomeWorkSubChooseAdapter chooseAdapter = null;

	public HomeWorkSubChooseView(Context context) {
		super(context);
	}

	public HomeWorkSubChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The fields must be assigned before initView, because it reads the activity and indexes; the
	 * Context constructors skip initView entirely.
	 */
	public HomeWorkSubChooseView(HomeWorkActivity activity, int parentIndex, int sonIndex, HomeWorkItemCallback callback)
    {
		super(activity);
			this.activity = activity;
		this.parentIndex = parentIndex;
		this.sonIndex = sonIndex;
		this.listener = callback;
		initView();
    }
	
	@Override
	public void setSubPage(int sonIndex) {
	}

	/**
	 * Redrawing is done by the inherited refreshLayout.
	 */
	@Override
	public void refreshView() {
		refreshLayout();
	}

	@Override
	public void setPlayState(int playState) {
		// Stores the state, but redraws only when the inherited bottom tools are visible.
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
		rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.homework_subgroup_viewpage_choose_bottom,
				null);
		addView(rootView, pp);
		setGravity(Gravity.TOP);
		if(!CheckUtil.isEmpty(activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256()))
		{
			// Audio is taken from the type-1256 part, so a sub-question without that part plays
			// nothing here.
			playAudio(
					BaseActivity.safeString(activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256().getAudio()));
		}
		
		subTitle = (TextView) rootView.findViewById(R.id.q_sub_title);
		if(!CheckUtil.isEmpty(
				activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256()
				) 
				&&
				!CheckUtil.isEmpty(BaseActivity.safeString(activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256().getContent())))
		{
			subTitle.setText(
					Html.fromHtml(formatText(
							BaseActivity.formatHtml(
			        				activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256().getContent()
			        				))));
		}
		else
		{
			// Without content, the title is just the one-based number; for example, sonIndex 0
			// gives " 1 .\n", which then passes through formatText.
			subTitle.setText(Html.fromHtml(formatText(" " + (sonIndex+1) + " .\n")));
		}
		
		subTitleImage = (ImageView) rootView.findViewById(R.id.q_sub_title_img);
		// 子表题题干
		if (!CheckUtil.isEmpty(activity.getSubQuestion(parentIndex, sonIndex).getImage())) {
			subTitleImage.setVisibility(View.VISIBLE);
			// A locally stored copy of the image is preferred; the image is downloaded from the
			// base URL only when no local file exists.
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

		// The null check keeps the list and its adapter from being built twice.
		if(CheckUtil.isEmpty(subRecyclerList))
		{
			subRecyclerList = (XRecyclerView) rootView.findViewById(R.id.q_sub_xrecycler_list);
	        if(activity.getSubQuestion(parentIndex, sonIndex).getIsImgLayout())
	        {
		        // Image-style options go into a two-column grid; all others go into a
		        // single-column list.
		        subRecyclerList.setLayoutManager(new GridLayoutManager(activity, 2));
	        }
	        else
	        {

		        subRecyclerList.setLayoutManager(new LinearLayoutManager(activity));
	        }
	        chooseAdapter = new HomeWorkSubChooseAdapter(activity, listener, this, parentIndex, sonIndex);
	        subRecyclerList.setItemAnimator(new DefaultItemAnimator());
	        // The adapter loads its data before it is attached to the list.
	        chooseAdapter.initData();
	        subRecyclerList.setAdapter(chooseAdapter);
		}

		refreshView();
	}

	@Override
	public void refreshItem(int position) {
		// Redraws one option; it needs chooseAdapter, which initView creates.
		chooseAdapter.updateItem(position);
	}
}
