/*
 * A TextView that passes each text change on to a single optional listener, handing over only the
 * full new text.
 */
package com.ixredex.suzuki_app.utility.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ObservableTextView extends AppCompatTextView {

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence newText);
    }

    private OnTextChangedListener onTextChangedListener;

    public ObservableTextView(Context context) {
        super(context);
    }

    public ObservableTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ObservableTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    /**
     * The start, before and after ranges are dropped. Changes made while no listener is set,
     * including any made during construction, are not reported.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if(onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(text);
        }
    }
}
