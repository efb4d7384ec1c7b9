/*
 * Lists words with a progress bar for each word's mastery level and, beside it, either the review
 * date or a fixed mastered label. setItems replaces the adapter's own list wholesale and redraws
 * every row, and MasterViewHolder binds one WordItemResult per position.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class WordMasterAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<WordItemResult> items;
    private LayoutInflater inflater;

    public WordMasterAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    /**
     * Copies the given elements into the adapter's list rather than keeping the caller's list.
     * There is no null check, so null throws from addAll after the old rows are cleared.
     */
    public void setItems(List<WordItemResult> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MasterViewHolder(inflater.inflate(R.layout.list_item_word_master, viewGroup, false));
    }

    class MasterViewHolder extends BaseViewHolder<WordItemResult> {

        TextView wordText;
        ProgressBar progressBar;
        TextView reviewTimeText;

        public MasterViewHolder(@NonNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_word_text);
            progressBar = itemView.findViewById(R.id.pb_master_progress);
            reviewTimeText = itemView.findViewById(R.id.tv_review_time);
        }

        @Override
        public void bindData(WordItemResult item, int position) {
            wordText.setText(item.getWord());
            // The raw mastery level goes straight in as progress, so how full the bar looks
            // depends on the bar's maximum.
            progressBar.setProgress(item.getMasteryLevel());
            // Only exactly 100 counts as mastered; 99 shows the review date, and so would any
            // value above 100.
            if(item.getMasteryLevel() == 100){
                reviewTimeText.setText("已掌握");
            }else{
                reviewTimeText.setText(item.getReviewDate());
            }
        }
    }
}
