package com.ixredex.suzuki_app.utility;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.Supplier;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.http.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for generating spans from a marked up String.
 */
public final class SpanUtility {
    private SpanUtility() { }


    /**
     * Compiles a marked up String into a {@link CharSequence},
     * using the opening and closing marks to detect certain parts to be spanned.
     * <h5>Example string: 'Some &lt;PRIMARY_COLOR&gt;coloured&lt;/PRIMARY_COLOR&gt; text.</h5>
     * For the String above, the marks are removed and the part between '&lt;PRIMARY_COLOR&gt;'
     * and '&lt;/PRIMARY_COLOR&gt;' will be spanned with an object from the given {@code spanner}
     * and colored in the theme color.
     *
     * @param context       to get the theme color
     * @param markup        the whole string, containing the marked up parts,
     *                      which will be spanned and colored
     * @param openingMark   the mark opening a part to be spanned
     *                      (e.g. '&lt;HELLO&gt;', '&lt;SOMETHING&gt;')
     * @param closingMark   the mark closing a part to be spanned
     *                      (e.g. '&lt;/HELLO&gt;', '&lt;/SOMETHING&gt;')
     * @param spanner       gives a new object for each part, which will span the space between
     *                      opening and closing mark
     * @return {@link CharSequence}
     */
    public static CharSequence span(Activity context, String markup, String openingMark,String closingMark, Supplier<Object> spanner) {
        // A stored theme of 0 means no theme is set, and the app's primary color is used instead.
        int replacementTextColor = SharedPrefs.getInstance().getTheme(context);
        if(replacementTextColor == 0){
            replacementTextColor= context.getResources().getColor(R.color.colorPrimary);
        }

        int parsePosition = 0;
        List<Long> spans = new ArrayList<>();

        while (true) {
            // The search resumes at the previous start. That is correct because the mark found
            // there has already been cut out of markup.
            parsePosition = markup.indexOf(openingMark, parsePosition);
            int tempIndex = parsePosition + openingMark.length();
            int endIndex = markup.indexOf(closingMark, tempIndex);

            // Stops at the first opening mark with no later closing mark. That mark and any text
            // after it stay unchanged.
            if (parsePosition < 0 || endIndex < 0) {
                break;
            }

            // Removes both marks and keeps the enclosed text. Every span is recorded against this
            // shortened string.
            markup = markup.substring(0, parsePosition) +
                    markup.substring(tempIndex, endIndex) +
                    markup.substring(endIndex + closingMark.length());


            // start in the upper 32 bits, end in the lower 32 bits
            long span = endIndex - openingMark.length();
            // End is measured after the opening mark is removed. For "a<P>bc</P>d" with "<P>":
            // start 1, endIndex 6, end 6-3=3, giving "bc" in "abcd". Both values are non-negative,
            // so the OR does not mix their bits.
            span |= (long) parsePosition << 32;

            spans.add(span);
        }

        Spannable sText = SpannableString.valueOf(markup);

        for (long span : spans) {
            // Unsigned shift gets the start back from the upper 32 bits. The int cast keeps only
            // the lower 32 bits for the end.
            int start = (int) (span >>> 32);
            int end = (int) span;

            sText.setSpan(spanner.get(), start, end, 0);

            sText.setSpan(
                    new ForegroundColorSpan(replacementTextColor),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        return sText;
    }
}
