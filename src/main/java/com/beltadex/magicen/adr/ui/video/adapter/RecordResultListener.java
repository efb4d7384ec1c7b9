/*
 * Turns the evaluator's XML result into an integer score. The score, the recording path and,
 * unless the reading is rejected, the evaluated sentences are stored on the row's Subtitles
 * object, so later rebinds show the same state. The row's views are updated directly through the
 * holder kept by the RecordClickListener.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.beltadex.magicen.adr.model.result.Result;
import com.beltadex.magicen.adr.model.result.xml.XmlResultParser;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.yaoniu.movieen.R;

/**
 * Applies an evaluation result to the row and sentence that started the recording. An error is
 * told to the user and returns the row to its idle state; the other callbacks do nothing.
 */
class RecordResultListener implements EvaluatorListener {
    /**
     * Gives access to the row's holder, its adapter and the sentence being scored.
     */
    final RecordClickListener clickListener;
    final String filePath;

    RecordResultListener(RecordClickListener clickListener, String filePath) {
        this.clickListener = clickListener;
        this.filePath = filePath;
    }

    @Override
    public void onResult(EvaluatorResult evaluatorResult, boolean success) {
        // Only a call with the flag set is acted on; other calls are ignored.
        if (success) {
            Result result = new XmlResultParser().parse(evaluatorResult.getResultString());
            // The total is multiplied by 100, divided by 5 and truncated, so a total of 4 gives 80
            // and a total of 2 gives 40.
            int score = (int) (result.total_score * 100 / 5);
            clickListener.holder.scoreView.setVisibility(View.VISIBLE);
            clickListener.holder.playbackButton.setVisibility(View.GONE);
            // Storing the path marks the sentence as recorded, which is what bindData checks to
            // show the score and the evaluated words.
            clickListener.subtitle.setMscFile(filePath);
            // A rejected reading is shown without word results and scored 0, whatever its total
            // was.
            if (result.is_rejected) {
                clickListener.holder.englishText.showSubtitle(clickListener.subtitle, null);
                score = 0;
            } else {
                clickListener.subtitle.setSentences(result.sentences);
                clickListener.holder.englishText.showSubtitle(clickListener.subtitle, result.sentences);
            }
            clickListener.holder.scoreView.setText(String.valueOf(score));
            // Uses the same padding as bindData, so a score of 7 shows as " 7".
            if (score >= 10) {
                clickListener.holder.topScoreView.setText(String.valueOf(score));
            } else {
                clickListener.holder.topScoreView.setText(" " + score);
            }
            // The score is stored before the pass check, so the check and later rebinds use the
            // final value, including the 0 given to a rejected reading.
            clickListener.subtitle.setScore(score);
            if (clickListener.subtitle.getScore() >= 60) {
                clickListener.holder.scoreView.setBackground(ContextCompat.getDrawable(clickListener.holder.adapter.context, R.drawable.bg_followup_pass));
                clickListener.holder.topScoreView.setBackground(ContextCompat.getDrawable(clickListener.holder.adapter.context, R.drawable.ic_followup_sorce_pass_top));
            } else {
                clickListener.holder.scoreView.setBackground(ContextCompat.getDrawable(clickListener.holder.adapter.context, R.drawable.bg_followup_notpass));
                clickListener.holder.topScoreView.setBackground(ContextCompat.getDrawable(clickListener.holder.adapter.context, R.drawable.ic_followup_sorce_notpass_top));
            }
            // Restores the idle controls and hint the same way a tap on the wave does.
            clickListener.holder.waveLineView.performClick();
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        ToastUtils.showToast(clickListener.holder.adapter.context, "评测失败，请重试", Toast.LENGTH_SHORT);
        // Returns the row to its idle controls and hint, as after a result.
        clickListener.holder.waveLineView.performClick();
    }

    @Override
    public void onBeginOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {

    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }
}
