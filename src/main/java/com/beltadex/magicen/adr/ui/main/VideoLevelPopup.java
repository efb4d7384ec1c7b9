/*
 * A dropdown for picking video quality from four rows: auto, low, middle and high, with ids from
 * AssetLevel. The constructor ticks the row matching the level passed in. A tap on a row stores
 * that level, reports it to the listener and dismisses the popup. showAt dims the host activity's
 * window to alpha 0.8, and the dismiss listener sets it back to 1 however the popup closes.
 */
package com.beltadex.magicen.adr.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.beltadex.magicen.adr.model.AssetLevel;
import com.yaoniu.movieen.R;

public class VideoLevelPopup extends PopupWindow implements View.OnClickListener {

	/**
	 * Host whose window alpha is changed while the popup shows.
	 */
	private Activity anchorActivity;
	private OnLevelSelectListener levelListener;
	/**
	 * Starts as the caller's current level and is overwritten by the row tapped.
	 */
	private int level;

	public VideoLevelPopup(Activity activity, int currentLevel) {

		super();
		this.anchorActivity = activity;
		this.level = currentLevel;

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set and touches outside enabled, a tap outside the popup dismisses it;
		// focusable lets back dismiss it too.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);

		View content = LayoutInflater.from(activity).inflate(R.layout.layout_video_level_pop, null);
		View selectAuto = content.findViewById(R.id.iv_select_auto);
		View selectLow = content.findViewById(R.id.iv_select_low);
		View selectMiddle = content.findViewById(R.id.iv_select_middle);
		View selectHigh = content.findViewById(R.id.iv_select_high);

		content.findViewById(R.id.ll_level_auto).setOnClickListener(this);
		content.findViewById(R.id.ll_level_low).setOnClickListener(this);
		content.findViewById(R.id.ll_level_middle).setOnClickListener(this);
		content.findViewById(R.id.ll_level_high).setOnClickListener(this);

		// Exactly one tick is shown; any value that is not LOW, MIDDLE or HIGH, such as AUTO's id
		// or an unknown stored value, ticks auto.
		if (level == AssetLevel.LOW.getId()) {
			selectLow.setVisibility(View.VISIBLE);
		}
		else if (level == AssetLevel.MIDDLE.getId()) {
			selectMiddle.setVisibility(View.VISIBLE);
		}
		else if (level == AssetLevel.HIGH.getId()) {
			selectHigh.setVisibility(View.VISIBLE);
		}
		else {
			selectAuto.setVisibility(View.VISIBLE);
		}

		setContentView(content);
		// Runs for each kind of dismissal, whether a row tap, an outside tap or back, so the dim
		// is always undone.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// A click from an unknown view leaves level unchanged, and that value is still reported
		// below.
		switch (v.getId()) {
		case R.id.ll_level_auto:
			level = AssetLevel.AUTO.getId();
			break;
		case R.id.ll_level_low:
			level = AssetLevel.LOW.getId();
			break;
		case R.id.ll_level_middle:
			level = AssetLevel.MIDDLE.getId();
			break;
		case R.id.ll_level_high:
			level = AssetLevel.HIGH.getId();
			break;
		}

		// The listener is optional; without one a tap only closes the popup.
		if (levelListener != null) {
			levelListener.onLevelSelected(level);
		}

		dismiss();
	}

	public void setLevelListener(OnLevelSelectListener levelListener) {
		this.levelListener = levelListener;
	}


	public void showAt(View anchor) {
		// Drops below the anchor, 20 px lower, then dims the activity behind it.
		showAsDropDown(anchor, 0, 20);
		setWindowAlpha(0.8f);
	}

	private void setWindowAlpha(float value) {
		WindowManager.LayoutParams params = anchorActivity.getWindow().getAttributes();
		params.alpha = value;
		// The alpha is written into the window's current attributes, which are applied again to
		// take effect.
		anchorActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		anchorActivity.getWindow().setAttributes(params);
	}

	public interface OnLevelSelectListener {

		void onLevelSelected(int level);
	}

}
