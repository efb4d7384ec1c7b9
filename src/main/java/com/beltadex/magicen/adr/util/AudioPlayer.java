/*
 * Plays words, sentences and recordings through one shared MediaPlayer, so only one sound plays at
 * a time. Each play call releases the current player, builds a new one that starts itself once
 * asynchronous preparation finishes, and forwards its completion to a single replaceable listener.
 * release can also be called directly to stop playback.
 */
package com.beltadex.magicen.adr.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 单词、句子发音和录音回放共用的播放器；play 异步准备，播放新的会停掉旧的
 */
public class AudioPlayer {
    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void play(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Releasing first stops and frees the previous sound before the field is overwritten.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // The stored listener is read when playback ends, not when play is called, so a listener
        // set after play still gets this sound's completion.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            // A source that cannot be set or prepared releases the half-built player, leaving
            // mediaPlayer null.
            release();
        }
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
