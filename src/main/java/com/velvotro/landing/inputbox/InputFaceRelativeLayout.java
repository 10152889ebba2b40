/*
 * A RelativeLayout with no added behavior, given its own type so layouts and InputBoxModel can
 * refer to the comment input container by class.
 */
package com.velvotro.landing.inputbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 评论输入框所在布局
 */
public class InputFaceRelativeLayout extends RelativeLayout {

    /**
     * Only the two-argument constructor used by layout inflation is provided.
     */
    public InputFaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
