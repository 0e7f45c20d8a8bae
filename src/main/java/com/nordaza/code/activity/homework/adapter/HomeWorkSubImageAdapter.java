/*
 * Handles image-choice options with the same selection, colouring and click behaviour as
 * HomeWorkSubChooseAdapter. Only the row layout differs, so that layout must hold the same text
 * and image view ids.
 */
package com.nordaza.code.activity.homework.adapter;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.ktslib.R;

/**
 * 图片选择题选项: 同单选题, 选项是大图
 */
public class HomeWorkSubImageAdapter extends HomeWorkSubChooseAdapter {

    public HomeWorkSubImageAdapter(HomeWorkActivity activity, HomeWorkItemCallback listener, HomeWorkSubItemListener view,
                                   int parentIndex, int sonIndex) {
        super(activity, listener, view, parentIndex, sonIndex);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.homework_image_item;
    }
}
