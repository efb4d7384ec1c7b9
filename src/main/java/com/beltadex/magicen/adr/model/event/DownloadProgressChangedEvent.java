/*
 * Event that carries the changed DownloadTask in a public, mutable field.
 */
package com.beltadex.magicen.adr.model.event;

import com.beltadex.magicen.adr.downloader.entity.DownloadTask;

public class DownloadProgressChangedEvent extends AbsEvent {
    public DownloadTask video;

    public DownloadProgressChangedEvent(DownloadTask video) {
        this.video = video;
    }
}
