// Stand-in for the MaterialWidget library (com.material.widget): an EditText that shows a failed
// validation's message as its error.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatingEditText extends EditText {

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the message as the field's error when not valid; clears the error when valid.
     */
    public void setValidateResult(boolean valid, String message) {
        setError(valid ? null : message);
    }
}
