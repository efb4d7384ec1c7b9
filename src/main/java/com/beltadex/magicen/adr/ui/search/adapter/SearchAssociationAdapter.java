/*
 * Adapter for a list of suggested words: setData or clear replaces the rows, and each row shows
 * the word, one phonetic spelling and the translation. Whether the US or UK spelling is shown is
 * read from CoreConfig once, in the constructor. A tap passes the word text to the Context if that
 * Context implements OnWordClickListener.
 */
package com.beltadex.magicen.adr.ui.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.WordInfo;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAssociationAdapter extends RecyclerView.Adapter<SearchAssociationAdapter.AssociationViewHolder> {

    /**
     * Fixed at construction, so a changed pronunciation setting only shows in a newly built
     * adapter.
     */
    boolean usPhonetic;

    private Context context;

    private LayoutInflater inflater;

    private List<WordInfo> items;

    public SearchAssociationAdapter(Context context, String keyword) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        usPhonetic = CoreConfig.isPronOnUS(context);
    }

    /**
     * Copies the words into the adapter's own list. A null list would throw in addAll.
     */
    public void setData(List<WordInfo> words) {
        items.clear();
        items.addAll(words);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AssociationViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public AssociationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AssociationViewHolder(inflater.inflate(R.layout.list_item_search_association, parent, false));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    class AssociationViewHolder extends RecyclerView.ViewHolder {
        private TextView wordText;

        private TextView phoneticText;

        private TextView meaningText;

        public AssociationViewHolder(View view) {
            super(view);
            wordText = view.findViewById(R.id.tv_word_text);
            phoneticText = view.findViewById(R.id.tv_phonetic);
            meaningText = view.findViewById(R.id.tv_word_meaning);
        }

        public void bind(final WordInfo word) {
            wordText.setText(word.getWord());
            if (usPhonetic) {
                phoneticText.setText(word.getPhonetic_us());
            } else {
                phoneticText.setText(word.getPhonetic_uk());
            }
            meaningText.setText(word.getTranslate());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host is found through the Context given to the constructor. If it
                    // doesn't implement the interface, the tap does nothing.
                    if (context instanceof OnWordClickListener) {
                        ((OnWordClickListener) context).onWordClick(word.getWord());
                    }
                }
            });
        }
    }


    /**
     * Implemented by the Context passed to the adapter, which receives the tapped word's text.
     */
    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
