/*
 * Shows one sub-question whose options are images, always laid out as a two-column grid through
 * HomeWorkSubImageAdapter. The page plays the type-1256 part's audio when that part exists, uses
 * its content or a numbered fallback as the title, and shows an optional stem image, either local
 * or downloaded. The adapter receives this view as its item listener, so refreshItem redraws one
 * option; setPlayState redraws the inherited playback controls.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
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
import com.nordaza.code.activity.homework.adapter.HomeWorkSubImageAdapter;
import com.nordaza.code.activity.homework.adapter.HomeWorkSubItemListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

public class HomeWorkSubImageChooseView extends BaseImgLineView implements HomeWorkSubItemListener {
	private TextView subTitle = null;
	private ImageView subTitleImage = null; // 子表题题图片
	private XRecyclerView subRecyclerList = null;
	private HomeWorkSubImageAdapter imageAdapter = null;

	public HomeWorkSubImageChooseView(Context context) {
		super(context);
	}

	public HomeWorkSubImageChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The activity and indexes must be assigned before initView reads them; the Context
	 * constructors do not build the page.
	 */
	public HomeWorkSubImageChooseView(HomeWorkActivity activity, int parentIndex, int sonIndex, HomeWorkItemCallback callback)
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
		
		subTitle = (TextView) rootView.findViewById(R.id.q_sub_title);
		if(!CheckUtil.isEmpty(activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256()))
		{
			// Audio plays only when the type-1256 part exists, and its audio comes from that part.
			playAudio(  
					BaseActivity.safeString(activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256().getAudio()));
		}
		if(!CheckUtil.isEmpty(
				activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256()
				) &&
				!CheckUtil.isEmpty(BaseActivity.safeString(activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256().getContent())))
		{
			subTitle.setText(Html.fromHtml(formatText(
							BaseActivity.formatHtml(
			        				activity.getSubQuestion(parentIndex, sonIndex).getSmallQuestionType1256().getContent()
			        				))));
		}
		else
		{
			// The fallback title is the one-based number; for example, sonIndex 2 gives " 3 .\n"
			// before formatText.
			subTitle.setText(Html.fromHtml(formatText(" " + (sonIndex+1) + " .\n")));
		}
		
		subTitleImage = (ImageView) rootView.findViewById(R.id.q_sub_title_img);
		// 子表题题干
		if (!CheckUtil.isEmpty(activity.getSubQuestion(parentIndex, sonIndex).getImage())) {
			subTitleImage.setVisibility(View.VISIBLE);
			// A local copy of the image is used when the file exists; otherwise the image is
			// downloaded from the base URL plus its path.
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

		// Unlike the choice view, the grid is built on every initView call, with no null check and
		// no list alternative.
		subRecyclerList = (XRecyclerView) rootView.findViewById(R.id.q_sub_xrecycler_list);
        subRecyclerList.setLayoutManager(new GridLayoutManager(activity, 2));
        imageAdapter = new HomeWorkSubImageAdapter(activity, listener, this, parentIndex, sonIndex);
        subRecyclerList.setItemAnimator(new DefaultItemAnimator());
        // The adapter loads its data before it is attached to the list.
        imageAdapter.initData();
        subRecyclerList.setAdapter(imageAdapter);

	}

	@Override
	public void refreshItem(int position) {
		// Redraws one image option; it needs imageAdapter, which initView creates.
		imageAdapter.updateItem(position);
	}

}
