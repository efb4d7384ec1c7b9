/*
 * Runs a multiple-choice word drill: each call to loadWord sends the result of the word just shown
 * and receives the next word. That result is the word's position and mode, whether the answer was
 * right and whether it was marked mastered. The next word is laid out in one of three modes, with
 * the correct answer placed in a random slot among four answer views. A tap on an answer grades it
 * and colors the slots, then after half a second either fetches the next word or opens
 * WordDetailActivity with request code 1, whose OK result in onActivityResult triggers the next
 * fetch. The fields lastPosition, lastMode, answerCorrect and mastered carry state from one
 * response into the next request and are cleared when a new word arrives. When a response marks
 * the group finished, a summary list replaces the drill and offers a group writing exercise; a
 * banner ad is rebuilt every few loaded words.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.AudioPlayer;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.model.LearnWordResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordMasterAdapter;
import com.beltadex.magicen.adr.widgets.SuonaImageView;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class WordLearnActivity extends BaseActivity implements View.OnClickListener {

    private TextView learnStateText;
    private ProgressBar progressBar;
    private View phoneticLayout;
    private SuonaImageView suonaIcon;
    private ImageView playImage;
    private TextView wordText;
    private TextView phoneticText;
    private ImageView flauntImage;
    private TextView answerHintText;
    /**
     * Four answer slots indexed 0 to 3; correctIndex and each view's tag refer to positions in
     * this array.
     */
    private TextView[] answerViews = new TextView[4];
    private MediaPlayer mediaPlayer;
    private LoadingView loadingView;
    private LearnWordResult currentWord;

    /**
     * Slot that holds the right answer, drawn again for each word from 0 to answerViews.length -
     * 1.
     */
    private int correctIndex;
    /**
     * Position and mode of the word on screen, copied from each response and sent back with the
     * next request; both are -1 on the first request, before any word has been shown.
     */
    private int lastPosition = -1;
    private int lastMode = -1;
    /**
     * Result of the last answer tap; sent with the next request, then cleared when a new word
     * arrives.
     */
    private boolean answerCorrect;
    /**
     * Set by the master button or by the detail page's is_mastered extra, sent with the next
     * request and cleared when the next word arrives.
     */
    private boolean mastered;
    /**
     * Read once in initViews; selects US or UK audio and phonetics for every word on this screen.
     */
    private boolean usAccent;
    /** Set by the first answer tap; the next word's arrival clears it, so further taps are ignored. */
    private boolean answered;
    /**
     * The in-flight request from loadWord; it is disposed before a new request starts and in
     * onDestroy, so a late response cannot update this activity.
     */
    private Disposable pendingRequest;

    private ViewGroup adContainer;
    private BaseAd adController;
    private AdvertItem bannerAd;
    /**
     * Counts successful word loads; rotateAd rebuilds the banner only when this is a multiple of
     * adInterval.
     */
    private int adCounter;
    /**
     * Default spacing between banner rebuilds. It is replaced only by a positive configured value,
     * so the modulo in rotateAd never divides by zero.
     */
    private int adInterval = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_learn;
    }

    @Override
    protected void loadData() {
        // The spinner stays up until the first response; loadWord's success or error branch
        // replaces it.
        loadingView.showLoading();
        loadWord();
    }

    @Override
    protected void initViews() {

        usAccent = CoreConfig.isPronOnUS(this);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        learnStateText = (TextView) findViewById(R.id.tv_learn_state);
        progressBar = (ProgressBar) findViewById(R.id.pb_learn_progress);
        wordText = (TextView) findViewById(R.id.tv_word);
        phoneticLayout = findViewById(R.id.ll_phonetic);
        phoneticText = (TextView) findViewById(R.id.tv_phonetic);
        suonaIcon = (SuonaImageView) findViewById(R.id.siv_suona_icon_small);
        playImage = (ImageView) findViewById(R.id.iv_word_play);
        // Tapping the phonetic row or the big play button plays the word's audio; the layout code
        // also clicks them programmatically for auto pronunciation.
        phoneticLayout.setOnClickListener(this);
        playImage.setOnClickListener(this);

        flauntImage = (ImageView) findViewById(R.id.iv_flaunt);
        flauntImage.setOnClickListener(this);

        answerHintText = (TextView) findViewById(R.id.tv_answer_select_hint);
        answerViews[0] = (TextView) findViewById(R.id.tv_answer_one);
        answerViews[1] = (TextView) findViewById(R.id.tv_answer_two);
        answerViews[2] = (TextView) findViewById(R.id.tv_answer_three);
        answerViews[3] = (TextView) findViewById(R.id.tv_answer_four);

        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.ll_master).setOnClickListener(this);
        findViewById(R.id.ll_write).setOnClickListener(this);
        findViewById(R.id.ll_meaning).setOnClickListener(this);
        // One listener for all four answer views; only the first tap on each word counts.
        View.OnClickListener answerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before the answered check, so repeat taps are counted too.
                EventTracker.trackEvent(666050);
                if (answered) {
                    return;
                }
                answered = true;
                // the view's tag holds its answer slot index
                int selectIndex = Integer.parseInt((String) v.getTag());
                answerCorrect = selectIndex == correctIndex;

                // Optional feedback sound; any previous clip is released before a new MediaPlayer
                // is created.
                if (CoreConfig.isPracticeSound(WordLearnActivity.this)) {
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(WordLearnActivity.this, answerCorrect ? R.raw.word_practice_right : R.raw.word_practice_error);
                    mediaPlayer.start();
                }

                if (answerCorrect) {
                    v.setBackground(ContextCompat.getDrawable(WordLearnActivity.this, R.drawable.bg_word_answer_correct));
                } else {
                    // On a wrong answer the right slot is also marked, so the learner sees which
                    // one it was.
                    v.setBackground(ContextCompat.getDrawable(WordLearnActivity.this, R.drawable.bg_word_answer_error));
                    answerViews[correctIndex].setBackground(ContextCompat.getDrawable(WordLearnActivity.this, R.drawable.bg_word_answer_correct));
                }
                // After 500 ms, a word still in the unlearned state always opens its detail page.
                // Otherwise a right answer goes straight to the next word and a wrong one opens
                // the detail page, whose result comes back through onActivityResult.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentWord != null) {
                            if (currentWord.getLearnStatus() == LearnStatus.UNLEARN.getId()) {
                                startActivityForResult(new Intent(WordLearnActivity.this, WordDetailActivity.class).putExtra("isShowBottom", true).putExtra("word", currentWord.getWord()).putExtra("wordId", currentWord.getId()), 1);
                            } else {
                                if (answerCorrect) {
                                    loadWord();
                                } else {
                                    startActivityForResult(new Intent(WordLearnActivity.this, WordDetailActivity.class).putExtra("isShowBottom", true).putExtra("word", currentWord.getWord()).putExtra("wordId", currentWord.getId()), 1);
                                }
                            }
                        }
                    }
                }, 500);

            }
        };

        answerViews[0].setOnClickListener(answerClickListener);
        answerViews[1].setOnClickListener(answerClickListener);
        answerViews[2].setOnClickListener(answerClickListener);
        answerViews[3].setOnClickListener(answerClickListener);

        adContainer = (ViewGroup) findViewById(R.id.fl_ad_container);
        AppConfigInfo appConfigInfo = DataCache.getInstance().getAppConfig();
        if (appConfigInfo != null && appConfigInfo.getAdvertConfig() != null) {
            bannerAd = appConfigInfo.getAdvertConfig().getBanner();
        }
        if (appConfigInfo != null && appConfigInfo.getBannerInvl() > 0) {
            adInterval = appConfigInfo.getBannerInvl();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 advances. The detail page can report is_mastered,
        // which is then sent with the next request.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    mastered = data.getBooleanExtra("is_mastered", false);
                }
                loadWord();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.ll_phonetic:
                if (usAccent) {
                    suonaIcon.play(currentWord.getUs_audio());
                } else {
                    suonaIcon.play(currentWord.getUk_audio());
                }
                break;
            case R.id.ll_meaning:
                EventTracker.trackEvent(666053);
                // Reveals the right answer, then opens the detail page after 500 ms; its result
                // returns through onActivityResult just as an answer tap's does.
                answerViews[correctIndex].setBackground(ContextCompat.getDrawable(this, R.drawable.bg_word_answer_correct));
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(WordLearnActivity.this, WordDetailActivity.class).putExtra("isShowBottom", true).putExtra("word", currentWord.getWord()).putExtra("wordId", currentWord.getId()), 1);
                    }
                }, 500);

                break;
            case R.id.ll_write:
                EventTracker.trackEvent(666052);
                if (currentWord != null) {
                    // Passes the US phonetic and audio whatever the accent setting is.
                    startActivity(new Intent(this, WordWriteActivity.class).putExtra("word", currentWord.getWord()).putExtra("wordPhonetic", currentWord.getPhonetic_us()).putExtra("wordAudio", currentWord.getUs_audio()));
                }
                break;
            case R.id.iv_flaunt:
                EventTracker.trackEvent(666108);
                startActivity(new Intent(this, ShareViewLearnActivity.class));

                break;
            case R.id.iv_word_play:
                // Plays through the shared AudioPlayer and swaps in an animated icon; the
                // completion listener stops the animation and restores the static icon.
                String audioUrl = usAccent ? currentWord.getUs_audio() : currentWord.getUk_audio();
                AudioPlayer audioPlayer = AudioPlayer.getInstance();
                audioPlayer.play(audioUrl);
                playImage.setImageResource(R.drawable.suona_big_play_animation);
                final AnimationDrawable animation = (AnimationDrawable) playImage.getDrawable();
                animation.start();
                audioPlayer.setCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animation.stop();
                        playImage.setImageResource(R.drawable.ic_suona_big_play_third);
                    }
                });
                break;
            case R.id.ll_master:
                EventTracker.trackEvent(666051);
                // Marks the current word mastered and submits it at once, without waiting for an
                // answer.
                mastered = true;
                loadWord();
                break;
            // This view gets this listener only after showFinishView has run.
            case R.id.tv_giveup_write:
                EventTracker.trackEvent(666059);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending request keeps its callback from touching views after the activity
        // is destroyed.
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
        releasePlayer();
        if (adController != null) {
            adController.destroy();
        }
    }

    private void loadWord() {
        // Clears the right and wrong colors left by the previous word before the next one is
        // requested.
        for (TextView textView : answerViews) {
            textView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_word_answer_normal));
        }
        if (pendingRequest != null && !pendingRequest.isDisposed()) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        // Reports the previous word's outcome and asks for the next word in one request. The
        // per-word flags are cleared only after a new word arrives, so a failed request keeps them
        // for the retry.
        pendingRequest = ApiRequests.submitLearnWord(lastPosition, lastMode, answerCorrect, mastered, new ResultCallback<Messages.LEARN_WORD_RESULT>() {
            @Override
            public void onSuccess(Messages.LEARN_WORD_RESULT result) {
                if (result != null && result.data != null) {
                    // Counted once per successful load, including the response that finishes the
                    // group.
                    rotateAd();
                    answerCorrect = false;
                    mastered = false;
                    answered = false;
                    currentWord = result.data;
                    // A finished group shows its final progress, then after 500 ms the summary
                    // list built from getCurrentWordsState.
                    if (currentWord.isFinished()) {
                        // The label text means "words in this group", followed by the server's
                        // progress text.
                        learnStateText.setText("本组单词 " + currentWord.getWordProgress());
                        progressBar.setProgress(currentWord.getLearnProgress());
                        learnStateText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFinishView(currentWord.getCurrentWordsState());
                            }
                        }, 500);
                    } else {
                        learnStateText.setText("本组单词 " + currentWord.getWordProgress());
                        progressBar.setProgress(currentWord.getLearnProgress());
                        List<String> selectList = currentWord.getSelect();
                        lastPosition = currentWord.getLastLearningPosition();
                        lastMode = currentWord.getLastLearningMode();
                        // For example, if nextInt returns 2, the correct answer is inserted at
                        // index 2 of the distractor list and the later entries move down; with
                        // three distractors the slots read d0, d1, correct, d2.
                        correctIndex = new Random().nextInt(answerViews.length);
                        // Mode 0 shows the word and asks for its meaning, mode 1 shows the
                        // translation and asks for the word, and mode 2 hides the text and asks
                        // for the meaning from the audio alone.
                        if (lastMode == 0) {
                            answerHintText.setText("请选择单词含义");
                            wordText.setVisibility(View.VISIBLE);
                            playImage.setVisibility(View.INVISIBLE);
                            phoneticLayout.setVisibility(View.VISIBLE);

                            wordText.setText(currentWord.getWord());
                            wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.d70));
                            selectList.add(correctIndex, currentWord.getTranslate());
                            if (CoreConfig.isAutoPronunciation(WordLearnActivity.this)) {
                                if (usAccent) {
                                    phoneticText.setText("美 " + currentWord.getPhonetic_us());
                                } else {
                                    phoneticText.setText("英 " + currentWord.getPhonetic_uk());
                                }
                                // Fires the phonetic row's onClick, which plays the audio for the
                                // chosen accent.
                                phoneticLayout.performClick();//播放
                            }
                        } else if (lastMode == 1) {
                            answerHintText.setText("请选择对应单词");
                            phoneticLayout.setVisibility(View.INVISIBLE);
                            playImage.setVisibility(View.INVISIBLE);
                            wordText.setVisibility(View.VISIBLE);
                            wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.d50));
                            wordText.setText(currentWord.getTranslate());
                            selectList.add(correctIndex, currentWord.getWord());

                        } else if (lastMode == 2) {
                            wordText.setVisibility(View.INVISIBLE);
                            phoneticLayout.setVisibility(View.INVISIBLE);
                            playImage.setVisibility(View.VISIBLE);
                            playImage.setImageResource(R.drawable.ic_suona_big_play_third);
                            answerHintText.setText("请选择单词含义");
                            selectList.add(correctIndex, currentWord.getTranslate());
                            if (CoreConfig.isAutoPronunciation(WordLearnActivity.this)) {
                                // Fires the play button's onClick, which starts the audio and its
                                // animation.
                                playImage.performClick();//播放
                            }
                        }

                        // Fills the slots in list order; the list must hold at most four entries,
                        // one for each answer view.
                        for (int i = 0; i <= selectList.size() - 1; i++) {
                            answerViews[i].setText(selectList.get(i));
                        }
                        loadingView.hide();
                    }
                } else {
                    // A response without data is treated like a network error. The loading view
                    // shows a retry message, and its handler detaches itself and calls loadWord
                    // again, resending the same outcome for the previous word.
                    loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadingView.setOnClickListener(null);
                            loadWord();
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorType error) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingView.setOnClickListener(null);
                        loadWord();
                    }
                });
            }
        });
    }

    private void rotateAd() {
        // With the default interval of 3, the banner is rebuilt on loads 0, 3, 6 and so on. It is
        // skipped when the banner is closed in the config or the user session is valid.
        if (adCounter % adInterval == 0) {
            if (bannerAd != null && bannerAd.isOpen() && !UserSession.isSessionValid()) {
                if (adController != null) {
                    // Only one banner controller is kept; the old one is destroyed before the new
                    // one replaces it.
                    adController.destroy();
                }
                adController = AdFactory.createBannerAd(this, adContainer, bannerAd, new AdListener() {
                    @Override
                    public void onADExposure() {
                        EventTracker.trackEvent(888013, "adName", adController.platform.name());
                    }

                    @Override
                    public void onAdFailed(String msg) {

                    }

                    @Override
                    public void onADReceive() {
                        EventTracker.trackEvent(888012, "adName", adController.platform.name());
                    }

                    @Override
                    public void onADClose() {

                    }

                    @Override
                    public void onAdClicked() {
                        EventTracker.trackEvent(888014, "adName", adController.platform.name());
                    }
                });
                if (adController != null) {
                    EventTracker.trackEvent(888011, "adName", adController.platform.name());
                    adController.load();
                }
                // swap the primary and the extra ad source for the next rotation
                AdvertItem adItem = new AdvertItem();
                // For example, a banner with position A and extra B becomes position B with extra
                // A, so successive rebuilds alternate between the two sources.
                adItem.setIsOpen(bannerAd.getOpen());
                adItem.setSspType(bannerAd.getExtrasspType());
                adItem.setPosId(bannerAd.getExtraPosId());
                adItem.setExtraPosId(bannerAd.getPosId());
                adItem.setExtrasspType(bannerAd.getSspType());
                bannerAd = adItem;
            }
        }

        // Incremented on every call, whether or not a banner was rebuilt.
        adCounter++;
    }


    private void showFinishView(final List<WordItemResult> items) {
        EventTracker.trackEvent(666058);
        flauntImage.setVisibility(View.VISIBLE);

        findViewById(R.id.ll_word_finish).setVisibility(View.VISIBLE);
        learnStateText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        RecyclerView wordMaster = findViewById(R.id.rv_word_master);
        wordMaster.setItemAnimator(null);
        wordMaster.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        WordMasterAdapter masterAdapter = new WordMasterAdapter(this);
        wordMaster.setAdapter(masterAdapter);
        masterAdapter.setItems(items);

        findViewById(R.id.tv_giveup_write).setOnClickListener(this);
        findViewById(R.id.tv_start_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(666060);
                // Hands the whole group to the writing exercise and closes this screen, so Back
                // does not return to the summary.
                startActivity(new Intent(WordLearnActivity.this, WordGroupWriteActivity.class).putExtra("wordItemList", (Serializable) items));
                finish();
            }
        });
    }


    private void releasePlayer() {

        // Stops a clip that is still playing before releasing it; this runs before each new
        // feedback sound and in onDestroy.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }
}
