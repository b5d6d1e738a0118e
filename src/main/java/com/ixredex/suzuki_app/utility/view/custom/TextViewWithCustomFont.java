/*
 * A TextView that takes its font from the customFont XML attribute. It gets the Typeface from
 * TypefaceHandler, so views that name the same font share one cached instance.
 */
package com.ixredex.suzuki_app.utility.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.utility.view.TypefaceHandler;

public class TextViewWithCustomFont extends AppCompatTextView
{
    public TextViewWithCustomFont(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextViewWithCustomFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public TextViewWithCustomFont(Context context)
    {
        super(context);
        // An instance built in code has no attributes, so it keeps the default font.
        init(null);
    }

    private void init(AttributeSet attrs) {
        if(attrs != null) {
            // customFont is read as the font name or asset path.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomFont);
            String fontPath = array.getString(R.styleable.TextViewWithCustomFont_customFont);
            // A missing or empty attribute leaves the default typeface in place.
            if(fontPath != null && !fontPath.isEmpty()) {
                setTypeface(TypefaceHandler.get(getContext(), fontPath));
            }
            // Returns the TypedArray to the framework. It must come after the attribute has been
            // read.
            array.recycle();
        }
    }
}
