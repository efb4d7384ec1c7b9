/*
 * Shows text whose words are clickable spans, reports the tapped word to a listener and marks that
 * word with a background span. setText splits plain text into word ranges through WordSplitter,
 * wraps each range in a ClickableSpan and colours every occurrence of the highlight text.
 * setSentenceText builds the same clickable spans for a sentence and also colours the words that a
 * result list marks as wrong. The current SpannableString is kept in a field, so later selection
 * changes edit it in place and push it back through super.setText, which skips the span rebuild
 * done in the overridden setText.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.util.WordSplitter;
import com.beltadex.magicen.adr.model.result.entity.Sentence;
import com.beltadex.magicen.adr.model.result.entity.Word;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordTextView extends AppCompatTextView {

    /**
     * The raw text from the last setText, never null. Word splitting and the highlight search both
     * run on it.
     */
    private CharSequence text;
    private BufferType bufferType;

    /**
     * highLightColor and highLightText are read only during a rebuild, so they must be set before
     * setText to take effect.
     */
    private int highLightColor;
    private String highLightText;

    private SpannableString spannable;
    private ForegroundColorSpan selectedForegroundSpan;
    private BackgroundColorSpan selectedBackgroundSpan;
    private OnWordClickListener wordClickListener;

    public WordTextView(Context context) {
        this(context, null);
    }

    public WordTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every call rebuilds all spans on a new spannable, which drops any earlier selection mark.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // null clears the view, as in TextView
        this.text = text == null ? "" : text;
        bufferType = type;
        setHighlightColor(Color.GRAY);
        // LinkMovementMethod routes taps to the ClickableSpans and selects the tapped span's
        // range, which the click handler reads. The grey highlight colour is what it paints over
        // that selection.
        setMovementMethod(LinkMovementMethod.getInstance());
        rebuildSpannable();
    }

    /**
     * Merges the words of all result sentences into one list and flags each word range of the
     * sentence as correct or not before building spans. With null results every range keeps its
     * default incorrect flag and so gets the wrong-word colour. The highlight text is not applied
     * on this path.
     */
    public void setSentenceText(String sentence, List<Sentence> sentences) {
        List<WordRange> wordRanges = WordSplitter.splitWords(sentence);
        if (sentences != null) {
            List<Word> words = new ArrayList<>();
            for (Sentence item : sentences) {
                words.addAll(item.words);
            }
            // The loop index i is the range's position in the sentence and is compared against
            // global_index.
            for (int i = 0; i < wordRanges.size(); i++) {
                WordRange item = wordRanges.get(i);
                String content = sentence.substring(item.getStart(), item.getEnd());
                for (Word word : words) {
                    // For each range, the first result word that matches case-insensitively and
                    // has a global_index not below the range's index decides the flag; a non-zero
                    // dp_message marks it wrong. Example: ranges "I", "like", "it" at indexes 0,
                    // 1, 2, and one result word "it" with global_index 2 and dp_message 0. Only
                    // the third range matches and becomes correct, while "I" and "like" stay
                    // incorrect.
                    if (TextUtils.equals(content.toLowerCase(), word.content.toLowerCase())) {
                        if (word.global_index >= i) {
                            if (word.dp_message != 0) {
                                item.setCorrect(false);
                            } else {
                                item.setCorrect(true);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // This new spannable replaces the one setText built, so later selection changes act on
        // this sentence.
        spannable = new SpannableString(sentence);
        for (WordRange range : wordRanges) {
            //错误词添加颜色
            if (!range.isCorrect()) {
                int followupColor = ContextCompat.getColor(getContext(), R.color.followup_Wrong);

                ForegroundColorSpan followupSpan = new ForegroundColorSpan(followupColor);
                spannable.setSpan(followupSpan, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ClickableSpan clickableSpan = getClickableSpan();
            spannable.setSpan(clickableSpan, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, bufferType);
    }


    /**
     * super.setText is used here so the rebuild does not re-enter the overridden setText.
     */
    private void rebuildSpannable() {
        spannable = new SpannableString(this.text);
        applyClickableSpans();
        setHighLightSpan(spannable);
        super.setText(spannable, bufferType);
    }

    private void applyClickableSpans() {
        // The ranges index into this.text, the same string the spannable was built from, so their
        // offsets line up with the spans.
        List<WordRange> wordRanges = WordSplitter.splitWords(this.text.toString());
        for (WordRange range : wordRanges) {
            ClickableSpan clickableSpan = getClickableSpan();
            spannable.setSpan(clickableSpan, range.getStart(), range.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    private List<String> splitWords() {
        if (TextUtils.isEmpty(this.text.toString())) return new ArrayList<>();
        List<String> words = new ArrayList<>();
        Pattern p = Pattern.compile("[a-zA-Z'’-]+");
        Matcher matcher = p.matcher(this.text);
        while (matcher.find()) {
            words.add(matcher.group(0));
        }
        return words;
    }


    /**
     * Each range gets its own span instance, because setting one span object again on a Spannable
     * moves it rather than adding a second copy.
     */
    private ClickableSpan getClickableSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                // LinkMovementMethod has already selected the tapped span's bounds, so start and
                // end delimit the clicked word. A value of -1 means there is no selection.
                int start = tv.getSelectionStart();
                int end = tv.getSelectionEnd();
                if (TextUtils.isEmpty(getText()) || start == -1 || end == -1)
                    return;
                String word = tv.getText().subSequence(start, end).toString();
                setSelectedSpan(tv);

                if (wordClickListener != null)
                    wordClickListener.onWordClick(WordTextView.this, word);
            }

            // The empty override keeps the default link styling, underline and link colour, off
            // the words.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
    }


    private List<WordRange> getWordInfo() {
        List<String> words = splitWords();
        List<WordRange> wordRanges = new ArrayList<>();
        int startIndex = 0;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            int startIndexOfKeyword = this.text.toString().indexOf(word, startIndex);
            startIndex = startIndexOfKeyword + word.length();
            WordRange range = new WordRange();
            range.setStart(startIndexOfKeyword);
            range.setEnd(startIndex);
            wordRanges.add(range);
        }
        return wordRanges;
    }


    /**
     * Marks every non-overlapping, case-sensitive occurrence, resuming the search right after each
     * match. For example, highlighting "aa" in "aaaa" gives spans at 0–2 and 2–4 only.
     */
    private void setHighLightSpan(SpannableString spannable) {

        if (TextUtils.isEmpty(highLightText)) return;
        int startIndexOfKeyword = this.text.toString().indexOf(highLightText);
        int endIndexOfKeyword;
        while ((startIndexOfKeyword != -1)) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highLightColor);
            spannable.setSpan(foregroundColorSpan, startIndexOfKeyword, startIndexOfKeyword + highLightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endIndexOfKeyword = startIndexOfKeyword + highLightText.length();
            startIndexOfKeyword = this.text.toString().indexOf(highLightText, endIndexOfKeyword);
        }
    }

    /**
     * The selection span objects are created once and reused. Removing them before setSpan moves
     * the single selection mark, so at most one word carries the selection background.
     */
    private void setSelectedSpan(TextView tv) {
        if (selectedBackgroundSpan != null && selectedForegroundSpan != null) {
            spannable.removeSpan(selectedBackgroundSpan);
            spannable.removeSpan(selectedForegroundSpan);
        } else {
            int selectedColor = ContextCompat.getColor(getContext(), R.color.color_word_selected);
            selectedBackgroundSpan = new BackgroundColorSpan(selectedColor);
            selectedForegroundSpan = new ForegroundColorSpan(selectedColor);
        }
        spannable.setSpan(selectedBackgroundSpan, tv.getSelectionStart(), tv.getSelectionEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Pushes the edited spannable without rebuilding the word spans.
        super.setText(spannable, bufferType);
    }

    /**
     * Removes the selection mark and redisplays the text; the word spans stay.
     */
    public void clearSelectedSpans() {
        spannable.removeSpan(selectedBackgroundSpan);
        spannable.removeSpan(selectedForegroundSpan);
        super.setText(spannable, bufferType);
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public void setHighLightText(String highLightText) {
        this.highLightText = highLightText;
    }

    public void setOnWordClickListener(OnWordClickListener wordClickListener) {
        this.wordClickListener = wordClickListener;
    }


    public interface OnWordClickListener {
        void onWordClick(WordTextView wordTextView, String word);
    }


    /**
     * Holds the character offsets [start, end) of one word and whether the result list judged it
     * correct.
     */
    public static class WordRange {
        private int start;
        private int end;
        // words without a matching result count as incorrect
        private boolean correct = false;

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public boolean isCorrect() {
            return correct;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }
    }
}
