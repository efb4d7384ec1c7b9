package com.beltadex.magicen.adr.ui.learn;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on a device LinkMovementMethod.getInstance() hands out one instance, whereas
 * Robolectric's own shadow makes a new one per call, which sends WordTextView.setText (it sets the
 * movement method on every call) round TextView.setMovementMethod without end.
 */
@Implements(LinkMovementMethod.class)
public class ShadowSingleLinkMovementMethod {
    private static MovementMethod instance;

    @Implementation
    protected static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod();
        }
        return instance;
    }
}
