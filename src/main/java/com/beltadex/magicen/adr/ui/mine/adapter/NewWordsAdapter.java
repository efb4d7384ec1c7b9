/*
 * Lists the user's new words on top of EditableListAdapter, which holds the list and the edit-mode
 * check handling reached through bindCheck. Each row shows the word, one phonetic and its
 * translation. The phonetic is chosen by a pronunciation setting read once when the adapter is
 * built. A tap outside edit mode opens WordDetailActivity for that word.
 */
package com.beltadex.magicen.adr.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.base.EditableListAdapter;
import com.beltadex.magicen.adr.ui.learn.WordDetailActivity;
import com.yaoniu.movieen.R;


/**
 * 生词本列表（分页）。编辑模式下点击切换勾选，选中数通过 SelectedCountListener.onSelectedCountChanged 告知页面；
 * 非编辑模式点击打开单词详情。
 */
public class NewWordsAdapter extends EditableListAdapter<WordItemResult> {
    /**
     * Read once, as in SearchAssociationAdapter: only the preferred phonetic is shown.
     */
    private boolean usPhonetic;

    public NewWordsAdapter(Context context) {
        super(context);
        // Read only here, so a pronunciation setting changed later takes effect only in a newly
        // built adapter.
        usPhonetic = CoreConfig.isPronOnUS(context);
    }

    @Override
    protected String idOf(WordItemResult item) {
        // The base class receives the word's id as each item's key.
        return item.getId();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordViewHolder(inflater.inflate(R.layout.list_item_new_words, parent, false));
    }

    class WordViewHolder extends BaseViewHolder<WordItemResult> {

        ImageView check;
        TextView wordText;
        TextView phoneticText;
        TextView meaningText;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.new_word_check);
            wordText = itemView.findViewById(R.id.tv_word_text);
            phoneticText = itemView.findViewById(R.id.tv_phonetic);
            meaningText = itemView.findViewById(R.id.tv_word_meaning);
        }

        @Override
        public void bindData(final WordItemResult item, int position) {
            wordText.setText(item.getWord());
            // The US phonetic is shown when usPhonetic is true, otherwise the UK one; the other is
            // never shown.
            phoneticText.setText(usPhonetic ? item.getPhonetic_us() : item.getPhonetic_uk());
            meaningText.setText(item.getTranslate());
            // The detail-page action goes through bindCheck instead of a direct row listener, so
            // the base class can use the tap for selection in edit mode.
            bindCheck(this, check, item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The word id is passed under the "wordId" extra, as in the word list.
                    context.startActivity(new Intent(context, WordDetailActivity.class)
                            .putExtra("wordId", item.getId()));
                }
            });
        }
    }
}
