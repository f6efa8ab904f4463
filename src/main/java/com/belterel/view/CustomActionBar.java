/*
 * Implements every abstract ActionBar method with no effect. Getters return null, 0 or false, and
 * setters, tab operations and listener registration do nothing. Nothing stored by a setter is ever
 * read back, so this bar shows nothing.
 */
package com.belterel.view;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.SpinnerAdapter;

public class CustomActionBar extends ActionBar {

    @Override
    public View getCustomView() {
        // Callers must handle a null custom view, since setCustomView stores nothing.
        return null;
    }

    @Override
    public int getNavigationItemCount() {
        // Reports no navigation items, which matches getTabCount returning 0.
        return 0;
    }

    @Override
    public int getNavigationMode() {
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
        return 0;
    }

    @Override
    public Tab getTabAt(int index) {
        // Returns null for every index, because addTab keeps no tabs.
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
        // Stays false even after show(), since neither show nor hide changes any state.
        return false;
    }

    @Override
    public Tab newTab() {
        // Any caller that builds a tab here gets null and passes that to addTab.
        return null;
    }

    @Override
    public void selectTab(Tab tab) {

    }

    @Override
    public void setCustomView(View view) {

    }

    @Override
    public void setCustomView(int resId) {

    }

    @Override
    public void setIcon(int resId) {

    }

    @Override
    public void setIcon(Drawable icon) {

    }

    @Override
    public void setLogo(int resId) {

    }

    @Override
    public void setLogo(Drawable logo) {

    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter,
                                           OnNavigationListener callback) {

    }

    @Override
    public void setNavigationMode(int mode) {

    }

    @Override
    public void setSelectedNavigationItem(int position) {

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setSubtitle(int resId) {

    }

    @Override
    public void setTitle(CharSequence title) {

    }

    @Override
    public void setTitle(int resId) {

    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {

    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {

    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {

    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {

    }

    @Override
    public void show() {

    }

    @Override
    public int getDisplayOptions() {
        // No display flags are ever set, because both setDisplayOptions overloads ignore their
        // arguments.
        return 0;
    }

    @Override
    public void addTab(Tab tab) {

    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {

    }

    @Override
    public void addTab(Tab tab, int position) {
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
    }

    @Override
    public void removeTab(Tab tab) {
    }

    @Override
    public void removeTabAt(int position) {
    }

    @Override
    public void removeAllTabs() {
    }

    @Override
    public void setCustomView(View view, LayoutParams layoutParams) {

    }

    @Override
    public void setDisplayOptions(int options, int mask) {

    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {

    }

    @Override
    public void setBackgroundDrawable(Drawable d) {

    }

    @Override
    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {

    }

    @Override
    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {

    }

    @Override
    public void setDisplayOptions(int options) {

    }

    @Override
    public int getHeight() {
        // A height of 0 means any layout that offsets content by the bar's height adds nothing.
        return 0;
    }
}
