/*
 * Shows banners as pages of a ViewPager that fills this frame, one full-size ImageView per banner,
 * and can turn them automatically. setImageResources copies the list and installs a fresh adapter.
 * The listener both loads each page's image and receives its clicks. startImageCycle and
 * stopImageCycle post and remove one repeating task on this view's queue, and the isScroll flag
 * guards it.
 */
package com.nordaza.code.activity.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordaza.code.model.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: 每项一页, 轮播时每 3 秒翻到下一页
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 3000;

    /** 点击和加载图片由使用者处理 */
    public interface OnBannerClickListenter {
        void onBannerClick(BannerEntity item, int index, View v);

        void loadBannerImage(String imgUrl, ImageView imageView);
    }

    private final ViewPager pager;
    private List<BannerEntity> banners = new ArrayList<BannerEntity>();
    private OnBannerClickListenter listener = null;
    private boolean isScroll = false;

    /**
     * Wraps from the last page to the first: with 3 banners, page 2 goes to (2+1)%3 = 0. With zero
     * or one banner the page does not move, but the task keeps rescheduling itself until it is
     * stopped.
     */
    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (banners.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size());
            }
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows a copy of the list, so the caller may refill its own list afterwards. */
    public void setImageResources(List<BannerEntity> list, OnBannerClickListenter listener) {
        this.banners = new ArrayList<BannerEntity>(list);
        this.listener = listener;
        pager.setAdapter(new BannerAdapter());
    }

    public void startImageCycle() {
        // The flag keeps a second call from posting another copy of the task, which would turn the
        // pages twice as often.
        if (!isScroll) {
            isScroll = true;
            postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    public void stopImageCycle() {
        isScroll = false;
        removeCallbacks(cycleTask);
    }

    /** True while the banners cycle. */
    public boolean getIsScorll() {
        return isScroll;
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final BannerEntity item = banners.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBannerClick(item, position, v);
                }
            });
            listener.loadBannerImage(item.img, imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Matches isViewFromObject: the object handed back by instantiateItem is the view
            // itself, so removing it is enough.
            container.removeView((View) object);
        }
    }
}
