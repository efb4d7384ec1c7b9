/*
 * Lists collected programs on top of EditableListAdapter, which supplies the context, the
 * inflater, the item list and the edit-mode check handling through bindCheck. This class adds two
 * things: the program id as each item's key through idOf, and the row layout. Each row shows a
 * cover, title, play count with level, and duration. The open action is handed to bindCheck rather
 * than set on the row directly.
 */
package com.beltadex.magicen.adr.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.AssetLevel;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.base.EditableListAdapter;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.yaoniu.movieen.R;


/**
 * 收藏列表（分页）。编辑模式下点击切换勾选，选中数通过 SelectedCountListener.onSelectedCountChanged 告知页面；
 * 非编辑模式点击打开节目。
 */
public class CollectAdapter extends EditableListAdapter<ProgramInfo> {

    public CollectAdapter(Context context) {
        super(context);
    }

    /**
     * The key the base class receives for each program is its id.
     */
    @Override
    protected String idOf(ProgramInfo item) {
        return item.getId();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CollectViewHolder(inflater.inflate(R.layout.list_item_collect, parent, false));
    }

    class CollectViewHolder extends BaseViewHolder<ProgramInfo> {

        ImageView check;
        SimpleDraweeView cover;
        TextView name;
        TextView detail;
        TextView duration;

        public CollectViewHolder(@NonNull View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.collect_check);
            cover = itemView.findViewById(R.id.sdv_prog_cover);
            name = itemView.findViewById(R.id.tv_program_name);
            detail = itemView.findViewById(R.id.tv_program_detail);
            duration = itemView.findViewById(R.id.tv_program_time);
        }

        @Override
        public void bindData(final ProgramInfo program, int position) {
            ImageLoader.loadImage(cover, program.getCover());
            name.setText(program.getTitle());
            // Joins play count and level text. A play count of 1200 gives "1200次观看·" followed by
            // the level string from AssetLevel.
            detail.setText(program.getPlayCount() + "次观看·" + AssetLevel.getAssetLevel(program.getLevel()));
            // Zero or negative durations hide the label. INVISIBLE keeps its space in the layout,
            // so rows with and without a duration line up the same.
            if (program.getDurations() > 0) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(TimeUtils.formatDuration(program.getDurations()));
            } else {
                duration.setVisibility(View.INVISIBLE);
            }
            // The base class receives the holder, check view, item and open action together, so it
            // decides whether a tap toggles the selection or runs this action.
            bindCheck(this, check, program, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Movies and US TV open the detail page, other programs the player.
                    AppInfo.openProgram(context, program.getId(), program.getAssetType());
                }
            });
        }
    }
}
