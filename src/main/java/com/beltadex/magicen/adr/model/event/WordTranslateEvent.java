/*
 * Event that carries one boolean show flag, set by its constructor.
 */
package com.beltadex.magicen.adr.model.event;

public class WordTranslateEvent extends AbsEvent {
    public boolean isShow;
    public WordTranslateEvent(boolean isShow) {
        this.isShow=isShow;
    }
}
