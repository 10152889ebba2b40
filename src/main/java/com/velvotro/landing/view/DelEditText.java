/*
 * A bare EditText subclass whose only constructor takes an attribute set, so layouts can inflate
 * it.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框
 */
public class DelEditText extends EditText {

    public DelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
