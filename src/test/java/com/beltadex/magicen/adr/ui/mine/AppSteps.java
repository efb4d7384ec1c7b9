package com.beltadex.magicen.adr.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.yaoniu.movieen.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What a user does in the running app: start it, open the mine tab, read list rows. */
public abstract class AppSteps extends AppTestSupport {
    protected ActivityController<MainActivity> main;

    /** What the program does at start, up to its main screen; the device plays any sound. */
    protected MainActivity openApp() throws Exception {
        playsAnyMedia(500);
        startApp();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    protected Activity openMineTab() throws Exception {
        tap(openApp(), R.id.nav_item_mine);
        return main.get();
    }

    /** Back on the main screen from the screen opened on top of it. */
    protected void backToMain() {
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list, scrolled into view as a user would. */
    protected static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        idle(50);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static String rowText(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }
}
