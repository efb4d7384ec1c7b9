/*
 * Shows a growing list of words with their translations. Each row offers a cover to reveal, a
 * button that flips its learn status, and a tap that opens the word's detail screen. Rows come in
 * through addItems or replaceItems into one list owned by the adapter, and FeedViewHolder binds
 * each row from that list and the shared hideCover flag. The status button removes its row locally
 * and hands the word id and new status to the registered OnStatusChangeListener, leaving any
 * saving to the caller.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.learn.WordDetailActivity;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class WordFeedAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<WordItemResult> items;
    private boolean hideCover;
    private OnStatusChangeListener listener;

    /**
     * Receives the word id and the new status id after the row has already been removed from this
     * list.
     */
    public interface OnStatusChangeListener {
        void onStatusChanged(String wordId,int status);
    }

    public WordFeedAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setStatusListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the new items and reports only the new range: with 10 rows and 5 new ones, positions
     * 10 to 14 are inserted. A null list is ignored.
     */
    public void addItems(List<WordItemResult> items) {
        if (items != null) {
            int start = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    /**
     * Unlike addItems there is no null check: the list is cleared first, then addAll throws on
     * null, leaving the adapter empty.
     */
    public void replaceItems(List<WordItemResult> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new FeedViewHolder(inflater.inflate(R.layout.list_item_word_situaton, viewGroup, false));
    }

    /**
     * Rebinds every row, since the flag is only read inside bindData.
     */
    public void setCoverHidden(boolean coverHidden) {
        this.hideCover = coverHidden;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bindData(items.get(position), position);
    }

    class FeedViewHolder extends BaseViewHolder<WordItemResult> {

        private TextView wordText;
        private TextView paraphraseText;
        private TextView masteryText;
        private TextView reviewTimeText;
        private TextView masterySetButton;
        private View coverView;

        public FeedViewHolder(@NonNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_word_text);
            paraphraseText = itemView.findViewById(R.id.tv_word_paraphrase);
            masteryText = itemView.findViewById(R.id.tv_mastery_level);
            masterySetButton = itemView.findViewById(R.id.tv_mastery_set);
            reviewTimeText = itemView.findViewById(R.id.tv_review_time);
            coverView = itemView.findViewById(R.id.view_cover);
        }

        @Override
        public void bindData(final WordItemResult item, final int position) {
            wordText.setText(item.getWord());
            paraphraseText.setText(item.getTranslate());
            // Set on every bind because holders are recycled: a cover tapped away on one row would
            // otherwise stay hidden when the holder shows another word.
            coverView.setVisibility(hideCover ? View.INVISIBLE : View.VISIBLE);
            // Only LEARNING rows show the mastery percentage and review date. A status matching
            // none of the three ids leaves the button and texts as the recycled holder last had
            // them.
            if (item.getLearnStatus() == LearnStatus.UNLEARN.getId()) {
                masterySetButton.setText("+已掌握");
                masteryText.setVisibility(View.GONE);
                reviewTimeText.setVisibility(View.GONE);
            } else if (item.getLearnStatus() == LearnStatus.LEARNING.getId()) {
                masterySetButton.setText("+已掌握");
                masteryText.setVisibility(View.VISIBLE);
                reviewTimeText.setVisibility(View.VISIBLE);
                masteryText.setText("掌握度" + item.getMasteryLevel() + "%");
                reviewTimeText.setText(item.getReviewDate());
            } else if (item.getLearnStatus() == LearnStatus.MASTERY.getId()) {
                masterySetButton.setText("-取消掌握");
                masteryText.setVisibility(View.GONE);
                reviewTimeText.setVisibility(View.GONE);
            }
            // Listeners are replaced on each bind so they capture the current item, not the one
            // the holder showed before.
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.trackEvent(666049);
                    coverView.setVisibility(View.INVISIBLE);
                }
            });

            masterySetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        EventTracker.trackEvent(666047);
                        // The row goes before the new status is worked out. item is the captured
                        // object, so its status is still the old one. The row's place is read now:
                        // rows removed earlier have moved it up since it was bound.
                        items.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        // Defaults to UNLEARN for a status matching none of the branches. UNLEARN
                        // and LEARNING both go to MASTERY, and MASTERY goes back to LEARNING, so
                        // tapping the button on a LEARNING word reports MASTERY.
                        int newStatus = LearnStatus.UNLEARN.getId();
                        if(item.getLearnStatus() == LearnStatus.UNLEARN.getId()){
                            newStatus = LearnStatus.MASTERY.getId();
                        }else if(item.getLearnStatus() == LearnStatus.LEARNING.getId()){
                            newStatus = LearnStatus.MASTERY.getId();
                        }else if(item.getLearnStatus() == LearnStatus.MASTERY.getId()){
                            newStatus = LearnStatus.LEARNING.getId();
                        }
                        // With no listener set, the row still disappears but nothing is told of
                        // the change.
                        if(listener!=null){
                            listener.onStatusChanged(item.getId(),newStatus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackEvent(666048);
                    context.startActivity(new Intent(context, WordDetailActivity.class)
                        .putExtra("wordId", item.getId()));
                }
            });
        }
    }
}
