package com.beltadex.magicen.adr.ui.video;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on a device LinkMovementMethod.getInstance() hands out one instance, as
 * WordTextView.setText relies on (TextView.setMovementMethod sets the text again for a new one);
 * Robolectric's own shadow makes a new one on each call.
 */
@Implements(LinkMovementMethod.class)
public class ShadowLinkMovement {
    private static LinkMovementMethod instance;

    @Implementation
    protected static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod();
        }
        return instance;
    }
}
