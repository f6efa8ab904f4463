/*
 * Callbacks through which AppStateController applies UI changes. Each receives the new value of
 * one flag, except showActionBarButton, which takes none.
 */
package com.belterel.util;

public interface IAppStateChanger {
    public void showTaxis(boolean visible);
    public void showEditAddress(boolean visible);
    public void showTrackingItems(boolean visible);
    public void showOverlay(boolean visible);
    public void showMarker(boolean visible);
    public void showCoverage(boolean visible);
    public void showActionBarButton();
    public void showFooterButton(boolean visible);
    public void enableNavigationMenu(boolean enable);
    public void enableFasterGetBookings(boolean enable);
}
