package com.beltadex.magicen.adr.ui;

public interface SelectedCountListener {

    /**
     * Called every time the selection of an edit-mode list has changed.
     *
     * @param count Items selected.
     */
    void onSelectedCountChanged(int count);
}
