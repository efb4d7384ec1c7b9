package com.beltadex.magicen.adr.ui.download;

import com.beltadex.magicen.adr.ui.base.BaseFragment;

/**
 * 封装Adapter的设置和删除，以及选中的数量
 */

public abstract class BaseDownloadFragment extends BaseFragment {
    /**
     * 全选/取消全选
     */
    protected abstract void toggleSelectAll();

    /**
     * 删除元素
     */
    protected abstract void delete();

    /**
     * 切换是否可编辑
     *
     * @return 编辑是否可用
     */
    protected abstract boolean toggleEditMode();


    /**
     * 获取已选中的项
     *
     * @return 已选中项数量
     */
    protected abstract int getSelectedCount();
}
