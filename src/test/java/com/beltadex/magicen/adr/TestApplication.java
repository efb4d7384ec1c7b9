package com.beltadex.magicen.adr;

import com.facebook.soloader.SoLoader;

/**
 * The manifest's Application with what the host needs: Fresco's native libraries don't load on a
 * desktop JVM, so SoLoader runs in test mode before the app starts Fresco.
 */
public class TestApplication extends MagicEnglishApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
