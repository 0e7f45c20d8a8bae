/*
 * Shows one page of point-reading for a BaseSayActivity. bind decodes the page image and sets the
 * coloured sentence text and score. refresh reads the activity's mode and counters to set the
 * progress bar and the record label. Every button and tap goes to a PageEventListener with this
 * view's page index, and the view itself starts no playback or recording. The sentence's
 * rectangle, scaled from bitmap pixels to the ImageView, is drawn over the image and also decides
 * whether an image tap counts. release recycles the decoded bitmap when the page is discarded.
 */
package com.nordaza.code.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordaza.code.activity.study.BaseSayActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseBitmapActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ScoreUtil;
import com.nordaza.ktslib.R;

/**
 * 点读的一页: 页图上标出这一句的区域, 点区域或句子放原音; 录音、回放、句子列表、退出按钮; 进度和得分
 */
public class PointReadPageView extends LinearLayout {

    /**
     * Callbacks carry the page index given to the constructor, and this view ignores their boolean
     * results.
     */
    public interface PageEventListener {
        boolean onPlaybackRequested(int page);

        boolean onPlayToggled(int page);

        boolean onRecordRequested(int page);

        boolean onPageSwitched(int page);

        boolean onExit(int page);

        boolean onSentenceOpened(int page);

        void onColorChanged(int page, String colorValue);
    }

    private final BaseSayActivity activity;
    private final int page;
    private final PageEventListener listener;
    private final ImageView image;
    private final TextView text;
    private final TextView score;
    private final TextView record;
    private final ProgressBar progress;
    private final Paint paint = new Paint();
    private Bitmap bitmap = null;
    private SentenceXML sentence = null;
    /**
     * Last touch position on the image, relative to the image; it stays -1 until the first touch.
     */
    private float touchX = -1;
    private float touchY = -1;

    public PointReadPageView(BaseSayActivity context, int page, PageEventListener listener) {
        super(context);
        this.activity = context;
        this.page = page;
        this.listener = listener;
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        View.inflate(context, R.layout.study_pointread_page, this);
        RelayoutViewTool.relayoutViewWithScale(this, Library.scale);
        image = (ImageView) findViewById(R.id.pointread_page_image);
        text = (TextView) findViewById(R.id.pointread_page_text);
        score = (TextView) findViewById(R.id.pointread_page_score);
        record = (TextView) findViewById(R.id.pointread_page_record);
        progress = (ProgressBar) findViewById(R.id.pointread_page_progress);
        image.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                // Returning false leaves the event to the ImageView, so its click listener still
                // fires and reads the position stored from the final event.
                return false;
            }
        });
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch coordinates are relative to the image, while areaRect uses this view's
                // coordinates, so the image offset is added: image left 20 and touch x 50 test x
                // 70.
                if (areaRect().contains((int) touchX + image.getLeft(), (int) touchY + image.getTop())) {
                    PointReadPageView.this.listener.onPlayToggled(PointReadPageView.this.page);
                }
            }
        });
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PointReadPageView.this.listener.onPlayToggled(PointReadPageView.this.page);
            }
        });
        record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PointReadPageView.this.listener.onRecordRequested(PointReadPageView.this.page);
            }
        });
        findViewById(R.id.pointread_page_playback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PointReadPageView.this.listener.onPlaybackRequested(PointReadPageView.this.page);
            }
        });
        findViewById(R.id.pointread_page_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PointReadPageView.this.listener.onSentenceOpened(PointReadPageView.this.page);
            }
        });
        findViewById(R.id.pointread_page_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PointReadPageView.this.listener.onExit(PointReadPageView.this.page);
            }
        });
    }

    /** Shows the sentence: page image, words (coloured by the latest score) and score. */
    public void bind(SentenceXML s) {
        // The bitmap is decoded only when the image path changes, so sentences that share a page
        // image reuse it; release recycles the old bitmap first.
        if (sentence == null || !s.img_url.equals(sentence.img_url)) {
            release();
            bitmap = BitmapFactory.decodeFile(KutingshuoLibrary.getInstance().getDownloadDir() + BaseBitmapActivity.recordPath + s.img_url);
            image.setImageBitmap(bitmap);
        }
        sentence = s;
        // When a score exists, its colour markup is recomputed and reported if it differs. The
        // text below still reads newCourseModel.clorDisplay, so new colours appear only once the
        // listener has stored them there.
        if (s.getSentenceScoreXML() != null) {
            String colors = ScoreUtil.colorDisplay(s.getSentenceScoreXML());
            if (!colors.equals(s.newCourseModel.clorDisplay)) {
                listener.onColorChanged(page, colors);
            }
        }
        if (!CheckUtil.isEmpty(s.newCourseModel.clorDisplay)) {
            text.setText(Html.fromHtml(s.newCourseModel.clorDisplay));
        } else {
            text.setText(s.getText());
        }
        // A negative score hides the label: -1 gives an empty string and 85 gives 得分: 85.
        score.setText(s.newCourseModel.score >= 0 ? "得分: " + s.newCourseModel.score : "");
        refresh();
    }

    /** Redraws the play/record state and the progress from the screen's mode and counters. */
    public void refresh() {
        int mode = BaseActivity.getMode();
        boolean current = activity.currentIndex == page;
        // Only the page at the activity's currentIndex shows progress, and only in modes 0, 2, 3
        // or 4.
        boolean busy = current && (mode == 0 || mode == 2 || mode == 3 || mode == 4);
        progress.setVisibility(busy ? VISIBLE : INVISIBLE);
        // Max is kept at 1 or more, so a totalCount of 0 still gives a usable bar.
        progress.setMax(Math.max(1, activity.totalCount));
        progress.setProgress(activity.recordedCount);
        // Modes 2 and 4 relabel the record button on the current page; every other case shows 录音.
        record.setText(current && mode == 2 ? "录音中" : current && mode == 4 ? "评分中" : "录音");
        // Triggers dispatchDraw, so the area switches between outline and fill as the mode
        // changes.
        invalidate();
    }

    public void release() {
        // The image is detached before recycling so it never draws a recycled bitmap.
        image.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /** The sentence's area on the page image, in this view's coordinates; the whole image when it has none. */
    private Rect areaRect() {
        Rect r = new Rect(image.getLeft(), image.getTop(), image.getRight(), image.getBottom());
        if (bitmap == null || sentence == null || sentence.w <= 0 || sentence.h <= 0) {
            return r;
        }
        // Bitmap pixels map to view pixels by separate x and y factors, which assumes the image
        // stretches the bitmap over its bounds. Image width 600 over bitmap width 1200 gives 0.5,
        // so x 400 and w 200 become left +200 and right +300.
        float sx = image.getWidth() / (float) bitmap.getWidth();
        float sy = image.getHeight() / (float) bitmap.getHeight();
        return new Rect(r.left + (int) (sentence.x * sx), r.top + (int) (sentence.y * sy),
                r.left + (int) ((sentence.x + sentence.w) * sx), r.top + (int) ((sentence.y + sentence.h) * sy));
    }

    /** The area is marked; filled while its audio plays. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the rectangle lies on top of the page image.
        super.dispatchDraw(canvas);
        boolean playing = activity.currentIndex == page && BaseActivity.getMode() == 0;
        paint.setColor(playing ? 0x66ffc107 : 0xffff9800);
        paint.setStyle(playing ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawRect(areaRect(), paint);
    }
}
