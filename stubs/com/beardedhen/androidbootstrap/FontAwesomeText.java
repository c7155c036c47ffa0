package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for androidbootstrap 1.x's FontAwesomeText, which no registry serves: it hands on to
 * 2.3.1's AwesomeTextView, so that setIcon("fa-check") shows that FontAwesome icon.
 */
public class FontAwesomeText extends AwesomeTextView {

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(String icon) {
        setFontAwesomeIcon(icon.replace('-', '_'));
    }
}
