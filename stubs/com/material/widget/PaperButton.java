// Stand-in for the MaterialWidget library (com.material.widget): a clickable button showing its
// android:text.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
