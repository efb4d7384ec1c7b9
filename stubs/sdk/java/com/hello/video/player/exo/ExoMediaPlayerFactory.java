// Stand-in for the hello.video player library's ExoPlayer backend, which no registry serves here:
// it plays through the platform android.media.MediaPlayer.
package com.hello.video.player.exo;

import android.content.Context;
import android.media.MediaPlayer;

import com.hello.video.player.PlayerFactory;

public class ExoMediaPlayerFactory extends PlayerFactory {

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }

    @Override
    public MediaPlayer createPlayer(Context context) {
        return new MediaPlayer();
    }
}
