/*
 * Mutable value object for one drawn matching line. It holds both end points, the line's color and
 * the list positions of the two linked items. It also keeps a flag telling which end coordinates
 * are substitutes that need measuring again. No logic lives here; callers read and set every
 * field.
 */
package com.nordaza.code.model.homework;

/**
 * 一条连线: 左端 (leftX, leftY) 在左列条目右侧, 右端在右列条目左侧; 坐标相对列表。
 * parentPosition/sonPosition 是两端条目在列表中的位置。isResetXY: -1 两端都已量到,
 * 0 左端是替代值, 1 右端是替代值, 2 两端都是, 滚动时重新量。
 */
public class LineEntity {
    private int leftX;
    private int leftY;
    private int rightX;
    private int rightY;
    private int lineColor;
    /**
     * Both positions start at -1, which is no valid list position, until a caller sets them.
     */
    private int parentPosition = -1;
    private int sonPosition = -1;
    /**
     * Starts at -1, meaning that both ends count as measured until a caller marks a substitute
     * end.
     */
    private int isResetXY = -1;

    public LineEntity() {
    }

    /**
     * Sets only coordinates and color, so the positions stay at -1 and isResetXY stays at -1.
     */
    public LineEntity(int leftX, int leftY, int rightX, int rightY, int lineColor) {
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
        this.lineColor = lineColor;
    }

    public int getLeftX() {
        return leftX;
    }

    public void setLeftX(int leftX) {
        this.leftX = leftX;
    }

    public int getLeftY() {
        return leftY;
    }

    public void setLeftY(int leftY) {
        this.leftY = leftY;
    }

    public int getRightX() {
        return rightX;
    }

    public void setRightX(int rightX) {
        this.rightX = rightX;
    }

    public int getRightY() {
        return rightY;
    }

    public void setRightY(int rightY) {
        this.rightY = rightY;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public int getSonPosition() {
        return sonPosition;
    }

    public void setSonPosition(int sonPosition) {
        this.sonPosition = sonPosition;
    }

    public int getIsResetXY() {
        return isResetXY;
    }

    public void setIsResetXY(int isResetXY) {
        this.isResetXY = isResetXY;
    }
}
