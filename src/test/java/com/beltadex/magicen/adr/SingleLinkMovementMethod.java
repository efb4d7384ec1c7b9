package com.beltadex.magicen.adr;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part. Android hands out one LinkMovementMethod; Robolectric's own shadow makes a new
 * one on every call, so WordTextView.setText (which sets the movement method, and a changed one
 * sets the text again) would call itself for ever. This hands out one, as Android does.
 */
@Implements(LinkMovementMethod.class)
public class SingleLinkMovementMethod {
    private static MovementMethod instance;

    @Implementation
    protected static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod();
        }
        return instance;
    }
}
