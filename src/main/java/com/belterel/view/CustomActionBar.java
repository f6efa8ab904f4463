package com.belterel.view;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * ActionBar that holds no state: every setter, show, hide and tab call is ignored, and every
 * getter returns null, 0 or false. Nothing set through it can be read back.
 */
public class CustomActionBar extends ActionBar {

    @Override
    public View getCustomView() {
        // Always null, whatever setCustomView was given.
        return null;
    }

    @Override
    public int getNavigationItemCount() {
        return 0;
    }

    @Override
    public int getNavigationMode() {
        // Always 0, which is ActionBar.NAVIGATION_MODE_STANDARD, regardless of setNavigationMode.
        return 0;
    }

    @Override
    public int getSelectedNavigationIndex() {
        return 0;
    }

    @Override
    public Tab getSelectedTab() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getTabCount() {
        // Reports no tabs even after addTab, so loops over tabs never run.
        return 0;
    }

    @Override
    public Tab getTabAt(int arg0) {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isShowing() {
        // Always reports hidden, even after show().
        return false;
    }

    @Override
    public Tab newTab() {
        // Returns null, so a caller that configures the new tab gets a NullPointerException.
        return null;
    }

    @Override
    public void selectTab(Tab arg0) {

    }

    @Override
    public void setCustomView(View arg0) {

    }

    @Override
    public void setCustomView(int arg0) {

    }

    @Override
    public void setIcon(int arg0) {

    }

    @Override
    public void setIcon(Drawable arg0) {

    }

    @Override
    public void setLogo(int arg0) {

    }

    @Override
    public void setLogo(Drawable arg0) {

    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter arg0,
                                           OnNavigationListener arg1) {

    }

    @Override
    public void setNavigationMode(int arg0) {

    }

    @Override
    public void setSelectedNavigationItem(int arg0) {

    }

    @Override
    public void setSubtitle(CharSequence arg0) {

    }

    @Override
    public void setSubtitle(int arg0) {

    }

    @Override
    public void setTitle(CharSequence arg0) {

    }

    @Override
    public void setTitle(int arg0) {

    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean arg0) {

    }

    @Override
    public void setDisplayShowTitleEnabled(boolean arg0) {

    }

    @Override
    public void setDisplayUseLogoEnabled(boolean arg0) {

    }

    @Override
    public void setDisplayShowHomeEnabled(boolean arg0) {

    }

    @Override
    public void show() {

    }

    @Override
    public int getDisplayOptions() {
        return 0;
    }

    @Override
    public void addTab(Tab arg0) {

    }

    @Override
    public void addTab(Tab arg0, boolean arg1) {

    }

    @Override
    public void addTab(Tab arg0, int arg1) {
    }

    @Override
    public void addTab(Tab arg0, int arg1, boolean arg2) {
    }

    @Override
    public void removeTab(Tab arg0) {
    }

    @Override
    public void removeTabAt(int arg0) {
    }

    @Override
    public void removeAllTabs() {
    }

    @Override
    public void setCustomView(View arg0, LayoutParams arg1) {

    }

    @Override
    public void setDisplayOptions(int arg0, int arg1) {

    }

    @Override
    public void setDisplayShowCustomEnabled(boolean arg0) {

    }

    @Override
    public void setBackgroundDrawable(Drawable arg0) {

    }

    @Override
    public void addOnMenuVisibilityListener(OnMenuVisibilityListener arg0) {

    }

    @Override
    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener arg0) {

    }

    @Override
    public void setDisplayOptions(int arg0) {

    }

    @Override
    public int getHeight() {
        // Always 0, so any layout offset taken from the bar's height is zero.
        return 0;
    }
}
