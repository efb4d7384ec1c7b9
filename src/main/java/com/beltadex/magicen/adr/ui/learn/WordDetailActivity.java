/*
 * Shows one word's detail screen: it reads a word id from the launching intent, fetches that
 * word's progress info, and fills a header, example sentence rows, a list of phrases and program
 * clip rows from the result. Tapping a word inside any of those texts fetches that word's info and
 * shows it in a translate dialog. That lookup and the progress load share one request handle.
 * Buttons play audio, toggle the word in the user's new-word list, open related screens, or close
 * the screen with a result for the caller.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.TextHighlighter;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Sentence;
import com.beltadex.magicen.adr.model.SentenceResult;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.WordInfo;
import com.beltadex.magicen.adr.model.WordProgInfo;
import com.beltadex.magicen.adr.model.event.WordTranslateEvent;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.TranslateDialog;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.SuonaImageView;
import com.beltadex.magicen.adr.widgets.WordTextView;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the fixed buttons and as the word-click listener for every
 * sentence, phrase and subtitle view it fills, so both kinds of tap end in onClick or onWordClick
 * below.
 */
public class WordDetailActivity extends BaseActivity
        implements View.OnClickListener, WordTextView.OnWordClickListener {
    private Disposable wordRequest;
    private String wordId;
    /**
     * Read by the add-to-list, phonetic and more-sentences buttons, each of which does nothing
     * while this is null.
     */
    private WordInfo word;

    private LoadingView loadingView;
    private ImageView addWordButton;
    private TextView wordText;
    private TextView usPhonetic;
    private TextView ukPhonetic;
    private SuonaImageView usPhoneticButton;
    private SuonaImageView ukPhoneticButton;
    private TextView wordMeaning;

    private View videoSentenceLayout;
    /**
     * The three video rows are parallel arrays: one index in videoSentenceItems, progCovers,
     * progEnTexts, progCnTexts and progTitles addresses one row, filled from the same position in
     * the program list.
     */
    private View[] videoSentenceItems = new View[3];
    private SimpleDraweeView[] progCovers = new SimpleDraweeView[3];
    private WordTextView[] progEnTexts = new WordTextView[3];
    private TextView[] progCnTexts = new TextView[3];
    private TextView[] progTitles = new TextView[3];

    private View sentenceLayout;
    /**
     * Parallel arrays as for the video rows: one index addresses one sentence row, filled from the
     * same position in the sentence result list.
     */
    private View[] sentenceItems = new View[3];
    private SuonaImageView[] sentencePlayButtons = new SuonaImageView[3];
    private WordTextView[] sentenceEnTexts = new WordTextView[3];
    private TextView[] sentenceCnTexts = new TextView[3];

    private View lowSentenceLayout;
    private ViewGroup lowSentenceContainer;

    private View bottomView;
    private View bottomDivider;
    private View viewDivider;
    private View videoSentenceDivider;
    private View sentenceDivider;
    /**
     * Set by the master and next-word buttons before they call finish(), so that finish() keeps
     * the result they already set.
     */
    private boolean mastered;
    private boolean showBottom;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_detail;
    }

    @Override
    public void finish() {
        if (!mastered) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void loadData() {
        // Reads bottomView and loadingView, so the views from initViews must already be looked up.
        // The bottom bar and its divider are made visible only when the caller passes
        // isShowBottom=true; otherwise they keep their layout visibility.
        wordId = getIntent().getStringExtra("wordId");
        showBottom = getIntent().getBooleanExtra("isShowBottom", false);
        if (showBottom) {
            bottomView.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
        }
        // The spinner stays up until the progress request either binds data and hides it, or shows
        // the retry view.
        loadingView.showLoading();
        loadWordProgress();
    }

    @Override
    protected void initViews() {
        // Looks up every view once and wires the fixed buttons; sentence rows get their listeners
        // later, in bindWordProgress, because they depend on loaded data.
        loadingView = findViewById(R.id.loading_view);

        wordText = findViewById(R.id.tv_word_text);
        addWordButton = findViewById(R.id.iv_add_new_word);
        usPhonetic = findViewById(R.id.tv_phonetic_us);
        ukPhonetic = findViewById(R.id.tv_phonetic_uk);
        usPhoneticButton = findViewById(R.id.iv_phonetic_us);
        ukPhoneticButton = findViewById(R.id.iv_phonetic_uk);
        wordMeaning = findViewById(R.id.tv_word_meaning);

        videoSentenceLayout = findViewById(R.id.rl_video_sentence);
        videoSentenceItems[0] = findViewById(R.id.rl_video_sentence_one);
        videoSentenceItems[1] = findViewById(R.id.rl_video_sentence_two);
        videoSentenceItems[2] = findViewById(R.id.rl_video_sentence_three);
        progEnTexts[0] = findViewById(R.id.tv_prog_en_one);
        progEnTexts[1] = findViewById(R.id.tv_prog_en_two);
        progEnTexts[2] = findViewById(R.id.tv_prog_en_three);
        progCnTexts[0] = findViewById(R.id.tv_prog_cn_one);
        progCnTexts[1] = findViewById(R.id.tv_prog_cn_two);
        progCnTexts[2] = findViewById(R.id.tv_prog_cn_three);
        progTitles[0] = findViewById(R.id.tv_prog_title_one);
        progTitles[1] = findViewById(R.id.tv_prog_title_two);
        progTitles[2] = findViewById(R.id.tv_prog_title_three);
        progCovers[0] = findViewById(R.id.sdv_prog_cover_one);
        progCovers[1] = findViewById(R.id.sdv_prog_cover_two);
        progCovers[2] = findViewById(R.id.sdv_prog_cover_three);

        sentenceItems[0] = findViewById(R.id.rl_sentence_one);
        sentenceItems[1] = findViewById(R.id.rl_sentence_two);
        sentenceItems[2] = findViewById(R.id.rl_sentence_three);
        sentenceEnTexts[0] = findViewById(R.id.tv_sentence_en_one);
        sentenceEnTexts[1] = findViewById(R.id.tv_sentence_en_two);
        sentenceEnTexts[2] = findViewById(R.id.tv_sentence_en_three);
        sentenceCnTexts[0] = findViewById(R.id.tv_sentence_cn_one);
        sentenceCnTexts[1] = findViewById(R.id.tv_sentence_cn_two);
        sentenceCnTexts[2] = findViewById(R.id.tv_sentence_cn_three);
        sentencePlayButtons[0] = findViewById(R.id.iv_play_sentence_one);
        sentencePlayButtons[1] = findViewById(R.id.iv_play_sentence_two);
        sentencePlayButtons[2] = findViewById(R.id.iv_play_sentence_three);

        viewDivider = findViewById(R.id.view_divider);
        videoSentenceDivider = findViewById(R.id.video_sentence_divider);
        sentenceDivider = findViewById(R.id.sentence_divider);

        sentenceLayout = findViewById(R.id.rl_sentence);

        lowSentenceLayout = findViewById(R.id.ll_low_sentence);
        lowSentenceContainer = findViewById(R.id.ll_low_sentence_container);

        bottomView = findViewById(R.id.ll_bottom_view);
        bottomDivider = findViewById(R.id.bottomPageDivider);

        // Each of these taps is dispatched by view id in onClick below.
        findViewById(R.id.ll_master).setOnClickListener(this);
        findViewById(R.id.ll_next_word).setOnClickListener(this);
        findViewById(R.id.tv_more_video_sentence).setOnClickListener(this);
        findViewById(R.id.ll_phonetic_us).setOnClickListener(this);
        findViewById(R.id.ll_phonetic_uk).setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        addWordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.iv_add_new_word:
                EventTracker.trackEvent(666026);

                // A logged-out user is sent to the login screen and the tap changes nothing else,
                // not even the button state.
                if (!UserSession.isLoggedIn()) {
                    ToastUtils.showToastResId(this, R.string.please_login_in_first, Toast.LENGTH_SHORT);
                    startActivity(new Intent(this, UserLoginActivity.class));
                    return;
                }

                if (word != null) {
                    // The button state is flipped first, and the new state picks the request:
                    // selected means add, unselected means remove. The toggle and toast appear at
                    // once, without waiting for the server, and no callback is passed to either
                    // request from here.
                    addWordButton.setSelected(!addWordButton.isSelected());
                    if (addWordButton.isSelected()) {
                        ToastUtils.showToast(this, "已添加至生词本", Toast.LENGTH_SHORT);
                        ApiRequests.addNewWord(word.getId(), null);
                    } else {
                        ToastUtils.showToast(this, "已从生词本移除", Toast.LENGTH_SHORT);
                        // The delete call takes a list of ids, so the single id is wrapped in a
                        // one-element list.
                        List<String> wordIds = new ArrayList<>();
                        wordIds.add(word.getId());
                        ApiRequests.deleteNewWords(wordIds, null);
                    }
                }
                break;
            case R.id.ll_master:
                EventTracker.trackEvent(666056);
                // mastered is set before finish() so that finish() does not replace this result,
                // whose intent carries is_mastered=true, with a bare RESULT_OK.
                mastered = true;
                Intent intent = new Intent();
                intent.putExtra("is_mastered", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.ll_next_word:
                EventTracker.trackEvent(666057);
                // The caller gets RESULT_OK without the is_mastered extra; setting mastered here
                // only skips the repeat setResult call in finish().
                mastered = true;
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.ll_phonetic_us:
                EventTracker.trackEvent(666027,
                        "audioType", "audioUS");
                // word is assigned only in bindWordProgress, once a load has returned a non-null
                // WordInfo; until then the rows play nothing.
                if (word != null) {
                    usPhoneticButton.play(word.getUs_audio());
                }
                break;
            case R.id.ll_phonetic_uk:
                EventTracker.trackEvent(666027,
                        "audioType", "audioUK");
                if (word != null) {
                    ukPhoneticButton.play(word.getUk_audio());
                }
                break;
            case R.id.tv_more_video_sentence:
                EventTracker.trackEvent(666029);
                if (word != null) {
                    // Passes the word's text, not its id, to the sentence list screen.
                    startActivity(new Intent(this, VideoSentenceActivity.class)
                            .putExtra("word", word.getWord()));
                }
                break;
        }
    }

    /**
     * wordRequest is shared with lookupWord. Whichever of the two starts later calls dispose() on
     * the other's handle when isDisposed() is false, and then replaces it.
     */
    private void loadWordProgress() {
        if (wordRequest != null && !wordRequest.isDisposed()) {
            wordRequest.dispose();
            wordRequest = null;
        }
        wordRequest = ApiRequests.getWordProgInfo(wordId, new ResultCallback<Messages.WORDPROG_INFO_RESULT>() {
            @Override
            public void onSuccess(Messages.WORDPROG_INFO_RESULT result) {
                // On success with data, the word is bound and then the spinner is hidden; a null
                // result or null data is handled like a network error.
                if (result != null && result.data != null) {
                    bindWordProgress(result.data);
                    loadingView.hide();
                } else {
                    // Both failure paths install the same retry, which calls loadWordProgress
                    // again and so cancels any request still held in wordRequest.
                    loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadWordProgress();
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorType error) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWordProgress();
                    }
                });
            }
        });
    }

    /**
     * The word parameter shadows the field of the same name and holds the tapped text, not the
     * loaded WordInfo. The view is kept so its selected span can be cleared when the lookup ends,
     * whichever way it ends.
     */
    private void lookupWord(WordTextView view, String word) {
        if (wordRequest != null && !wordRequest.isDisposed()) {
            wordRequest.dispose();
            wordRequest = null;
        }
        wordRequest = ApiRequests.getWordInfo(word, new ResultCallback<Messages.WORD_INFO>() {
            @Override
            public void onSuccess(Messages.WORD_INFO result) {
                if (result != null && result.data != null) {
                    // WordTranslateEvent(true) is posted just before the dialog shows and
                    // WordTranslateEvent(false) when it is dismissed, so subscribers see an
                    // open/close pair for each dialog.
                    BaseBottomDialog dialog = TranslateDialog.newInstance(result.data);
                    dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            view.clearSelectedSpans();
                            org.greenrobot.eventbus.EventBus.getDefault().post(new WordTranslateEvent(false));
                        }
                    });
                    org.greenrobot.eventbus.EventBus.getDefault().post(new WordTranslateEvent(true));
                    dialog.showDialog(getSupportFragmentManager());
                } else {
                    // Empty data and errors both clear the tapped word's span and show the same
                    // failure toast, with no retry.
                    view.clearSelectedSpans();
                    ToastUtils.showToastResId(WordDetailActivity.this, R.string.word_info_failure, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(ErrorType error) {
                view.clearSelectedSpans();
                ToastUtils.showToastResId(WordDetailActivity.this, R.string.word_info_failure, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * If the progress info has no WordInfo, nothing is bound and word stays null, yet the caller
     * still hides the spinner. A section whose list is null or empty is hidden along with its
     * divider; for a non-empty list, rows are made visible one by one, and rows past the list's
     * length are not touched here.
     */
    private void bindWordProgress(WordProgInfo info) {
        WordInfo wordInfo = info.getWord();
        if (wordInfo != null) {
            word = wordInfo;

            wordText.setText(wordInfo.getWord());
            // The labels are joined to the phonetic text by string concatenation, so a null
            // phonetic shows as the text "null" after the label.
            usPhonetic.setText("美 " + wordInfo.getPhonetic_us());
            ukPhonetic.setText("英 " + wordInfo.getPhonetic_uk());
            wordMeaning.setText(wordInfo.getTranslate());
            // The add button starts in the server's in-list state, which onClick then toggles.
            addWordButton.setSelected(wordInfo.isAddedNewWord());

            List<SentenceResult> sentenceResults = wordInfo.getSentenceResults();
            if (sentenceResults != null && !sentenceResults.isEmpty()) {
                // Row i shows list position i; for example, a list of two results fills and shows
                // rows 0 and 1 only.
                for (int i = 0; i < sentenceResults.size(); i++) {
                    sentenceItems[i].setVisibility(View.VISIBLE);
                    final SentenceResult sentenceResult = sentenceResults.get(i);
                    String text = sentenceResult.getEnglish();
                    sentenceEnTexts[i].setText(TextHighlighter.highlight(ContextCompat.getColor(this, R.color.color_common),
                            text, wordInfo.getWord()));
                    sentenceCnTexts[i].setText(sentenceResult.getChinese());

                    // The anonymous listener can capture only effectively final locals, so the
                    // loop index is copied.
                    final int index = i;
                    sentencePlayButtons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.trackEvent(666030);
                            // The US or UK setting is read when the button is tapped, so a changed
                            // setting also applies to rows already shown.
                            if (CoreConfig.isPronOnUS(WordDetailActivity.this)) {
                                sentencePlayButtons[index].play(sentenceResult.getUs_audio());
                            } else {
                                sentencePlayButtons[index].play(sentenceResult.getUk_audio());
                            }
                        }
                    });
                    // Taps on words in these sentences reach onWordClick and start a lookup.
                    sentenceEnTexts[i].setOnWordClickListener(this);
                }
            } else {
                videoSentenceDivider.setVisibility(View.GONE);
                sentenceLayout.setVisibility(View.GONE);
            }

            List<Sentence> phrase = wordInfo.getPhrase();
            if (phrase != null && !phrase.isEmpty()) {
                lowSentenceLayout.setVisibility(View.VISIBLE);
                for (Sentence sentence : phrase) {
                    // Each phrase gets its own freshly inflated row, appended to the container in
                    // list order.
                    View sentenceView = LayoutInflater.from(this)
                            .inflate(R.layout.layout_word_low_sentence, null);
                    WordTextView sentenceText = sentenceView.findViewById(R.id.tv_low_sentence);
                    TextView translateText = sentenceView.findViewById(R.id.tv_low_sentence_translate);
                    sentenceText.setText(sentence.getEnglish());
                    translateText.setText(sentence.getChinese());

                    // Phrase rows send word taps to onWordClick too; unlike sentence rows, they
                    // get no audio button listener.
                    sentenceText.setOnWordClickListener(this);

                    lowSentenceContainer.addView(sentenceView);
                }
            } else {
                sentenceDivider.setVisibility(View.GONE);
                lowSentenceLayout.setVisibility(View.GONE);
            }

            // With auto pronunciation on, the word plays once as soon as it is bound, with US or
            // UK audio chosen by the setting.
            if (CoreConfig.isAutoPronunciation(this)) {
                if (CoreConfig.isPronOnUS(this)) {
                    usPhoneticButton.play(wordInfo.getUs_audio());
                } else {
                    ukPhoneticButton.play(wordInfo.getUk_audio());
                }
            }

            final List<ProgramInfo> progList = info.getProgList();
            if (progList != null && !progList.isEmpty()) {
                for (int i = 0; i < progList.size(); i++) {
                    videoSentenceItems[i].setVisibility(View.VISIBLE);

                    final ProgramInfo program = progList.get(i);

                    // When subtitles are null, the English and Chinese lines keep their layout
                    // text, and tapping the row opens the program without the videoSt extra.
                    final Subtitles programSubtitles = program.getSubtitles();

                    if(programSubtitles != null) {
                        String text = programSubtitles.getEn();
                        progEnTexts[i].setText(TextHighlighter.highlight(ContextCompat.getColor(this, R.color.color_common),
                                text, wordInfo.getWord()));
                        progCnTexts[i].setText(programSubtitles.getCn());
                    }

                    progTitles[i].setText(program.getTitle());
                    ImageLoader.loadImage(progCovers[i], program.getCover());

                    // program and programSubtitles are final locals, so each row's listener opens
                    // its own program.
                    videoSentenceItems[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.trackEvent(666028,
                                    "programId", program.getId());
                            Intent intent = new Intent(WordDetailActivity.this, VideoEnglishActivity.class);
                            intent.putExtra("programId", program.getId());
                            if(programSubtitles != null) {
                                intent.putExtra("videoSt", programSubtitles.getSt());
                            }
                            startActivity(intent);
                        }
                    });
                    progEnTexts[i].setOnWordClickListener(this);
                }
            } else {
                viewDivider.setVisibility(View.GONE);
                videoSentenceLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWordClick(WordTextView view, String word) {
        EventTracker.trackEvent(666031);
        lookupWord(view, word);
    }


}
