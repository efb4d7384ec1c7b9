/*
 * Speaker icon that plays a word's audio through the shared AudioPlayer and animates while the
 * sound plays. A static weak reference records which instance played last, so starting playback on
 * one view resets the animation of the previous one. The icon returns to the still image when
 * playback completes or when stopAnimation is called. Detaching from the window only stops the
 * animation.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.beltadex.magicen.adr.util.AudioPlayer;
import com.yaoniu.movieen.R;

import java.lang.ref.WeakReference;

public class SuonaImageView extends AppCompatImageView {

    /**
     * Shared across all instances. The weak reference keeps a view that has left the screen from
     * being held in memory.
     */
    private static WeakReference<SuonaImageView> playingView;
    private AudioPlayer player;
    private AnimationDrawable animation;

    public SuonaImageView(Context context) {
        this(context, null);
    }

    public SuonaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuonaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.ic_suona_play_third);
        player = AudioPlayer.getInstance();
    }

    public void play(String audioUrl) {
        // The view that played last stops its animation, as its sound stops here.
        SuonaImageView last = playingView == null ? null : playingView.get();
        if (last != null && last != this) {
            last.stopAnimation();
        }
        playingView = new WeakReference<>(this);
        player.play(audioUrl);
        player.setCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAnimation();
            }
        });
        setImageResource(R.drawable.suona_play_animation);
        // The drawable must be an AnimationDrawable for this cast to succeed. The reference is
        // kept so that stopAnimation and onDetachedFromWindow can stop it.
        animation = (AnimationDrawable) getDrawable();
        animation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation is null until play has run at least once.
        if (animation != null) {
            animation.stop();
        }
    }

    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
        setImageResource(R.drawable.ic_suona_play_third);
    }
}
