package com.beltadex.magicen.adr.widgets.flowlayout;

import java.util.List;

/**
 * 标签选择回调
 */
public interface OnTagSelectedListener<T> {

    /**
     * 每次点击标签后调用
     *
     * @param selectTagList 当前选中的数据，按标签顺序排列；单选时最多一个
     */
    void onSelected(List<T> selectTagList);
}
