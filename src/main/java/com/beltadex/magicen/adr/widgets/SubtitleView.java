/*
 * Compound view that shows one subtitle as an English line above a Chinese line and lets the user
 * tap English words to look them up. setSubtitle sets plain English text, and showSubtitle also
 * passes a vocabulary list to WordTextView. Both register a click listener that tracks an event
 * and calls lookupWord. lookupWord holds at most one word request in wordRequest, cancelling the
 * previous one, and opens a TranslateDialog on success. EventBus events with true and false
 * bracket the time that dialog is on screen. Styling and display mode can be changed independently
 * at any time after construction.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.event.WordTranslateEvent;
import com.beltadex.magicen.adr.model.result.entity.Sentence;
import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.beltadex.magicen.adr.ui.video.TranslateDialog;
import com.yaoniu.movieen.R;

import java.util.List;

import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;

public class SubtitleView extends LinearLayout {

    private WordTextView englishText;
    private TextView chineseText;
    /**
     * The pending word lookup, kept so that a new tap can cancel a request that has not finished
     * yet.
     */
    private Disposable wordRequest;

    public SubtitleView(Context context) {
        this(context, null);
    }

    /**
     * Both text views are set from the model, and the click listener is replaced on every call, so
     * each subtitle line carries exactly one listener.
     */
    public void setSubtitle(Subtitles subtitles) {
        englishText.setText(subtitles.getEn());
        chineseText.setText(subtitles.getCn());
        englishText.setOnWordClickListener(new WordTextView.OnWordClickListener() {
            @Override
            public void onWordClick(WordTextView textView, String text) {
                EventTracker.trackEvent(666016);
                lookupWord(textView, text);
            }
        });
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void showSubtitle(Subtitles subtitles, List<Sentence> vocabularyList) {
        chineseText.setText(subtitles.getCn());
        englishText.setSentenceText(subtitles.getEn(), vocabularyList);
        englishText.setOnWordClickListener(new WordTextView.OnWordClickListener() {
            @Override
            public void onWordClick(WordTextView textView, String text) {
                EventTracker.trackEvent(666016);
                lookupWord(textView, text);
            }
        });
    }

    /**
     * Both shorter constructors delegate here. Inflating with attachToRoot true makes the layout's
     * views children of this view, which findViewById needs before any setter runs.
     */
    public SubtitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_subtitle_view, this, true);
        englishText = findViewById(R.id.tv_subtitle_en);
        chineseText = findViewById(R.id.tv_subtitle_cn);
    }

    public void applyShadow() {
        // 给字幕文字加上黑色阴影：
        englishText.setShadowLayer(
                2F, // blur radius：模糊的半径
                2F, // label X axis shift：标签沿X轴偏移
                2F, // Y-axis offset of label：标签沿Y轴偏移
                Color.parseColor("#FF000000") // shadow color：阴影的颜色
        );
        // 同样的设置
        chineseText.setShadowLayer(2F, 2F, 2F, Color.parseColor("#FF000000"));
    }

    /**
     * Takes colour resource ids, not colour ints, and resolves them against the current context's
     * theme through ContextCompat.
     */
    public void setTextColors(@ColorRes int englishColorRes, @ColorRes int chineseColorRes) {
        int englishColor = ContextCompat.getColor(getContext(), englishColorRes);
        int chineseColor = ContextCompat.getColor(getContext(), chineseColorRes);

        englishText.setTextColor(englishColor);
        chineseText.setTextColor(chineseColor);
    }

    /**
     * Mode 0 shows both lines, 1 shows English only, and 2 shows Chinese only. Any other value
     * hides both, so setDisplayMode(3) leaves the view blank.
     */
    public void setDisplayMode(int displayMode) {
        if (displayMode == 2) {
            chineseText.setVisibility(VISIBLE);
            englishText.setVisibility(GONE);
        } else if (displayMode == 1) {
            chineseText.setVisibility(GONE);
            englishText.setVisibility(VISIBLE);
        } else if (displayMode == 0) {
            chineseText.setVisibility(VISIBLE);
            englishText.setVisibility(VISIBLE);
        } else {
            chineseText.setVisibility(GONE);
            englishText.setVisibility(GONE);
        }
    }

    /**
     * Disposing the earlier request first means a slow response to an old tap cannot open a dialog
     * after the user has tapped a newer word.
     */
    private void lookupWord(final WordTextView textView, String text) {
        if (wordRequest != null && !wordRequest.isDisposed()) {
            wordRequest.dispose();
            wordRequest = null;
        }
        wordRequest = ApiRequests.getWordInfo(text, new ResultCallback<Messages.WORD_INFO>() {
            @Override
            public void onSuccess(Messages.WORD_INFO result) {
                if (result != null && result.data != null) {
                    // Precondition: the view's context must be a FragmentActivity, because it is
                    // cast to one to reach the support fragment manager.
                    FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
                    BaseBottomDialog translateDialog = TranslateDialog.newInstance(result.data);
                    // On dismiss the word highlight is cleared and a false event is posted. This
                    // pairs with the true event posted just before the dialog is shown.
                    translateDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            textView.clearSelectedSpans();
                            EventBus.getDefault().post(new WordTranslateEvent(false));
                        }
                    });
                    EventBus.getDefault().post(new WordTranslateEvent(true));
                    translateDialog.showDialog(fm);
                } else {
                    // A success result without data is handled the same way as an error: the
                    // selection is cleared and a failure toast is shown.
                    textView.clearSelectedSpans();
                    ToastUtils.showToastResId(getContext(), R.string.word_info_failure, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(ErrorType type) {
                textView.clearSelectedSpans();
                ToastUtils.showToastResId(getContext(), R.string.word_info_failure, Toast.LENGTH_SHORT);
            }
        });
    }

}
