package com.beltadex.magicen.adr.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.Screens;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.prirara.social.ShareActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The steps the share and read-along tests share: the device's WeChat, a screen
 * opened as the app opens it, the share sheet, and the WeChat run the app hands its content to.
 */
public abstract class AppFlows extends AppTestSupport {

    /**
     * The host's part: Fresco as the app set it up, but without the native code that a desktop JVM
     * lacks (decoding then needs native graphics).
     */
    protected void frescoWithoutNativeCode() {
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).experiment().setNativeCodeDisabled(true).build());
    }

    /** The device's part: WeChat installed, signed with the certificate the real SDK checks. */
    protected void installWeChat() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens a screen with the intent the app builds and waits until it shows the given text. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent, String text) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        T activity = controller.get();
        waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains(text));
        return activity;
    }

    /** Picks a platform in the share sheet that the last click opened. */
    protected static void pick(FragmentActivity activity, int platformView) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialog");
        sheet.getDialog().findViewById(platformView).performClick();
    }

    /** The user answers the permission dialog that the last click raised. */
    protected void answerPermissions(Activity activity, boolean grant) throws Exception {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // the system's permission dialog, which the screen started
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the share host the screen started and returns the request the WeChat SDK sent. */
    protected Bundle weChatRequest(Activity from) throws Exception {
        Intent host = shadowOf(from).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), host.getComponent().getClassName());
        Robolectric.buildActivity(ShareActivity.class, host).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }
}
