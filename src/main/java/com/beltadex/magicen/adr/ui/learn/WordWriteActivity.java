/*
 * Runs a spelling drill for one word passed in the intent extras, together with its phonetic and
 * its audio, which plays on open when enabled and on the tips button. Confirming, by the verify
 * button or the keyboard's done or Enter key, calls verify, which colours the answer and sets
 * answerChecked and answerRight. Typing afterwards clears both flags and the feedback. A confirm
 * while the answer stands checked as right closes the screen, as do the back and close buttons.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.util.AudioPlayer;
import com.yaoniu.movieen.R;

/**
 * 单个单词的拼写练习（学习页"拼写"）：听发音、看音标，输入后确认，不区分大小写。
 * 答错时显示正确拼写；答对后再按确认结束。Extras: "word", "wordPhonetic", "wordAudio"（美式）。
 */
public class WordWriteActivity extends BaseActivity implements View.OnClickListener {

    private String word;
    private String wordAudio;

    private EditText wordEdit;
    private TextView resultView;
    private TextView correctWordView;

    /**
     * True after a check until the answer is edited again.
     */
    private boolean answerChecked;
    /**
     * Only meaningful while answerChecked is true; both are reset together.
     */
    private boolean answerRight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_write;
    }

    @Override
    protected void initViews() {
        word = getIntent().getStringExtra("word");
        String phonetic = getIntent().getStringExtra("wordPhonetic");
        wordAudio = getIntent().getStringExtra("wordAudio");

        TextView phoneticView = (TextView) findViewById(R.id.tv_word_phonetic);
        if (TextUtils.isEmpty(phonetic)) {
            phoneticView.setVisibility(View.GONE);
        } else {
            // Shown between slashes, e.g. a phonetic of "ˈæpl" displays as "/ˈæpl/"; an empty one
            // hides the view.
            phoneticView.setText("/" + phonetic + "/");
        }
        wordEdit = (EditText) findViewById(R.id.ed_write_word);
        resultView = (TextView) findViewById(R.id.tv_write_result);
        correctWordView = (TextView) findViewById(R.id.tv_correct_word);
        // The correct spelling is set once here and only made visible after a wrong answer.
        correctWordView.setText(word);

        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.iv_close_write).setOnClickListener(this);
        findViewById(R.id.iv_word_tips).setOnClickListener(this);
        findViewById(R.id.iv_verify_word).setOnClickListener(this);

        // verify only changes colours and visibility, not the text, so this watcher fires only
        // when the user edits the answer.
        wordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing after a check starts a new attempt: the colour and hints are reset.
                if (answerChecked) {
                    answerChecked = false;
                    answerRight = false;
                    wordEdit.setTextColor(Color.BLACK);
                    resultView.setVisibility(View.GONE);
                    correctWordView.setVisibility(View.GONE);
                }
            }
        });
        wordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter fires for both key down and key up; only the down event is
                // taken, so one press confirms once.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Going through the button keeps a single path, so Enter after a right answer
                    // also finishes.
                    findViewById(R.id.iv_verify_word).performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        // 自动发音开启
        if (CoreConfig.isAutoPronunciation(this)) {
            // Plays only when the auto-pronunciation setting is on; the tips button plays on
            // demand.
            AudioPlayer.getInstance().play(wordAudio);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
            case R.id.iv_close_write:
                finish();
                break;
            case R.id.iv_word_tips:
                AudioPlayer.getInstance().play(wordAudio);
                break;
            case R.id.iv_verify_word:
                // A second confirm on a right answer ends the exercise.
                if (answerChecked && answerRight) {
                    // A wrong or unchecked answer falls through to verify instead.
                    finish();
                    return;
                }
                verify();
                break;
        }
    }

    /**
     * Compares the trimmed answer with the word, ignoring case. A right answer turns green; a
     * wrong one turns red and shows the correct spelling.
     */
    private void verify() {
        String answer = wordEdit.getText().toString().trim();
        // Blank input is ignored and nothing is marked as checked.
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        // A null word never matches. Example: word "Apple" with input " apple " trims to "apple"
        // and is right.
        answerRight = word != null && word.equalsIgnoreCase(answer);
        resultView.setVisibility(View.VISIBLE);
        if (answerRight) {
            int color = ContextCompat.getColor(this, R.color.write_right);
            wordEdit.setTextColor(color);
            resultView.setTextColor(color);
            resultView.setText("拼写正确");
            correctWordView.setVisibility(View.GONE);
        } else {
            int color = ContextCompat.getColor(this, R.color.write_error);
            wordEdit.setTextColor(color);
            resultView.setTextColor(color);
            resultView.setText("拼写错误，正确拼写：");
            correctWordView.setVisibility(View.VISIBLE);
        }
        // Set last, so the next confirm finishes only once a right answer has been shown.
        answerChecked = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player comes from getInstance and is released when this screen is destroyed.
        AudioPlayer.getInstance().release();
    }
}
