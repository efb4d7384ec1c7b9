/*
 * Starts a recording for one follow-up row. It switches the row to its recording layout, stops
 * other audio, and begins evaluating the row's English sentence into a wav file named for the
 * program and the sentence.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.view.View;

import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.util.AudioPlayer;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.FileUtils;

class RecordClickListener implements View.OnClickListener{
    final FollowUpAdapter.FollowUpViewHolder holder;
    final int position;
    final Subtitles subtitle;

    RecordClickListener(FollowUpAdapter.FollowUpViewHolder holder, int position, Subtitles subtitle) {
        this.holder = holder;
        this.position = position;
        this.subtitle = subtitle;
    }

    @Override
    public void onClick(View v) {
        EventTracker.trackEvent(666102, "programId", holder.adapter.programId);
        // Only the wave stays visible during recording; a tap on the wave or a finished evaluation
        // brings the other controls back.
        holder.playSentenceButton.setVisibility(View.GONE);
        holder.recordButton.setVisibility(View.GONE);
        holder.scoreView.setVisibility(View.GONE);
        holder.playbackButton.setVisibility(View.GONE);
        holder.waveLineView.setVisibility(View.VISIBLE);
        holder.waveLineView.startAnim();
        holder.recordHintView.setText("点击波纹，结束录音");
        holder.updatePlayIcon(false);
        // Recording and playback must not overlap, so both the recording player and the host's
        // sentence playback are stopped first.
        AudioPlayer.getInstance().release();
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onPlaybackStopped();
        }
        // Builds one file per program and sentence index. For example, program id p7 at position 3
        // gives p7_3.wav in the ise_p7 subdirectory.
        String path = FileUtils.getSubDirectory(holder.adapter.context, "ise_" + holder.adapter.programId) + "/"
                + holder.adapter.programId + "_" + position + ".wav";
        holder.adapter.configureEvaluator(path);
        holder.adapter.speechEvaluator.startEvaluating(subtitle.getEn(), null, new RecordResultListener(this, path));
    }
}
