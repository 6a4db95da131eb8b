/*
 * An EditText subclass whose three constructors only pass their arguments through; the shown code
 * adds no behaviour beyond EditText's own.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DisableImeEditText extends EditText {

    public DisableImeEditText(Context context) {
        super(context);
    }

    public DisableImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
      
    }

    public DisableImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
      
    }

}
