/*
 * A transparent overlay that draws each LineEntity as a straight coloured line from its left point
 * to its right point. The lines live in one list that callers can replace, append to, remove from,
 * or shift vertically as the list underneath scrolls. Each of these changes calls invalidate, so
 * onDraw repaints from the list. getXyList hands out that same list, so edits made through it
 * appear only at the next redraw.
 */
package com.nordaza.code.activity.homework.widget.imgline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.homework.LineEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 连线层: 盖在连线列表上, 画出每条线, 不接收触摸
 */
public class ImgLineWordDrawView extends View {
    private final List<LineEntity> xyList = new ArrayList<LineEntity>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImgLineWordDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 units scaled by Library.scale, so a scale of 2 gives a 6 px line.
        paint.setStrokeWidth(3 * Library.scale);
    }

    /** The live list of lines. */
    public List<LineEntity> getXyList() {
        return xyList;
    }

    public void setPainXYList(List<LineEntity> lines) {
        // Passing the view's own list, as returned by getXyList, would empty it before copying, so
        // the identity check skips the copy and only redraws.
        if (lines != xyList) {
            xyList.clear();
            xyList.addAll(lines);
        }
        invalidate();
    }

    public void updateLines(List<LineEntity> lines) {
        setPainXYList(lines);
    }

    public void setPaintLineList(LineEntity line) {
        xyList.add(line);
        invalidate();
    }

    /** Removes the line between the same two positions. */
    public void removeLine(LineEntity line) {
        // Walks backwards so that removing index i does not shift entries not yet visited; every
        // match is removed, duplicates included.
        for (int i = xyList.size() - 1; i >= 0; i--) {
            if (xyList.get(i).getParentPosition() == line.getParentPosition()
                    && xyList.get(i).getSonPosition() == line.getSonPosition()) {
                xyList.remove(i);
            }
        }
        invalidate();
    }

    /** Moves the lines with the list scrolled by dy. */
    public void scrollLines(int dy) {
        for (LineEntity line : xyList) {
            // Both ends move against the scroll, for example leftY 200 with dy 30 becomes 170; x
            // values are left as they are.
            line.setLeftY(line.getLeftY() - dy);
            line.setRightY(line.getRightY() - dy);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LineEntity line : xyList) {
            paint.setColor(line.getLineColor());
            canvas.drawLine(line.getLeftX(), line.getLeftY(), line.getRightX(), line.getRightY(), paint);
        }
    }
}
