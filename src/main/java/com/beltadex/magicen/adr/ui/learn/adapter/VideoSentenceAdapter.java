/*
 * Shows a word's video example sentences as rows, each with a program cover, title, English
 * subtitle and Chinese subtitle. The word to mark in the English line is read once in the
 * constructor, so it stays fixed for the adapter's life. setItems and addItems fill the adapter's
 * own list, and onBindViewHolder hands each entry to SentenceViewHolder.bindData. Tapping a row
 * logs an event and starts VideoEnglishActivity for that program. It passes the subtitle's start
 * value when the program carries a subtitle.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.TextHighlighter;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词的视频例句列表：封面、英文字幕（单词标色）、中文字幕、节目名。
 * 点击从例句的开始时间播放，与单词详情页的视频例句相同。
 */
public class VideoSentenceAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setItems and addItems copy entries in, so a caller's list is never
     * held.
     */
    private List<ProgramInfo> items;
    /**
     * The word to highlight. The constructor gets no word, so it is taken from the hosting
     * screen's "word" extra (VideoSentenceActivity is started with it); null means no highlight.
     */
    private String word;

    public VideoSentenceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        // Only an Activity context has an intent. With any other context, or an Activity whose
        // intent is null, word stays null.
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            word = ((Activity) context).getIntent().getStringExtra("word");
        }
    }

    /**
     * Replaces the list; the entries are copied. Null shows nothing.
     */
    public void setItems(List<ProgramInfo> data) {
        // Clearing before the null check means setItems(null) empties the list instead of keeping
        // the old rows.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // The whole list is notified because the old and new sizes can differ in any way.
        notifyDataSetChanged();
    }

    /**
     * Appends a page; only the new range is notified.
     */
    public void addItems(List<ProgramInfo> data) {
        // A null or empty page is ignored, so no zero-length range is ever notified.
        if (data != null && data.size() > 0) {
            // The old size is the first new position. With 10 rows and a 5-entry page, positions
            // 10 to 14 are reported as inserted.
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SentenceViewHolder(inflater.inflate(R.layout.list_item_video_sentence, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The holder type is raw BaseViewHolder, so the ProgramInfo reaches bindData through an
        // unchecked call; position must lie within items.
        holder.bindData(items.get(position), position);
    }

    class SentenceViewHolder extends BaseViewHolder<ProgramInfo> {

        SimpleDraweeView cover;
        TextView enText;
        TextView cnText;
        TextView title;

        public SentenceViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_prog_cover);
            enText = (TextView) itemView.findViewById(R.id.tv_prog_en);
            cnText = (TextView) itemView.findViewById(R.id.tv_prog_cn);
            title = (TextView) itemView.findViewById(R.id.tv_prog_title);
        }

        @Override
        public void bindData(final ProgramInfo program, int position) {
            ImageLoader.loadImage(cover, program.getCover());
            title.setText(program.getTitle());
            final Subtitles subtitles = program.getSubtitles();
            // Rows are recycled, so both branches set visibility. Without the VISIBLE reset, a row
            // last bound to a program without subtitles would keep its text hidden.
            if (subtitles != null) {
                enText.setVisibility(View.VISIBLE);
                cnText.setVisibility(View.VISIBLE);
                // The colour is resolved on every bind from context; a null word leaves the
                // English line without a highlight.
                enText.setText(TextHighlighter.highlight(ContextCompat.getColor(context, R.color.color_common),
                        subtitles.getEn(), word));
                cnText.setText(subtitles.getCn());
            } else {
                enText.setVisibility(View.GONE);
                cnText.setVisibility(View.GONE);
            }
            // A new listener replaces the previous one on each bind. The tap therefore always uses
            // this row's program and the subtitles captured here, not those of an earlier item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same extras as WordDetailActivity's video sentences: "videoSt" only when
                    // the program carries the matched subtitle.
                    EventTracker.trackEvent(666028, "programId", program.getId());
                    Intent intent = new Intent(context, VideoEnglishActivity.class);
                    intent.putExtra("programId", program.getId());
                    if (subtitles != null) {
                        // The subtitle start is sent only when subtitles exist. Without it,
                        // VideoEnglishActivity gets the program id alone.
                        intent.putExtra("videoSt", subtitles.getSt());
                    }
                    context.startActivity(intent);
                }
            });
        }
    }
}
