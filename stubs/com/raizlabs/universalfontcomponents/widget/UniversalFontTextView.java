// Stand-in for the UniversalFontComponents library (com.raizlabs.universalfontcomponents): a
// TextView in the default font.
package com.raizlabs.universalfontcomponents.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UniversalFontTextView extends TextView {

    public UniversalFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
