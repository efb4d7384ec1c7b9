/*
 * Extends the standard player controller with three extras: a subtitle mode button, a playback
 * speed label and an on-screen subtitle view. Taps on the button and the label go to a
 * ControlClickListener set by the owner. The controller changes no playback setting itself:
 * setVideoSpeed, setSubtitleMode and setSubtitles only update what is shown. setPlayerState hides
 * all three extras in the normal player and shows them in full screen.
 */
package com.beltadex.magicen.adr.widgets.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.video.controller.StandardVideoController;
import com.hello.video.player.VideoView;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.widgets.SubtitleView;
import com.yaoniu.movieen.R;

public class VideoController extends StandardVideoController {

    private ImageView subtitleSwitch;
    private TextView speedText;
    private SubtitleView subtitleView;
    /**
     * Null until setOnControlClickListener is called. While it is null, subtitle and speed taps
     * get only the base class handling.
     */
    private ControlClickListener controlClickListener;

    public VideoController(@NonNull Context context) {
        this(context, null);
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_video_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        // These ids must exist in layout_video_controller, because every later method uses the
        // fields without null checks.
        subtitleSwitch = mControllerView.findViewById(R.id.iv_switch_subtitles);
        speedText = mControllerView.findViewById(R.id.tv_switch_speed);
        subtitleView = mControllerView.findViewById(R.id.sv_subtitles);
        // Registers this controller as the click handler, so taps on the two extras reach onClick
        // below.
        subtitleSwitch.setOnClickListener(this);
        speedText.setOnClickListener(this);
        subtitleView.setTextColors(R.color.white, R.color.white);
        subtitleView.applyShadow();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. Then the two extra ids are matched here, and any
        // other id is left to the base class alone.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_switch_subtitles:
                if (controlClickListener != null) {
                    controlClickListener.onSubtitleSwitchClick();
                }
                break;
            case R.id.tv_switch_speed:
                if (controlClickListener != null) {
                    // Passes the tapped speed label itself to the listener.
                    controlClickListener.onSpeedClick(v);
                }
                break;
        }
    }

    public void setVideoSpeed(float speed) {
        // The float is formatted by string concatenation, so 1.5f shows as 1.5x and 1.0f shows as
        // 1.0x.
        speedText.setText(speed + "x");
    }

    public void setSubtitles(Subtitles subtitles) {
        subtitleView.setSubtitle(subtitles);
    }

    /**
     * Modes 1, 3 and 0 each pick a button icon. Any other value, such as 2, keeps the current icon
     * but is still passed to the subtitle view below.
     */
    public void setSubtitleMode(int subtitleMode) {
        if (subtitleMode == 1){
            subtitleSwitch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_subtitle_en_white));
        } else if (subtitleMode == 3){
            subtitleSwitch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_subtitle_hide_white));
        } else if (subtitleMode == 0){
            subtitleSwitch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_subtitle_both_white));
        }

        subtitleView.setDisplayMode(subtitleMode);
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        // 普通状态隐藏字幕与倍速控件，全屏时显示
        switch (playerState) {
            // Only the normal and full-screen states are handled here. Any other player state
            // leaves the three extras as they were.
            case VideoView.PLAYER_NORMAL:
                subtitleSwitch.setVisibility(View.GONE);
                speedText.setVisibility(GONE);
                subtitleView.setVisibility(GONE);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                subtitleSwitch.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(VISIBLE);
                break;
        }
    }

    public void setOnControlClickListener(ControlClickListener listener) {
        this.controlClickListener = listener;
    }

    /**
     * Implemented by the owner to react to the subtitle button and the speed label.
     */
    public interface ControlClickListener{
        void onSubtitleSwitchClick();

        void onSpeedClick(View v);
    }

}
