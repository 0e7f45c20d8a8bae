/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when that icon area is tapped. It listens to its own focus and
 * text changes. hasFocus is kept from the focus callback so the text callback knows whether the
 * icon may show.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.nordaza.ktslib.R;

/**
 * 带清除按钮的输入框: 有焦点且有内容时显示 x, 点击清空
 */
public class ClearEditText extends EditText implements TextWatcher, android.view.View.OnFocusChangeListener {
    private Drawable clearDrawable;
    private boolean hasFocus = false;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bounds must be set because setCompoundDrawables draws with the drawable's existing
        // bounds rather than its intrinsic size.
        clearDrawable = getResources().getDrawable(R.drawable.icon_edit_clear);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // The icon starts hidden and appears only after focus and text arrive.
        setClearIconVisible(false);
        // The view is its own focus listener, so a listener set later by other code replaces this
        // one and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts when it ends inside the right strip made of the drawable and its padding,
        // and only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event still goes to EditText, so focus and cursor handling continue after clearing.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(android.view.View v, boolean focus) {
        hasFocus = focus;
        // On gaining focus the icon follows the existing text; on losing focus it always hides.
        setClearIconVisible(focus && getText().length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Clearing with setText("") comes back through here and hides the icon.
        setClearIconVisible(hasFocus && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
