/*
 * Shows word books as grid cells, each with a cover image, a name and a word count. setBooks
 * replaces the adapter's own list and notifies the whole grid, and onBindViewHolder passes each
 * book to BookViewHolder.bindData. Tapping a cell starts LearnPlanActivity with that book's id and
 * is_add_wordBook set to false.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.WordBookResult;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.learn.LearnPlanActivity;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选词书页的词书网格。点击一本书打开它的学习计划（LearnPlanActivity 单本模式）。
 */
public class WordBookAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled only by setBooks; the caller's list is copied into this one and never kept.
     */
    private List<WordBookResult> books;

    public WordBookAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        books = new ArrayList<>();
    }

    /**
     * Replaces the books; the entries are copied. Null or empty shows an empty grid.
     */
    public void setBooks(List<WordBookResult> data) {
        // Cleared first, so a null argument leaves an empty grid rather than the previous books.
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookViewHolder(inflater.inflate(R.layout.list_item_word_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // position comes from the RecyclerView and is always below getItemCount, so the get stays
        // within the list.
        holder.bindData(books.get(position), position);
    }

    class BookViewHolder extends BaseViewHolder<WordBookResult> {

        SimpleDraweeView cover;
        TextView name;
        TextView count;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.word_book_cover);
            name = (TextView) itemView.findViewById(R.id.word_book_name);
            count = (TextView) itemView.findViewById(R.id.word_book_count);
        }

        @Override
        public void bindData(final WordBookResult book, int position) {
            ImageLoader.loadImage(cover, book.getImage());
            name.setText(book.getName());
            // The count is the book's word count followed by 词, so a book with 120 words shows
            // "120词".
            count.setText(book.getWordCount() + "词");
            // Replaced on each bind, so a recycled cell opens the book it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LearnPlanActivity reads both extras: one plan (this book) instead of the
                    // list of all plans.
                    context.startActivity(new Intent(context, LearnPlanActivity.class)
                            .putExtra("bookId", book.getId())
                            .putExtra("is_add_wordBook", false));
                }
            });
        }
    }
}
