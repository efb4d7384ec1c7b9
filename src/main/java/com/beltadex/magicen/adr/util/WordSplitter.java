/*
 * Splits text into word ranges for WordTextView by collecting the index of every space and listed
 * punctuation mark, sorting them, and turning each gap between consecutive separators into a
 * WordRange. Each range starts at its first character and ends at the index of the separator that
 * closes it. splitWords is the entry point, and indexesOf finds every position of one character.
 */
package com.beltadex.magicen.adr.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.beltadex.magicen.adr.widgets.WordTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WordSplitter {
    /**
     * Only these characters and the plain space end a word; tabs, newlines and other whitespace
     * stay inside words.
     */
    private static List<Character> punctuation = Arrays.asList(',', '.', ';', '!', '"', '，', '。', '！', '；', '、', '：','“','”','?','？');

    @NonNull
    public static List<WordTextView.WordRange> splitWords(String content) {
        // Make sure the last word is terminated by a separator
        if (!TextUtils.isEmpty(content)) {
            // An appended '.' closes the final word: "hi there" becomes "hi there." and yields
            // ranges 0–2 and 3–8. An empty string yields an empty list.
            char last = content.charAt(content.length() - 1);
            if (!punctuation.contains(last)) {
                content += ".";
            }
        }
        List<Integer> intervals = indexesOf(content, ' ');
        for (Character c : punctuation) {
            intervals.addAll(indexesOf(content, c));
        }
        Collections.sort(intervals);
        List<WordTextView.WordRange> rangeList = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < intervals.size(); i++) {
            int separatorIndex = intervals.get(i);
            // Adjacent separators produce no empty range: for "a, b." the comma at 1 closes "a",
            // and the space at 2 just moves start to 3.
            if (start == separatorIndex) {
                start++;
            } else {
                WordTextView.WordRange wordRange = new WordTextView.WordRange();
                wordRange.setStart(start);
                wordRange.setEnd(separatorIndex);
                rangeList.add(wordRange);
                start = separatorIndex + 1;
            }
        }
        return rangeList;
    }

    private static List<Integer> indexesOf(String content, char c) {
        int index = content.indexOf(c);
        List<Integer> list = new ArrayList<>();
        while (index != -1) {
            list.add(index);
            // Searching from index + 1 finds every occurrence, adjacent ones included, and stops
            // when indexOf returns -1.
            index = content.indexOf(c, index + 1);
        }
        return list;
    }
}
