/*
 * Shows an upgrade dialog for the VersionInfo passed in the "versionInfo" extra. When getForce()
 * is 1, the close controls are hidden, key presses are swallowed, and the screen stays open after
 * the download starts. A tap on update opens the URL in a browser when getDownMode() is 1;
 * otherwise it starts UpgradeService with the URL. From Android O on, it first needs permission to
 * install unknown apps: the user is sent to settings, and onActivityResult retries the tap if
 * permission was granted.
 */
package com.beltadex.magicen.adr.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.VersionInfo;
import com.beltadex.magicen.adr.service.UpgradeService;
import com.yaoniu.movieen.R;

public class UpgradeActivity extends Activity implements View.OnClickListener {

	private VersionInfo versionInfo;
	/**
	 * Set once in onCreate and read by onClick and onKeyDown.
	 */
	public boolean forceUpdate;
	private TextView updateButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		// Required extra: the next line reads from it straight away.
		versionInfo = (VersionInfo) getIntent().getSerializableExtra("versionInfo");
		this.forceUpdate = versionInfo.getForce() == 1;
		initViews();
	}

	private void initViews() {

		final TextView tvTitle = findViewById(R.id.tv_title);
		final TextView tvInfo = findViewById(R.id.tv_description);
		final View line = findViewById(R.id.line);
		final View close = findViewById(R.id.iv_upgrade_close);
		close.setOnClickListener(this);

		updateButton = findViewById(R.id.tv_update);
		updateButton.setOnClickListener(this);

		// The version title is hidden rather than shown as a bare "v" when no latest version is
		// given.
		if (!TextUtils.isEmpty(versionInfo.getLatestVersion())) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText("发现新版本 v" + versionInfo.getLatestVersion());
		}
		else {
			tvTitle.setVisibility(View.GONE);
		}

		tvInfo.setText(versionInfo.getUpInfo());

		// In a forced update the close icon and its divider are hidden, leaving the update button
		// as the only action.
		if (forceUpdate) {
			line.setVisibility(View.GONE);
			close.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_update:
			EventTracker.trackEvent(666091);
			// Disabled and relabelled before either download path runs, so a second tap does
			// nothing; onActivityResult turns it back on if permission is still missing.
			if (forceUpdate) {
				updateButton.setEnabled(false);
				updateButton.setText("正在后台下载新版本…");
			}
			// Mode 1 hands the URL to a browser through ACTION_VIEW; any other mode downloads
			// inside the app.
			if (versionInfo.getDownMode() == 1) {
				//browser download
				ToastUtils.showToast(this, "跳转到浏览器下载新版本...", Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(versionInfo.getUrl());
				intent.setData(uri);
				startActivity(intent);
			}
			else {
				//silent download
				if (TextUtils.isEmpty(versionInfo.getUrl())) {
					return;
				}

				// Installing unknown apps needs per-app permission only from API 26; older
				// versions go straight to the download.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					if (!getPackageManager().canRequestPackageInstalls()) {
						ToastUtils.showToast(this, "请打开允许安装未知应用的权限", Toast.LENGTH_LONG);
						openUnknownSourcesSettings();
						return;
					}
				}

				ToastUtils.showToast(this, "正在后台下载新版本...", Toast.LENGTH_SHORT);
				// The service reads the download URL under the key "appDownloadUrl".
				startService(new Intent(this, UpgradeService.class)
						.putExtra("appDownloadUrl", versionInfo.getUrl()));
				// An optional update closes once the download is under way; a forced one stays
				// open, showing the progress label.
				if (!forceUpdate) {
					finish();
				}
			}
			break;
		case R.id.iv_upgrade_close:
			// Closing is ignored in a forced update.
			if (!forceUpdate) {
				finish();
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void openUnknownSourcesSettings() {
		// The "package:" URI opens the settings page for this app only.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 matches the request code in openUnknownSourcesSettings. The result code is ignored:
		// the download is retried once the permission is granted; while it is still denied the
		// button is offered again, and a tap on it reopens settings.
		if (requestCode == 1000) {
			if (getPackageManager().canRequestPackageInstalls()) {
				//retry download apk file
				findViewById(R.id.tv_update).performClick();
			} else {
				ToastUtils.showToast(this, "请打开允许安装未知应用的权限", Toast.LENGTH_LONG);
				updateButton.setEnabled(true);
				updateButton.setText("立即更新");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key code, not only back, so the key is consumed before the
		// activity can handle it.
		if (forceUpdate) {
			//强制更新禁用返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
