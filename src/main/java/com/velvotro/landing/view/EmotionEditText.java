/*
 * Adds no behavior to EditText; its only constructor takes XML attributes, so it is created by
 * inflating a layout.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 评论输入框
 */
public class EmotionEditText extends EditText {

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
