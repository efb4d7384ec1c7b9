package com.beltadex.magicen.adr.ui.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * VH is the type of the bound data; subclasses fill their views in bindData.
 */
public abstract class BaseViewHolder<VH> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 绑定数据
     */
    public abstract void bindData(VH data, int position);

}
