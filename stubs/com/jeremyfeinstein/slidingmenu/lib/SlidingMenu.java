package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: only the members the app calls.
 * attachToActivity puts the activity's content above a left menu (setMenu) and a right menu
 * (setSecondaryMenu); opening a menu shows it and slides the content aside, leaving the behind
 * offset of content in view.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    View menu, secondaryMenu;
    FrameLayout content;
    int behindOffset;

    public SlidingMenu(Activity activity) {
        super(activity);
        content = new FrameLayout(activity);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
    }

    public void setMenu(int layout) {
        menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
    }

    public void setSecondaryMenu(int layout) {
        secondaryMenu = LayoutInflater.from(getContext()).inflate(layout, this, false);
    }

    public View getMenu() {
        return menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        LayoutParams left = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        left.rightMargin = behindOffset;
        LayoutParams right = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        right.leftMargin = behindOffset;
        addView(menu, left);
        addView(secondaryMenu, right);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this);
        showContent();
    }

    /** Opens the left menu when no menu is open; otherwise shows the content. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            show(menu, 1);
        }
    }

    public void showSecondaryMenu() {
        show(secondaryMenu, -1);
    }

    public void showSecondaryMenu(boolean animate) {
        showSecondaryMenu();
    }

    public void showContent() {
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
        content.setTranslationX(0);
    }

    /** True while either menu is open. */
    public boolean isMenuShowing() {
        return menu.getVisibility() == VISIBLE || isSecondaryMenuShowing();
    }

    public boolean isSecondaryMenuShowing() {
        return secondaryMenu.getVisibility() == VISIBLE;
    }

    private void show(View shown, int direction) {
        showContent();
        shown.setVisibility(VISIBLE);
        content.setTranslationX(direction * (getWidth() - behindOffset));
    }
}
