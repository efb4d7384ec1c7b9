/*
 * Supplies TagFlowLayout with one TextView tag per data item and tracks the selection by position.
 * Tag views are created lazily and cached, so each position keeps one view whose selected state
 * drives its text and background colors through state lists. A click replaces the selection with
 * that position, updates the selected state of every cached view and reports the selected items to
 * the listener. Clicking the tag that is already selected selects it again and reports again.
 */
package com.beltadex.magicen.adr.widgets.flowlayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.model.BookLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * TagFlowLayout的适配器：每条数据一个文字标签，点击选中并回调OnTagSelectedListener。
 * 单选：点击已选中的标签保持选中并再次回调。
 */
public class TagAdapter<T> {

    private static final int COLOR_NORMAL_TEXT = 0xFF333333;
    private static final int COLOR_NORMAL_BG = 0xFFF5F5F5;
    /**
     * Orange used for the selected text and border; COLOR_SELECTED_BG is the same hue at about 10%
     * alpha, since 0x1A is 26 of 255.
     */
    private static final int COLOR_SELECTED = 0xFFFF8A00;
    private static final int COLOR_SELECTED_BG = 0x1AFF8A00;

    private final Context context;
    private final List<T> data;
    /**
     * Indexed by position; a null slot is a position whose view has not been built yet.
     */
    private final List<View> tagViews = new ArrayList<>();
    /**
     * 选中的位置，按选择先后排列
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private OnTagSelectedListener<T> listener;

    public TagAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setOnTagSelectedListener(OnTagSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * @return 位置对应的标签视图（首次调用时创建，之后复用）
     */
    public View getTagView(int position) {
        // Pads with nulls so the set below is in range: asking for position 3 on an empty cache
        // adds four nulls.
        while (tagViews.size() <= position) {
            tagViews.add(null);
        }
        View view = tagViews.get(position);
        if (view == null) {
            view = createTagView(position);
            // A view built after a selection picks up its state here, because updateSelectedState
            // only reaches views already cached.
            view.setSelected(selectedPositions.contains(position));
            tagViews.set(position, view);
        }
        return view;
    }

    /**
     * 标签上显示的文字；BookLabel取名称，其它数据取toString
     */
    protected CharSequence getText(T item) {
        if (item instanceof BookLabel) {
            String name = ((BookLabel) item).getName();
            return name == null ? "" : name;
        }
        return String.valueOf(item);
    }

    protected View createTagView(final int position) {
        TextView tag = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 14 dp at density 2.625 is
        // 36.75, and adding 0.5 gives 37.
        int h = (int) (14 * density + 0.5f);
        int v = (int) (6 * density + 0.5f);
        tag.setPadding(h, v, h, v);
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine(true);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tag.setText(getText(getItem(position)));
        // The selected entry must come first, because the empty state set matches every state and
        // would win if listed earlier.
        tag.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{COLOR_SELECTED, COLOR_NORMAL_TEXT}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected},
                roundRect(COLOR_SELECTED_BG, COLOR_SELECTED, density));
        // The unselected border uses the fill color, so selected and unselected tags have the same
        // outer size.
        background.addState(new int[]{}, roundRect(COLOR_NORMAL_BG, COLOR_NORMAL_BG, density));
        tag.setBackground(background);
        // The click passes the position captured when the view was made, which a cached view keeps
        // for its whole life.
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked(position);
            }
        });
        return tag;
    }

    private static GradientDrawable roundRect(int fill, int stroke, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        // The stroke is one dp truncated to whole pixels and at least 1 px: density 2.625 gives 2
        // px, and density 0.75 gives 1 px.
        drawable.setStroke((int) Math.max(1, density), stroke);
        drawable.setCornerRadius(14 * density);
        return drawable;
    }

    private void onTagClicked(int position) {
        // Clearing first makes this single-select: at most one position stays in the list.
        selectedPositions.clear();
        selectedPositions.add(position);
        updateSelectedState();
        if (listener != null) {
            // getSelectedItems builds a new list on each call, so the listener gets a list of its
            // own.
            listener.onSelected(getSelectedItems());
        }
    }

    private void updateSelectedState() {
        for (int i = 0; i < tagViews.size(); i++) {
            View view = tagViews.get(i);
            if (view != null) {
                view.setSelected(selectedPositions.contains(i));
            }
        }
    }

    /**
     * @return 选中的数据，按标签顺序排列
     */
    public List<T> getSelectedItems() {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Walking data instead of selectedPositions returns items in tag order and skips
            // positions beyond the data size.
            if (selectedPositions.contains(i)) {
                items.add(data.get(i));
            }
        }
        return items;
    }
}
