/*
 * Lists words with how many times each was spelled wrong, one row per map entry, with the word as
 * key and the error count as value. setEntries keeps the caller's list itself and redraws
 * everything, so later changes to that list show only after another notify. Until the first call
 * the list is null and the item count is zero.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.yaoniu.movieen.R;

import java.util.List;
import java.util.Map;

public class WordWriteStateAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    List<Map.Entry<String, Integer>> entries;

    private Context context;
    private LayoutInflater inflater;

    public WordWriteStateAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setEntries(List<Map.Entry<String, Integer>> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(entries.get(position), position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new WriteStateViewHolder(inflater.inflate(R.layout.list_item_word_write_state, viewGroup, false));
    }

    class WriteStateViewHolder extends BaseViewHolder<Map.Entry<String, Integer>> {

        TextView wordText;
        TextView errorText;

        public WriteStateViewHolder(@NonNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_word_text);
            errorText = itemView.findViewById(R.id.tv_write_error);
        }

        @Override
        public void bindData(Map.Entry<String, Integer> item, int position) {
            wordText.setText(item.getKey());
            // Builds one styled line: the prefix text, the count in the write_error color, then
            // the suffix. For example, a value of 3 gives the prefix, a colored 3, and the suffix.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("拼错");
            // Unboxing the Integer throws if an entry holds a null count.
            int error = item.getValue();
            SpannableString str = new SpannableString(String.valueOf(error));
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.write_error));
            // EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text inserted at its edges, so
            // the suffix appended after it stays in the default color.
            str.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(str);
            builder.append("次");
            errorText.setText(builder);
        }
    }
}
