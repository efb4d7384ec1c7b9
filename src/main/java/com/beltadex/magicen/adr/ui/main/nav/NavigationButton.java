/*
 * A navigation tab view that inflates an icon-and-title layout into itself and ties the tab to a
 * fragment class. setup() fills the icon and title, stores the class, and derives the tag from the
 * class name. getTag() therefore returns null until setup() has run. setSelected() passes the
 * selection state down to both child views, and the fragment field is only held for callers
 * through its getter and setter.
 */
package com.beltadex.magicen.adr.ui.main.nav;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yaoniu.movieen.R;

/**
 * class : NavigationButton
 * description : 导航小按钮
 */
public class NavigationButton extends FrameLayout {
    private ImageView icon;
    private TextView title;
    private String tag;

    //每个图标对应相应的fragment
    private Fragment fragment = null;

    public Class<?> getFragmentClass() {
        return clazz;
    }

    private Class<?> clazz;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Forwards the flag to the icon and title, so their state-based drawables and colors change
     * together with the tab.
     */
    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        icon.setSelected(isSelected);
        title.setSelected(isSelected);
    }

    /**
     * Returns the class-name string set in setup(), not the View's own tag object, so the value is
     * null before setup() runs.
     */
    @Override
    public String getTag() {
        return tag;
    }

    public NavigationButton(Context context) {
        super(context);
        initView();
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor calls this. Inflating with attachToRoot set to true puts the layout's
     * children inside this FrameLayout, so icon and title are non-null once construction finishes.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_item, this, true);
        icon = findViewById(R.id.nav_iv_icon);
        title = findViewById(R.id.nav_tv_title);
    }

    public void setup(@DrawableRes final int icon, @StringRes final int title,
                      Class<?> clazz) {
        this.icon.setImageResource(icon);
        this.title.setText(title);
        this.clazz = clazz;
        // clazz must not be null here, because getName() is called on it.
        this.tag = this.clazz.getName();
    }
}
