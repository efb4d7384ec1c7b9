/*
 * Colors every case-insensitive match of a keyword in a text by searching lowercased copies and
 * placing spans on the original string. Empty text or an empty keyword returns the input
 * unchanged.
 */
package com.beltadex.magicen.adr.util;

import android.support.annotation.ColorInt;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 文本中的关键词（不区分大小写）标色
 */
public final class TextHighlighter {

    private TextHighlighter() {
    }

    public static CharSequence highlight(@ColorInt int color, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so matches never overlap: in "aaa"
            // with "aa" only positions 0 to 1 are colored.
            start = lowerText.indexOf(lowerKeyword, start + keyword.length());
        }
        return spannable;
    }
}
