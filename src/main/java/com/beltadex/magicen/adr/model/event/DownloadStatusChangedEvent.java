/*
 * Event with no fields, so only its type carries meaning for receivers.
 */
package com.beltadex.magicen.adr.model.event;

public class DownloadStatusChangedEvent extends AbsEvent {
    public DownloadStatusChangedEvent() {

    }
}
