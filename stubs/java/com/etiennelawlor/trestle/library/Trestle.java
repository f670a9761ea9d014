// Stand-in for the Trestle library's Trestle: joins Spans into one styled CharSequence.
package com.etiennelawlor.trestle.library;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.List;

/**
 * Appends each span's text in order, styling only that range; a size or colour left at 0 gets no
 * style.
 */
public class Trestle {

    public static CharSequence getFormattedText(Context context, List<Span> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Span span : spans) {
            int start = builder.length();
            builder.append(span.text);
            int end = builder.length();
            if (span.relativeSize != 0) {
                builder.setSpan(new RelativeSizeSpan(span.relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.foregroundColor != 0) {
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(span.foregroundColor)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
