/*
 * Hosts the three bottom tabs and handles start-up prompts. A "messageInfo" extra of type 1, in
 * the launch intent or a later one, opens a program. loadData checks for an upgrade and may show a
 * notice dialog, and onResume may show a rating prompt at most once per activity instance. All tab
 * buttons share one click handler. switchTab tracks currentButton and updates selection and
 * visibility hints, while switchFragment creates each tab's fragment on first use and afterwards
 * only hides and shows it.
 */
package com.beltadex.magicen.adr.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.beltadex.magicen.adr.ad.helper.AdClickHelper;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.MessageInfo;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.LearnFragment;
import com.beltadex.magicen.adr.ui.main.nav.NavigationButton;
import com.beltadex.magicen.adr.ui.mine.MineFragment;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.AppStartupHelper;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.MessageDialog;
import com.beltadex.magicen.adr.widgets.NoticeDialog;
import com.yaoniu.movieen.R;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private NavigationButton homeButton;
    private NavigationButton learnButton;
    private NavigationButton mineButton;

    /**
     * Null until the first switchTab call in initViews; afterwards always the selected tab button.
     */
    private NavigationButton currentButton;
    private FragmentManager fragmentManager;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * exit toast.
     */
    private long lastBackPressTime;
    /**
     * Per-instance flag; a recreated activity starts at false and may prompt again if the other
     * conditions still hold.
     */
    private boolean ratingDialogShown;

    @Override
    protected void initViews() {

        // The same handling as onNewIntent, for the intent that created the activity.
        MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
        if (messageInfo != null) {
            if (messageInfo.getType() == 1) {
                AppInfo.openProgram(MainActivity.this, messageInfo.getPi(), messageInfo.getPt());
            }
        }
        applyStatusBarPadding(false);

        fragmentManager = getSupportFragmentManager();
        homeButton = findViewById(R.id.nav_item_home);
        learnButton = findViewById(R.id.nav_item_learn);
        mineButton = findViewById(R.id.nav_item_mine);

        homeButton.setOnClickListener(this);
        learnButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);

        homeButton.setup(R.drawable.selector_home_icon, R.string.main_tab_name_home, MainFragment.class);
        learnButton.setup(R.drawable.selector_learn_icon, R.string.main_tab_name_learn, LearnFragment.class);
        mineButton.setup(R.drawable.selector_mine_icon, R.string.main_tab_name_mine, MineFragment.class);

        // The buttons are freshly set up without fragments, so fragments the manager already holds
        // are removed first; otherwise they would stay in the container alongside the new ones
        // added by switchFragment.
        removeAllFragments();
        // currentButton is still null here, so no old tab is hidden and no tab event is tracked
        // for this first selection.
        switchTab(homeButton);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void loadData() {
        // The upgrade activity is started whenever the config carries version info, before the
        // notice dialog is considered.
        checkUpgrade();
        AppConfigInfo appConfig = DataCache.getInstance().getAppConfig();
        // The notice prompt is "id_text", split at the first underscore. For "7_Hello" the id is "7"
        // and the body is "Hello"; a prompt without an underscore has no body and shows nothing.
        // The dialog appears only while the stored notice id differs from this one.
        if (null != appConfig && null != appConfig.getNoticePrompt() && !TextUtils.isEmpty(appConfig.getNoticePrompt())) {
            String[] split = appConfig.getNoticePrompt().split("_", 2);
            String noticeId = split[0];
            if (split.length > 1 && !TextUtils.equals(CoreConfig.getNoticeId(this), noticeId)) {
                NoticeDialog dialog = NoticeDialog.newInstance(noticeId, split[1]);
                dialog.show(getSupportFragmentManager(), "NoticeDialog");
            }
        }
        AppStartupHelper.init(this);
    }

    @Override
    public void onClick(View v) {
        // Only NavigationButton views are registered with this listener in initViews; other views
        // are ignored.
        if (v instanceof NavigationButton) {
            NavigationButton btn = (NavigationButton) v;
            switchTab(btn);
        }

    }

    @Override
    public boolean onKeyDown( int keyCode,  KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms gets the default handling. For example, presses
            // at t and t+1500 pass through, but presses at t and t+2500 show the toast again and
            // restart the window.
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                return super.onKeyDown(keyCode, event);
            }

            EventTracker.trackEvent(666092);
            ToastUtils.showToastResId(this, R.string.press_to_exit, Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers an already-running instance receiving a new intent; the message is handled the
        // same way as in initViews.
        MessageInfo messageInfo = (MessageInfo) intent.getSerializableExtra("messageInfo");
        if (messageInfo != null) {
            if (messageInfo.getType() == 1) {
                AppInfo.openProgram(MainActivity.this, messageInfo.getPi(), messageInfo.getPt());
            }
        }
    }

    /**
     * Deselects and hides the old tab, then selects and shows the target. Pressing the active tab
     * again only notifies its fragment.
     */
    private void switchTab(NavigationButton target) {
        NavigationButton oldButton = null;
        if (currentButton != null) {
            if (currentButton == target) {
                notifyTabReselected(target);
                return;
            }

            oldButton = currentButton;
            oldButton.setSelected(false);

            // The old button's fragment was created by an earlier switchFragment call, so it is
            // set by the time the button becomes currentButton.
            oldButton.getFragment().setUserVisibleHint(false);

        }

        if (target == homeButton) {
            // Home is tracked only when switching from another tab, not on the initial selection
            // from initViews.
            if (currentButton != null) {
                EventTracker.trackEvent(666002, "bottomTabName", "home");
            }
        } else if (target == learnButton) {
            EventTracker.trackEvent(666002, "bottomTabName", "learn");
        } else if (target == mineButton) {
            EventTracker.trackEvent(666002, "bottomTabName", "mine");
        }

        target.setSelected(true);
        // Must run before getFragment below, because on a tab's first visit the fragment is only
        // created and stored on the button inside switchFragment.
        switchFragment(oldButton, target);
        target.getFragment().setUserVisibleHint(true);
        // 记录当前选中的按钮
        currentButton = target;
    }

    /**
     * Only fragments implementing TabReselectListener react to a repeated tap; others ignore it.
     */
    private void notifyTabReselected(NavigationButton target) {
        Fragment fragment = target.getFragment();

        if (fragment != null && fragment instanceof TabReselectListener) {
            ((TabReselectListener) fragment).onTabReselected();
        }
    }

    /**
     * Implemented by tab fragments that want a callback when their already-selected tab is tapped
     * again.
     */
    public interface TabReselectListener {
        void onTabReselected();
    }

    /**
     * Builds one transaction that hides the old tab's fragment and either adds or shows the new
     * one.
     */
    private void switchFragment(NavigationButton oldButton, NavigationButton newButton) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);

        if (oldButton != null) {
            if (oldButton.getFragment() != null) {
                transaction.hide(oldButton.getFragment());
            }
        }
        if (newButton != null) {
            Fragment fragment = newButton.getFragment();
            if (null == fragment) {
                // The first visit creates the fragment from the button's class, adds it to the
                // fragments container under the button's tag and stores it on the button, so later
                // visits take the show branch.
                fragment = Fragment.instantiate(this, newButton.getFragmentClass().getName(), null);
                transaction.add(R.id.fragments, fragment, newButton.getTag());
                newButton.setFragment(fragment);
            } else {
                transaction.show(fragment);
            }
        }

        // commit is asynchronous, unlike the commitNow in removeAllFragments.
        transaction.commit();
    }

    private void checkUpgrade() {
        // Runs on every loadData call with no stored check, so each time the config has version
        // info the upgrade screen opens again.
        AppConfigInfo cfg = DataCache.getInstance().getAppConfig();
        if (null != cfg && null != cfg.getVersionInfo()) {
            EventTracker.trackEvent(666090);
            startActivity(new Intent(MainActivity.this, UpgradeActivity.class).putExtra("versionInfo", cfg.getVersionInfo()));
        }
    }

    /**
     * 清理所有Fragment
     */
    private void removeAllFragments() {
        // Removes every non-null fragment the manager holds in a single transaction.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (ft == null) {
            return;
        }

        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null && fragments.size() != 0) {
            // Set only when at least one non-null fragment was queued, so an empty list commits
            // nothing.
            boolean hasCommit = false;

            for (Fragment fragment: fragments) {
                if (fragment != null) {
                    ft.remove(fragment);
                    hasCommit = true;
                }
            }

            if (hasCommit) {
                // commitNow applies the removals immediately, before switchTab queues the add of
                // the home fragment.
                ft.commitNow();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfigInfo cfg = DataCache.getInstance().getAppConfig();
        // Threshold of ad clicks before asking for a rating. It defaults to 20, and only a
        // positive config value overrides it; a config of 0 keeps 20, so the prompt needs
        // clickCount of at least 21.
        int commentNode = 20;
        if (null != cfg && cfg.getCommentNode() > 0) {
            commentNode = cfg.getCommentNode();
        }
        // Needs three conditions: not yet shown in this instance, enough ad clicks, and no stored
        // rating answer. Both buttons store true, so either answer stops the prompt for good.
        if (!ratingDialogShown && AdClickHelper.clickCount > commentNode && !CoreConfig.isFavourableComment(this)) {
            EventTracker.trackEvent(666110);
            MessageDialog dialog = new MessageDialog(this, "\n亲，喜欢 美剧听单词 吗？\n如果觉得美剧听单词还不错，请给我们一个好评，这对我们非常重要*^__^*");
            dialog.setPositiveButton("去评分", new MessageDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    EventTracker.trackEvent(666105);
                    AppInfo.openAppMarket(MainActivity.this);
                    CoreConfig.setFavourableComment(MainActivity.this, true);
                }
            });
            dialog.setNegativeButton("以后再说", new MessageDialog.OnNegativeClickListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    CoreConfig.setFavourableComment(MainActivity.this, true);
                }
            });
            dialog.setTitleText("");
            dialog.show();
            ratingDialogShown = true;
        }
    }
}
