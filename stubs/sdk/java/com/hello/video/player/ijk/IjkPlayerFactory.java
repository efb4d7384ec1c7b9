// Stand-in for the hello.video player library's ijkplayer backend, which no registry serves here:
// it plays through the platform android.media.MediaPlayer.
package com.hello.video.player.ijk;

import android.content.Context;
import android.media.MediaPlayer;

import com.hello.video.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }

    @Override
    public MediaPlayer createPlayer(Context context) {
        return new MediaPlayer();
    }
}
