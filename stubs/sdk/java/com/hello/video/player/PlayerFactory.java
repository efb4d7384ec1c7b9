// Stand-in for the hello.video player library (a DKPlayer-style player), whose source is not in the
// tree and which no registry serves: the choice of playback engine handed to VideoView.
package com.hello.video.player;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class PlayerFactory {
    /**
     * Makes the engine for one playback; VideoView calls it on each start from idle.
     */
    public abstract MediaPlayer createPlayer(Context context);
}
