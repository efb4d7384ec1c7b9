package com.beltadex.magicen.adr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.beltadex.magicen.adr.ui.SplashActivity;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The start command: runs the app as Android would, from the manifest's Application and launcher,
 * against the replacement server, answering the consent dialog as a user would; saves a PNG of each
 * screen under target/screens and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ArgumentDialog");
        Screens.show(consent.getDialog().getWindow().getDecorView(), "01-consent");
        consent.getDialog().findViewById(R.id.tv_operate_agree).performClick();

        Intent next = startedInRealTime(splash, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> texts(main).size() > 8);
        idle(1000);
        List<String> texts = Screens.show(main.getWindow().getDecorView(), "02-main");
        assertTrue(texts.contains("首页"));
    }
}
