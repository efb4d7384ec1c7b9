package com.beltadex.magicen.adr.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.CountdownListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.learn.WordDetailActivity;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 生词本列表（分页）。编辑模式下点击切换勾选，选中数通过 CountdownListener.onTick 告知页面；
 * 非编辑模式点击打开单词详情。
 */
public class NewWordsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<WordItemResult> items;
    private List<WordItemResult> selectedItems;
    private boolean editMode;
    /**
     * Read once, as in SearchAssociationAdapter: only the preferred phonetic is shown.
     */
    private boolean usPhonetic;

    public NewWordsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        usPhonetic = CoreConfig.isPronOnUS(context);
    }

    /**
     * Replaces the list (first page). Selected words that come back with the same id stay
     * selected; the count is reported if it changed.
     */
    public void setData(List<WordItemResult> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        int before = selectedItems.size();
        List<WordItemResult> kept = new ArrayList<>();
        for (WordItemResult item : items) {
            if (isSelectedId(item.getId())) {
                kept.add(item);
            }
        }
        selectedItems.clear();
        selectedItems.addAll(kept);
        if (before != selectedItems.size()) {
            dispatchSelectedCount();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page; only the new range is notified.
     */
    public void addData(List<WordItemResult> data) {
        if (data != null && data.size() > 0) {
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Entering or leaving edit mode always starts with nothing selected.
     */
    public void setEditMode(boolean editMode) {
        selectedItems.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    //获取选中项
    public List<WordItemResult> getSelectedItems() {
        return selectedItems;
    }

    //全选或者全部取消
    public void selectAll() {
        // When every row is selected (an empty list included) all are deselected, otherwise all
        // are selected.
        boolean allSelected = true;
        for (WordItemResult item : items) {
            if (!selectedItems.contains(item)) {
                allSelected = false;
                break;
            }
        }
        selectedItems.clear();
        if (!allSelected) {
            selectedItems.addAll(items);
        }
        dispatchSelectedCount();
        notifyDataSetChanged();
    }

    /**
     * Removes the given words from the list and from the selection. The argument may be the
     * selection list itself (NewWordsActivity passes getSelectedItems()), so it is copied first.
     */
    public void removeItems(List<WordItemResult> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<WordItemResult> removed = new ArrayList<>(list);
        items.removeAll(removed);
        selectedItems.removeAll(removed);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private boolean isSelectedId(String id) {
        for (WordItemResult selected : selectedItems) {
            if (TextUtils.equals(selected.getId(), id)) {
                return true;
            }
        }
        return false;
    }

    //更新编辑栏
    private void dispatchSelectedCount() {
        if (context instanceof CountdownListener) {
            ((CountdownListener) context).onTick(selectedItems.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordViewHolder(inflater.inflate(R.layout.list_item_new_words, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    class WordViewHolder extends BaseViewHolder<WordItemResult> {

        ImageView check;
        TextView wordText;
        TextView phoneticText;
        TextView meaningText;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            check = (ImageView) itemView.findViewById(R.id.new_word_check);
            wordText = (TextView) itemView.findViewById(R.id.tv_word_text);
            phoneticText = (TextView) itemView.findViewById(R.id.tv_phonetic);
            meaningText = (TextView) itemView.findViewById(R.id.tv_word_meaning);
        }

        @Override
        public void bindData(final WordItemResult item, int position) {
            // The check box is shown only in edit mode; its state follows selectedItems.
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            check.setSelected(selectedItems.contains(item));
            wordText.setText(item.getWord());
            phoneticText.setText(usPhonetic ? item.getPhonetic_us() : item.getPhonetic_uk());
            meaningText.setText(item.getTranslate());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                        } else {
                            selectedItems.add(item);
                        }
                        dispatchSelectedCount();
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            notifyItemChanged(pos);
                        }
                    } else {
                        // The word id is passed under the "wordId" extra, as in the word list.
                        context.startActivity(new Intent(context, WordDetailActivity.class)
                                .putExtra("wordId", item.getId()));
                    }
                }
            });
        }
    }
}
