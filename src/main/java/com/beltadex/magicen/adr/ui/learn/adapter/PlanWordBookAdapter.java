/*
 * Shows learning-plan books in a horizontal RecyclerView, followed by one add row when isAddMode
 * is set. selectedPosition marks the highlighted book, and setData and removeItem reset it to 0. A
 * tap on another book moves the highlight, rebinds the two affected rows and tells the host
 * through OnBookClickListener. The listener is taken from the Context only when the Context
 * implements that interface. A tap on the add row calls onAddBookClick. Row types are decided by
 * comparing the position with the number of plans.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.LearnPlanResult;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习计划页的横向词书列表。第 0 本是正在学的计划；选中的一本高亮。
 * 添加模式下末尾多一个"添加词书"。点击通过 OnBookClickListener 告知宿主（Context 实现它时）。
 */
public class PlanWordBookAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Book rows occupy positions 0 to plans.size() - 1; the single add row, when present, follows
     * them.
     */
    private static final int TYPE_BOOK = 0;
    private static final int TYPE_ADD = 1;

    private LayoutInflater inflater;
    private OnBookClickListener listener;
    private boolean isAddMode;
    /**
     * The caller's list itself, not a copy: removeItem removes from the same list the host keeps.
     */
    private List<LearnPlanResult> plans;
    /**
     * Index into plans of the highlighted book; it is 0 even when plans is empty.
     */
    private int selectedPosition;

    public interface OnBookClickListener {
        /**
         * 选中一本词书；position 0 为正在学习的计划
         */
        void onBookSelected(LearnPlanResult plan, int position);

        /**
         * 点击"添加词书"
         */
        void onAddBookClick();
    }

    public PlanWordBookAdapter(Context context, boolean isAddMode) {
        this.isAddMode = isAddMode;
        inflater = LayoutInflater.from(context);
        // Without it, taps still move the highlight but no one is told.
        if (context instanceof OnBookClickListener) {
            listener = (OnBookClickListener) context;
        }
        plans = new ArrayList<>();
    }

    /**
     * Keeps the given list (null shows no books) and highlights the first book again.
     */
    public void setData(List<LearnPlanResult> data) {
        // A null argument is replaced by a fresh empty list, so later size checks never see null.
        plans = data == null ? new ArrayList<LearnPlanResult>() : data;
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Removes the book at position from the list passed to setData and moves the highlight back
     * to the first book. The listener is not called; the host shows the first plan itself.
     */
    public void removeItem(int position) {
        // Out-of-range positions, the add row included, are ignored.
        if (position < 0 || position >= plans.size()) {
            return;
        }
        plans.remove(position);
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 3 plans in add mode give 4 rows, with position 3 being the add row.
        return plans.size() + (isAddMode ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < plans.size() ? TYPE_BOOK : TYPE_ADD;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            return new AddViewHolder(inflater.inflate(R.layout.list_item_plan_word_book_add, parent, false));
        }
        return new BookViewHolder(inflater.inflate(R.layout.list_item_plan_word_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The add row receives null; AddViewHolder does not use it.
        holder.bindData(position < plans.size() ? plans.get(position) : null, position);
    }

    class BookViewHolder extends BaseViewHolder<LearnPlanResult> {

        SimpleDraweeView cover;
        TextView name;
        TextView tag;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.plan_book_cover);
            name = (TextView) itemView.findViewById(R.id.plan_book_name);
            tag = (TextView) itemView.findViewById(R.id.plan_book_tag);
        }

        @Override
        public void bindData(final LearnPlanResult plan, int position) {
            ImageLoader.loadImage(cover, plan.getImage());
            name.setText(plan.getName());
            // Only the list of all plans has a joined one (the first).
            tag.setVisibility(isAddMode && position == 0 ? View.VISIBLE : View.GONE);
            // The highlight is reapplied on every bind, so recycled rows follow selectedPosition.
            itemView.setSelected(position == selectedPosition);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // The live position is read at click time, since the bound position can be
                    // stale. A tap on the book already highlighted does nothing, so the host is
                    // not told twice.
                    if (pos == RecyclerView.NO_POSITION || pos >= plans.size() || pos == selectedPosition) {
                        return;
                    }
                    int old = selectedPosition;
                    selectedPosition = pos;
                    // Both the old and the new row are rebound, so only one stays highlighted.
                    notifyItemChanged(old);
                    notifyItemChanged(pos);
                    if (listener != null) {
                        listener.onBookSelected(plans.get(pos), pos);
                    }
                }
            });
        }
    }

    class AddViewHolder extends BaseViewHolder<LearnPlanResult> {

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(LearnPlanResult data, int position) {
            // The add row only forwards the tap and has no data to show.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddBookClick();
                    }
                }
            });
        }
    }
}
