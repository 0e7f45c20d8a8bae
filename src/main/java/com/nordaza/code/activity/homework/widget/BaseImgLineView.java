/*
 * Base for question pages. It holds the activity, the question indices and callbacks that
 * subclasses set, the root layout, and the sub-question audio controls. A subclass sets its
 * fields, calls initView, and there calls playAudio(name) once rootView exists to wire up the
 * audio row. setPlayState only stores the state; refreshLayout redraws the button and ring from it
 * and from the activity's static audio position and duration. addView scales every child, and the
 * empty public methods are hooks that pages override.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.HomeWorkItemCallback;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.service.AudioController;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.AbCircleProgressBar;
import com.nordaza.ktslib.R;

/**
 * 题目页基类: 所在作业页、题号、回调、布局和小题音频 (播放按钮与进度环)。
 * 子类先设字段再自己调 initView()。
 */
public abstract class BaseImgLineView extends LinearLayout {
    protected HomeWorkActivity activity = null;
    protected RelativeLayout rootView = null;
    /** 大题号/小题号, 各子类用其中一组名字 */
    protected int questionIndex = 0;
    protected int subIndex = 0;
    protected int parentIndex = 0;
    protected int sonIndex = 0;
    protected int pageIndex = 0;
    protected HomeWorkItemCallback callback = null;
    protected HomeWorkItemCallback listener = null;
    /** 0 播放进度, 7 停止, -1 无 */
    protected int playState = -1;
    protected View bottomTools = null;
    protected View contentView = null;
    protected int itemPosition = 0;
    /**
     * Set in both constructors. A subclass can replace it before playAudio(name), which applies it
     * to the ring.
     */
    protected int[] progressColors = null;

    /**
     * Empty means the page has no sub-question audio, and playAudio() then does nothing.
     */
    private String audioName = "";
    private ImageView playButton = null;
    private AbCircleProgressBar playProgress = null;

    public BaseImgLineView(Context context) {
        super(context);
        progressColors = new int[]{getResources().getColor(R.color.light_blue)};
    }

    public BaseImgLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressColors = new int[]{getResources().getColor(R.color.light_blue)};
    }

    public abstract void initView();

    /** Every page layout is drawn for the 360px design and scaled here. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other addView overloads route through this one, so each child is scaled once when it
        // is attached.
        RelayoutViewTool.relayoutViewWithScale(child, Library.scale);
        super.addView(child, index, params);
    }

    /** Question text to HTML: line breaks become br, tags stay. */
    protected String formatContent(String text) {
        return BaseActivity.formatHtml(text);
    }

    protected String formatText(String text) {
        return formatContent(text);
    }

    /** The stem of a matching question as plain text, "" when it has none. */
    protected String getTitleText(String text) {
        // Html.fromHtml drops the tags and trim removes surrounding whitespace; for example, "<p>
        // Match </p>" gives "Match".
        return Html.fromHtml(formatContent(text)).toString().trim();
    }

    /**
     * Shows the sub-question audio row when there is audio; its button plays it. Nothing plays
     * until the button (or setPosition of a page that replays) asks.
     */
    protected void playAudio(String audioName) {
        this.audioName = audioName;
        // rootView must already be set, because the audio row is looked up inside it.
        bottomTools = rootView.findViewById(R.id.q_bottom_tools);
        contentView = bottomTools;
        if (CheckUtil.isEmpty(audioName)) {
            bottomTools.setVisibility(View.GONE);
            return;
        }
        bottomTools.setVisibility(View.VISIBLE);
        playButton = (ImageView) rootView.findViewById(R.id.q_bottom_play_bt);
        playProgress = (AbCircleProgressBar) rootView.findViewById(R.id.q_bottom_play_progress);
        // Colours are applied only here, so progressColors must be changed before this call to
        // take effect.
        playProgress.setArcColors(progressColors);
        rootView.findViewById(R.id.q_bottom_play_bt_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    /** Plays (or pauses/resumes) the sub-question audio. */
    protected void playAudio() {
        if (!CheckUtil.isEmpty(audioName)) {
            HomeWorkActivity.setCursorPlaying(false);
            activity.playAudioFile(HomeWorkActivity.getLocalFilePath(audioName), false);
        }
    }

    /** Plays (or pauses/resumes) the big-question audio. */
    protected void playLocalAudio(String localPath) {
        activity.playAudioFile(localPath, true);
    }

    /** Redraws the sub-question play button and ring from playState and the activity's audio state. */
    protected void refreshLayout() {
        // Pages whose playAudio(name) found no audio never set playButton, so they stop here.
        if (CheckUtil.isEmpty(playButton)) {
            return;
        }
        if (playState == 0) {
            // Example: duration -1 and position -1 count as stopped, and so do duration 5000 with
            // position 5000. Duration 5000 with position 1200 shows the ring at 1200 of 5000. The
            // button shows play when stopped or when AudioController's state is 2, and pause
            // otherwise.
            boolean stopped = (HomeWorkActivity.audioDuration <= -1 && HomeWorkActivity.audioPosition <= -1)
                    || HomeWorkActivity.audioDuration == HomeWorkActivity.audioPosition;
            playProgress.setVisibility(stopped ? View.GONE : View.VISIBLE);
            playButton.setImageResource(stopped || AudioController.getState() == 2
                    ? R.mipmap.homework_play_bt : R.mipmap.homework_pause_bt);
            playProgress.setMax(HomeWorkActivity.audioDuration);
            playProgress.setProgress(HomeWorkActivity.audioPosition);
        } else if (playState == 7) {
            playProgress.setVisibility(View.GONE);
            playProgress.setProgress(0);
            playButton.setImageResource(R.mipmap.homework_play_bt);
            // The stop is handled once: resetting to -1 makes later refreshes do nothing until a
            // new state arrives.
            playState = -1;
        }
    }

    public void setPlayState(int playState) {
        // Only stores the state; the controls change when refreshLayout runs.
        this.playState = playState;
    }

    /**
     * Empty hooks follow; each page overrides the ones it needs. HSubPagerAdapter calls
     * setPosition when a page becomes current.
     */
    public void setSubPage(int sonIndex) {
    }

    public void refreshView() {
    }

    public void refreshItem(int position) {
    }

    public void resetItem(int position) {
    }

    public void onReset() {
    }

    public void updateItem(int position) {
    }

    public void onItemSelected(int subIndex) {
    }

    public void refresh() {
    }

    public void setPosition(int position) {
    }

    public void onItemBound(int subIndex) {
    }
}
