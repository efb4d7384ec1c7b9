/*
 * Sets up push delivery in every process once the user has accepted the protocol checked through
 * CoreConfig, and in the main process only stores the application context, tracks activities and
 * starts the download service. Lifecycle callbacks feed the shared ActivityStack and a
 * started-activity counter that detects returns to the foreground. The same registration hooks
 * network changes, so each change sends the restart action to MUDownloadService again.
 */
package com.beltadex.magicen.adr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.beltadex.magicen.adr.cache.AppInitializer;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.model.MessageInfo;
import com.beltadex.magicen.adr.util.ActivityStack;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.JsonUtils;
import com.beltadex.magicen.adr.util.NetworkUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class MagicEnglishApplication extends Application implements Application.ActivityLifecycleCallbacks,
        NetworkUtils.NetworkChangeListener {
    /**
     * Count of activities between onActivityStarted and onActivityStopped; zero means no activity
     * of the app is visible.
     */
    public static int startedActivityCount;
    /**
     * Set in onCreate for the main process only, so getContext returns null in other processes and
     * before onCreate has run.
     */
    private static Context appContext;

    /**
     * Times of the last rise of startedActivityCount from zero and of its last drop to zero.
     * stopTime starts at 0, so the first start always counts as a gap longer than 30 seconds.
     */
    private long startTime;
    private long stopTime;

    /**
     * Registers this as network listener before the first restart, so later network changes repeat
     * the same action through onNetworkChanged; a failing startService is only logged.
     */
    private void restartDownloadService() {
        NetworkUtils.registerListener(this);
        try{
            Intent i = new Intent(this, MUDownloadService.class);
            i.setAction("com.magicen.downloadmu.ACTION_RESTART");
            this.startService(i);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Accepts only the running process whose pid is ours and whose name equals the package name,
     * which Android uses as the name of the default process.
     */
    private boolean isMainProcess(){
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid && appProcess.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static Context getContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must come first, because getSystemService and getPackageName in isMainProcess
        // delegate to the base context attached here.
        super.attachBaseContext(base);
        if(isMainProcess()){
            MultiDex.install(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each created activity goes onto the shared stack and is removed again in
        // onActivityDestroyed.
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().finishActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the change from no started activity to one counts as a return. Example: a stop at
        // 100000 ms and a start at 140000 ms give 40000 > 30000, so the event is tracked; a start
        // at 120000 ms gives 20000 and tracks nothing.
        if (startedActivityCount == 0) {
            startTime = System.currentTimeMillis();
            if (startTime - stopTime > 30000L) {
               EventTracker.trackEvent(666001);
            }
        }
        startedActivityCount += 1;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount -= 1;
        // Uses <= 0 so that a count below zero also records the stop time.
        if (startedActivityCount <= 0) {
            stopTime = System.currentTimeMillis();
            if (startTime > 0) {
                startTime = 0;
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Push is set up before the main-process check, so secondary processes also register with
        // the push SDK once the user has agreed.
        boolean bAgree = CoreConfig.isProtocolArgumented(this);
        if(bAgree){
            initPush(this);
        }
        if(isMainProcess()){
            appContext = getApplicationContext();
            if(bAgree){
                startAgreed();
            }
        }
    }

    /**
     * What runs once the user has agreed: at every start, and right after the first agreement.
     */
    public void startAgreed() {
        // Callbacks are registered here rather than in onCreate, so activities created before
        // agreement are neither on the stack nor counted.
        registerActivityLifecycleCallbacks(this);
        AppInitializer.initialize(this);
        restartDownloadService();
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkState networkState) {
        // Every network change, whatever the new state, sends the restart action again; exceptions
        // from startService are only logged.
        try{
            Intent i = new Intent(this, MUDownloadService.class);
            i.setAction("com.magicen.downloadmu.ACTION_RESTART");
            this.startService(i);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initialises the push SDK, registers the device and the vendor channels, then installs a
     * click handler that opens the activity named by the notification. Both register callbacks are
     * empty, so the device token and registration failures are ignored.
     */
    public static void initPush(Application application){
        // 友盟初始化
        UMConfigure.init(application, 1,"YOUR_UMENG_PUSH_SECRET");
        // 友盟推送
        PushAgent.getInstance(application).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {

            }
            @Override
            public void onFailure(String errCode, String errDesc) {
            }
        });
        // 小米推送
        MiPushRegistar.register(application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        // 华为推送
        HuaWeiRegister.register(application);
        // 魅族推送
        MeizuRegister.register(application, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        // OPPO推送
        OppoRegister.register(application, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        // vivo推送
        VivoRegister.register(application);

        UmengNotificationClickHandler handler = new UmengNotificationClickHandler(){
            @Override
            public void openActivity(Context context, UMessage msg) {
                String activity = msg.activity;
                // A null or blank activity name leaves the click unhandled. Otherwise the extras
                // map becomes a MessageInfo through a JSON round trip and gets the message id.
                if(activity!=null && !TextUtils.isEmpty(activity.trim())){
                    Intent intent = new Intent();
                    Map<String, String> extra = msg.extra;
                    if(extra != null){
                        MessageInfo mi = JsonUtils.fromJson(JsonUtils.toJson(extra), MessageInfo.class);
                        if(mi != null){
                            mi.setMsg_id(msg.msg_id);
                        }
                        // Put even when the conversion yields null, so the target gets a
                        // messageInfo key whenever the notification had extras.
                        intent.putExtra("messageInfo", mi);
                    }
                    intent.setClassName(context, msg.activity);
                    // NEW_TASK is needed because the handler's context need not be an Activity,
                    // and Android refuses to start an activity from a non-activity context without
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        PushAgent.getInstance(application).setNotificationClickHandler(handler);

    }
}
