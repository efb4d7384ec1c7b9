/*
 * Shows subtitle sentences as rows for repeat-after practice. The selected row expands to show
 * play, record and score controls, while other rows show only the text and, once recorded, a small
 * score badge. Recording is handed to RecordClickListener, which configures this adapter's single
 * SpeechEvaluator and starts it with a RecordResultListener. That listener writes the score, the
 * saved recording path and the evaluated words back into the row's Subtitles. Playback of a saved
 * recording goes through the AudioPlayer singleton, so releasing it from any row stops whatever
 * recording is playing.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechEvaluator;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.util.AudioPlayer;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.SubtitleView;
import com.beltadex.magicen.adr.widgets.wlv.WaveLineView;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class FollowUpAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * This is package-private so RecordClickListener can tell the host to stop sentence playback.
     */
    OnFollowUpActionListener listener;
    private LayoutInflater inflater;
    private List<Subtitles> subtitles;
    /**
     * Index of the expanded row. It is set by setData and by row taps, and read when rows are
     * bound.
     */
    private int selectedPosition;
    private int viewMode;
    Context context;
    String programId;
    /**
     * One evaluator serves the whole adapter and is shared by every row; its parameters are set
     * again before each recording.
     */
    SpeechEvaluator speechEvaluator;

    public FollowUpAdapter(Context context, String programId) {
        this.context = context;
        this.programId = programId;
        this.speechEvaluator = SpeechEvaluator.createEvaluator(context, null);
        this.inflater = LayoutInflater.from(context);
        this.subtitles = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return subtitles == null ? 0 : subtitles.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowUpViewHolder(inflater.inflate(R.layout.list_item_en_follow_up, parent, false));
    }

    public void setFollowUpListener(OnFollowUpActionListener listener) {
        this.listener = listener;
    }

    public void setData(int position, List<Subtitles> subs) {
        // The selection is stored before the rebind, so the first bind already expands the right
        // row.
        this.selectedPosition = position;
        this.subtitles.clear();
        this.subtitles.addAll(subs);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(subtitles.get(position), position);
    }

    public class FollowUpViewHolder extends BaseViewHolder<Subtitles> {
        // outer adapter, reached from the record listeners
        final FollowUpAdapter adapter = FollowUpAdapter.this;
        public ImageView playbackButton;
        SubtitleView englishText;
        TextView positionView;
        ImageView playSentenceButton, recordButton;
        WaveLineView waveLineView;
        TextView scoreView, recordHintView;
        View handleLayout;
        TextView topScoreView;

        public FollowUpViewHolder(@NonNull View itemView) {
            super(itemView);
            englishText = itemView.findViewById(R.id.subtitle_view);
            playSentenceButton = itemView.findViewById(R.id.iv_play_sentence);
            recordButton = itemView.findViewById(R.id.iv_record);
            scoreView = itemView.findViewById(R.id.tv_followup_score);
            waveLineView = itemView.findViewById(R.id.waveLineView);
            recordHintView = itemView.findViewById(R.id.tv_record_hint);
            positionView = itemView.findViewById(R.id.tv_sentence_position);
            handleLayout = itemView.findViewById(R.id.rl_sentence_handle);
            topScoreView = itemView.findViewById(R.id.tv_score_top);
            playbackButton = itemView.findViewById(R.id.iv_followup_notplay);
        }

        public void updatePlayIcon(boolean isPlaying) {
            if (isPlaying)
                playSentenceButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_followup_pause));
            else
                playSentenceButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_followup_play));
        }

        @Override
        public void bindData(final Subtitles item, final int position) {
            // A row with a saved recording, meaning a non-empty mscFile, shows the evaluated words
            // from its last result; otherwise the plain subtitle is shown.
            if (TextUtils.isEmpty(item.getMscFile())) {
                englishText.setSubtitle(item);
            } else {
                englishText.showSubtitle(item, item.getSentences());
            }
            englishText.setTextColors(R.color.color_030303, R.color.color_9C9C9C);
            englishText.setDisplayMode(viewMode);
            // Selected rows show the handle, the hint and the position. Among them, a recorded
            // sentence shows its score and an unrecorded one shows the playback button. Unselected
            // rows hide these and show only the top score badge, and only when a recording exists.
            itemView.setSelected(selectedPosition == position);
            if (itemView.isSelected()) {
                handleLayout.setVisibility(View.VISIBLE);
                recordHintView.setVisibility(View.VISIBLE);
                positionView.setVisibility(View.VISIBLE);
                topScoreView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getMscFile())) {
                    scoreView.setVisibility(View.VISIBLE);
                    playbackButton.setVisibility(View.GONE);
                } else {
                    scoreView.setVisibility(View.GONE);
                    playbackButton.setVisibility(View.VISIBLE);
                }
            } else {
                handleLayout.setVisibility(View.GONE);
                recordHintView.setVisibility(View.GONE);
                positionView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getMscFile())) {
                    topScoreView.setVisibility(View.VISIBLE);
                } else {
                    topScoreView.setVisibility(View.GONE);
                }
            }
            // A negative score means the sentence has not been evaluated, and the score views are
            // left untouched. A score of 60 or more gets the pass backgrounds.
            if (item.getScore() >= 0) {
                if (item.getScore() >= 60) {
                    scoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_followup_pass));
                    topScoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_followup_sorce_pass_top));
                } else {
                    scoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_followup_notpass));
                    topScoreView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_followup_sorce_notpass_top));
                }
                scoreView.setText(String.valueOf(item.getScore()));
                // Single digits get a leading space, so 7 shows as " 7" and 85 as "85", which
                // keeps the badge text two characters wide.
                if (item.getScore() >= 10) {
                    topScoreView.setText(String.valueOf(item.getScore()));
                } else {
                    topScoreView.setText(" " + item.getScore());
                }
            }
            // Builds a label such as "3/12" for the third of twelve rows, with only the current
            // number coloured.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString span = new SpannableString(String.valueOf(position + 1));
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_common)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);
            builder.append("/");
            builder.append(String.valueOf(subtitles.size()));
            positionView.setText(builder);
            playSentenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackEvent(666101, "programId", programId);
                    // Clicking the playback button first stops any recording that is playing, and
                    // only then does the host play the sentence.
                    playbackButton.performClick();
                    if (listener != null) {
                        listener.onPlayRequested(item, position);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing. Otherwise recording
                    // playback stops, the selection moves, and every row rebinds so one row
                    // collapses and the other expands before the host is told.
                    if (selectedPosition == position)
                        return;
                    playbackButton.performClick();
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(item, position);
                    }
                }
            });
            // Each bind creates a new listener that captures this holder, the position and the
            // sentence for the record flow.
            recordButton.setOnClickListener(new RecordClickListener(this, position, item));
            scoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackEvent(666103, "programId", programId);
                    // Sentence playback is stopped, both in the icon and at the host, before the
                    // recording plays.
                    updatePlayIcon(false);
                    if (listener != null) {
                        listener.onPlaybackStopped();
                    }
                    scoreView.setVisibility(View.GONE);
                    playbackButton.setVisibility(View.VISIBLE);
                    // While the recording plays, the playback button stands in for the score and
                    // shows a pause icon; when playback completes, the score comes back.
                    playbackButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_followup_pause));
                    AudioPlayer.getInstance().play(item.getMscFile());
                    AudioPlayer.getInstance().setCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            scoreView.setVisibility(View.VISIBLE);
                            playbackButton.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // Stops any recording playing back, also another row's. Only a row with a recording
            // shows its score again.
            playbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().release();
                    if (!TextUtils.isEmpty(item.getMscFile())) {
                        scoreView.setVisibility(View.VISIBLE);
                        playbackButton.setVisibility(View.GONE);
                    }
                }
            });
            waveLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the row to idle. The play and record buttons come back, then the
                    // score if a recording exists or else the playback button, and the wave
                    // animation stops and hides. RecordResultListener triggers this through
                    // performClick after each result or error.
                    playSentenceButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.getMscFile())){
                        scoreView.setVisibility(View.VISIBLE);
                    }else{
                        playbackButton.setVisibility(View.VISIBLE);
                    }
                    waveLineView.setVisibility(View.INVISIBLE);
                    waveLineView.stopAnim();
                    recordHintView.setText("点击话筒，开始录音");
                }
            });
        }
    }

    /**
     * Must run before each startEvaluating call. It sets US English sentence reading with UTF-8
     * text, allows 5000 ms of silence before speech, ends after 1800 ms of silence after speech,
     * sets no overall time limit, asks for the complete result level and saves the audio at the
     * given path.
     */
    void configureEvaluator(String wavFilePath) {
        speechEvaluator.setParameter("language", "en_us");
        speechEvaluator.setParameter("category", "read_sentence");
        speechEvaluator.setParameter("text_encoding", "utf-8");
        speechEvaluator.setParameter("vad_bos", "5000");
        speechEvaluator.setParameter("vad_eos", "1800" );
        speechEvaluator.setParameter("speech_timeout", "-1" );
        speechEvaluator.setParameter("result_level", "complete");
        // 设置音频保存路径，保存音频格式仅支持wav
        speechEvaluator.setParameter("aue", "opus");
        speechEvaluator.setParameter("audio_format", "wav" );
        speechEvaluator.setParameter("ise_audio_path", wavFilePath );
    }


    public interface OnFollowUpActionListener {
        /**
         * Called after a tap has moved the selection and the rows have been rebound.
         */
        void onItemSelected(Subtitles subtitle, int position);

        /**
         * Called when the selected row's play button is tapped, after any recording playback has
         * been stopped.
         */
        void onPlayRequested(Subtitles subtitle, int position);

        /**
         * Called when a recording starts or a saved recording is played, so the host can stop its
         * own sentence playback.
         */
        void onPlaybackStopped();
    }
}
