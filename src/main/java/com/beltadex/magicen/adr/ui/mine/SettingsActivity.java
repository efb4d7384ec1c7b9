/*
 * Settings screen that mirrors stored preferences from CoreConfig into switches and labels, and
 * writes back only the changes the user makes. initViews loads the values and onCheckedChanged
 * saves switch changes. The study-reminder switch is gated on calendar permission and tied to
 * AlarmUtils scheduling. onClick opens the pronunciation dialog, the reminder time picker and
 * other screens, or acts on the account. Two AsyncTask subclasses measure and delete cache
 * directories off the main thread; the running tasks are held in fields, so a new run cancels the
 * old one and onDestroy cancels both.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.util.AlarmUtils;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtils;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.main.UpgradeActivity;
import com.beltadex.magicen.adr.ui.user.LogOffAccountActivity;
import com.beltadex.magicen.adr.widgets.WaitingDialog;
import com.yaoniu.movieen.R;

import java.io.File;
import java.util.Calendar;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 发音显示文本
     */
    private TextView pronTypeText;

    /**
     * 移动网络
     */
    private Switch networkSwitch;

    /**
     * 自动播放
     */
    private Switch autoPronSwitch;

    /**
     * 播放答对音效
     */
    private Switch practiceSoundSwitch;

    /**
     * 学习提醒开关
     */
    private Switch remindSwitch;
    /**
     * 设置时间
     */
    private View remindTimeLayout;
    /**
     * 显示时间
     */
    private TextView remindTimeText;

    /**
     * 缓存大小
     */
    private TextView cacheSizeText;
    /**
     * 显示当前版本
     */
    private TextView versionText;

    /**
     * Log-out and account log-off rows, shown only while a user is logged in, as checked in
     * onResume.
     */
    private View logoutLayout;
    private View logoffLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        autoPronSwitch = findViewById(R.id.settings_auto_pronunciation);
        practiceSoundSwitch = findViewById(R.id.settings_practiceSound);
        networkSwitch = findViewById(R.id.settings_network);
        logoutLayout = findViewById(R.id.settings_logout_layout);
        logoutLayout.setOnClickListener(this);
        cacheSizeText = findViewById(R.id.settings_cache_name);
        pronTypeText = findViewById(R.id.tv_pron_type);
        remindTimeText = findViewById(R.id.tv_remind_time);
        remindTimeLayout = findViewById(R.id.settings_remind_time_layout);
        remindTimeLayout.setOnClickListener(this);
        versionText = findViewById(R.id.settings_version_name);
        logoffLayout = findViewById(R.id.settings_logOffAccount_layout);
        logoffLayout.setOnClickListener(this);

        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.settings_pronunciation_layout).setOnClickListener(this);
        findViewById(R.id.settings_aboutus_layout).setOnClickListener(this);
        findViewById(R.id.settings_cache_layout).setOnClickListener(this);
        findViewById(R.id.settings_version_layout).setOnClickListener(this);

        pronTypeText.setText(CoreConfig.isPronOnUS(this) ? "美式" : "英式");

        remindSwitch = findViewById(R.id.settings_remind);
        remindSwitch.setOnCheckedChangeListener(this);
        // When reminders are on, the stored reminder time is shown as hours and minutes in 24-hour
        // form. When they are off, the time row is hidden.
        if (CoreConfig.isRemindEnable(this)) {
            remindTimeLayout.setVisibility(View.VISIBLE);
            long remindTime = CoreConfig.getRemindTime(this);
            remindTimeText.setText(TimeUtils.formatDate(remindTime, "HH:mm"));
            remindSwitch.setChecked(true);
        } else {
            remindTimeLayout.setVisibility(View.GONE);
            remindSwitch.setChecked(false);
        }

        // Listeners are attached before the stored values are applied. The isPressed check in
        // onCheckedChanged keeps these setChecked calls from being saved back or tracked.
        networkSwitch.setOnCheckedChangeListener(this);
        autoPronSwitch.setOnCheckedChangeListener(this);
        practiceSoundSwitch.setOnCheckedChangeListener(this);

        networkSwitch.setChecked(CoreConfig.isPlayOnMobile(this));
        autoPronSwitch.setChecked(CoreConfig.isAutoPronunciation(this));
        practiceSoundSwitch.setChecked(CoreConfig.isPracticeSound(this));
        try {
            // If the package info cannot be read, the stack trace is printed and the version label
            // keeps its layout text.
            versionText.setText("当前版本v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Only changes made by a press are handled. This also covers the revert in onDenied below,
        // whose setChecked would otherwise start another permission request.
        if (!buttonView.isPressed()) {
            return;
        }

        switch (buttonView.getId()) {
            case R.id.settings_auto_pronunciation:
                // Each toggle records a tracking event with the new state, then stores that state.
                EventTracker.trackEvent(666094, "switchStatus", isChecked ? "switchOpen" : "switchClose");
                CoreConfig.setAutoPronunciation(this, isChecked);
                break;
            case R.id.settings_network:
                EventTracker.trackEvent(666078, "switchStatus", isChecked ? "switchOpen" : "switchClose");
                CoreConfig.setPlayOnMobile(this, isChecked);
                break;
            case R.id.settings_practiceSound:
                EventTracker.trackEvent(666095, "switchStatus", isChecked ? "switchOpen" : "switchClose");
                CoreConfig.setPracticeSound(this, isChecked);
                break;
            case R.id.settings_remind:
                EventTracker.trackEvent(666079, "switchStatus", isChecked ? "switchOpen" : "switchClose");
                // The remind setting is saved only once calendar permission is granted. On denial
                // nothing is stored, scheduled or cancelled, and the switch goes back.
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        // Enabling shows the time row with the stored time and schedules a
                        // reminder only when that time is above 0. Disabling hides the row and
                        // removes the reminder.
                        CoreConfig.setRemindEnable(SettingsActivity.this, isChecked);
                        if (isChecked) {
                            remindTimeLayout.setVisibility(View.VISIBLE);
                            long remindTime = CoreConfig.getRemindTime(SettingsActivity.this);
                            remindTimeText.setText(TimeUtils.formatDate(remindTime, "HH:mm"));
                            if (remindTime > 0) {
                                AlarmUtils.addReminder(SettingsActivity.this, remindTime);
                            }
                        } else {
                            remindTimeLayout.setVisibility(View.GONE);
                            AlarmUtils.removeReminder(SettingsActivity.this);
                        }
                    }

                    @Override
                    public void onDenied() {
                        // Puts the switch back to its previous state; this is not a press, so
                        // onCheckedChanged ignores it.
                        remindSwitch.setChecked(!isChecked);
                        ToastUtils.showToastResId(SettingsActivity.this, R.string.get_permission_fail, Toast.LENGTH_SHORT);
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.settings_pronunciation_layout:
                EventTracker.trackEvent(666081);
                // The dialog opens with the stored choice selected, and the listener saves the new
                // choice and updates the label.
                PronunciationDialog pronunciationDialog = PronunciationDialog.newInstance(CoreConfig.isPronOnUS(this));
                pronunciationDialog.setListener(new PronunciationDialog.PronunciationSelectListener() {
                    @Override
                    public void onPronunciationSelected(boolean onUS) {
                        if (onUS) {
                            EventTracker.trackEvent(666082, "audioType", "audioUS");
                        } else {
                            EventTracker.trackEvent(666082, "audioType", "audioUK");
                        }
                        CoreConfig.setPronOnUS(SettingsActivity.this, onUS);
                        pronTypeText.setText(onUS ? "美式" : "英式");
                    }
                });
                pronunciationDialog.showDialog(getSupportFragmentManager());
                break;
            case R.id.settings_remind_time_layout:
                EventTracker.trackEvent(666080);
                final Calendar calendar = Calendar.getInstance();
                // Seeding the calendar with the stored time keeps its date and seconds, and only
                // hour and minute are replaced below. Picking 21:05 over a stored 08:30 keeps the
                // stored day and sets 21:05 on it.
                calendar.setTimeInMillis(CoreConfig.getRemindTime(this));
                // The picker opens at the stored hour and minute in 24-hour mode.
                TimePickerDialog dialog = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The old reminder is removed before the new one is added. The time is
                        // saved after both, so a later switch toggle schedules the new time.
                        AlarmUtils.removeReminder(SettingsActivity.this);
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        long remindTimeInMillis = calendar.getTimeInMillis();
                        AlarmUtils.addReminder(SettingsActivity.this, remindTimeInMillis);
                        remindTimeText.setText(TimeUtils.formatDate(remindTimeInMillis, "HH:mm"));
                        CoreConfig.setRemindTime(SettingsActivity.this, remindTimeInMillis);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
                break;
            case R.id.settings_cache_layout:
                EventTracker.trackEvent(666083);
                // A clear already running is cancelled first, so only one deletion task is held.
                if (clearCacheTask != null) {
                    clearCacheTask.cancel(true);
                    clearCacheTask = null;
                }
                clearCacheTask = new ClearCacheTask();
                // Three directories are cleared: the WebView data directory, image_cache under the
                // cache directory, and the directory from FileUtils.getCacheDirectory. The size
                // shown in onResume is measured over the first two only.
                clearCacheTask.execute(getDir("webview", Context.MODE_PRIVATE).getPath(), getCacheDir().getPath() + "/image_cache", FileUtils.getCacheDirectory(this));
                break;
            case R.id.settings_aboutus_layout:
                EventTracker.trackEvent(666084);
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.settings_version_layout:
                EventTracker.trackEvent(666085);
                // The upgrade screen opens only when the cached app config carries version info;
                // otherwise a toast says the app is current.
                AppConfigInfo cacheAppConfig = DataCache.getInstance().getAppConfig();
                if (cacheAppConfig != null && cacheAppConfig.getVersionInfo() != null) {
                    startActivity(new Intent(this, UpgradeActivity.class).putExtra("versionInfo", cacheAppConfig.getVersionInfo()));
                } else {
                    ToastUtils.showToast(this, "当前已是最新版本哦~", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.settings_logout_layout:
                EventTracker.trackEvent(666086);
                // After logout the screen closes, and returning here later runs onResume, which
                // hides the account rows.
                UserSession.logout();
                ToastUtils.showToastResId(this, R.string.logout_success, Toast.LENGTH_SHORT);
                finish();
                break;
            case R.id.settings_logOffAccount_layout:
                EventTracker.trackEvent(666106);
                startActivity(new Intent(this, LogOffAccountActivity.class));
                break;
        }

    }

    private CalculateCacheTask cacheSizeTask;
    private ClearCacheTask clearCacheTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running task. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so neither task updates this screen's views after that.
        if (cacheSizeTask != null) {
            cacheSizeTask.cancel(true);
            cacheSizeTask = null;
        }
        if (clearCacheTask != null) {
            clearCacheTask.cancel(true);
            clearCacheTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the account rows follow the login state when returning from
        // other screens such as the log-off screen.
        if (UserSession.isLoggedIn()) {
            logoffLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoffLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        }

        // Each resume replaces any earlier size task, so the label shows the latest measurement.
        if (cacheSizeTask != null) {
            cacheSizeTask.cancel(true);
            cacheSizeTask = null;
        }
        cacheSizeTask = new CalculateCacheTask();
        //webview缓存文件和图片缓存文件
        cacheSizeTask.execute(getDir("webview", Context.MODE_PRIVATE).getPath(), getCacheDir().getPath() + "/image_cache");
    }


    /**
     * 计算缓存文件大小的异步任务
     */
    private class CalculateCacheTask extends AsyncTask<String, Void, Long> {
        /**
         * Sums file lengths under dir recursively. listFiles returns null for a missing path, a
         * plain file or an unreadable directory, which then adds 0. A directory holding files of
         * 100 and 50 bytes and a subdirectory with one 25-byte file gives 175.
         */
        public long getDirSize(File dir) {
            long size = 0;
            File[] files = dir.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        size += getDirSize(files[i]);
                    } else {
                        size += files[i].length();
                    }
                }
            }
            return size;
        }

        @Override
        protected Long doInBackground(String... strings) {
            long size = 0;
            for (int i = 0; i < strings.length; i++) {
                // An error on one path is skipped, so the other paths still count toward the
                // total.
                try {
                    size += getDirSize(new File(strings[i]));
                } catch (Exception e) {
                    // 忽略无法读取的目录
                }
            }
            return size;
        }

        @Override
        protected void onPostExecute(Long raw) {
            // The result is dropped if the activity is finishing.
            if (!isFinishing()) {
                cacheSizeText.setText(AppInfo.formatSize(raw));
            }
        }
    }

    /**
     * 清理缓存的异步任务
     */
    private class ClearCacheTask extends AsyncTask<String, Void, Void> {
        WaitingDialog mLoadingDialog = null;

        /**
         * Deletes depth-first. Each subdirectory is emptied before its own delete, since
         * File.delete does not remove a non-empty directory. fileOrDirectory itself is removed
         * last, so the cache roots are deleted, not just emptied.
         */
        public void deleteRecursive(File fileOrDirectory) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursive(files[i]);
                    }
                    files[i].delete();
                }
            }
            fileOrDirectory.delete();
        }

        @Override
        protected void onCancelled() {
            if (mLoadingDialog != null) {
                mLoadingDialog.hide();
                mLoadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // No dialog is created while finishing, which is why the later steps check
            // mLoadingDialog for null.
            if (!isFinishing()) {
                mLoadingDialog = new WaitingDialog(SettingsActivity.this, "正在清理缓存，请稍候...", false, null);
                mLoadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Each path is deleted separately, so an error on one does not stop the rest.
            for (int i = 0; i < strings.length; i++) {
                try {
                    deleteRecursive(new File(strings[i]));
                } catch (Exception e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mLoadingDialog != null) {
                mLoadingDialog.hide();
                mLoadingDialog.dismiss();
            }
            if (!isFinishing()) {
                ToastUtils.showToast(SettingsActivity.this, "缓存清理成功", Toast.LENGTH_SHORT);
                // The label is set to zero directly instead of measuring again.
                cacheSizeText.setText("0 B");
            }

        }
    }
}
