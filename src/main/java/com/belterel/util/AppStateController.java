/*
 * Maps each screen state to a set of UI features and passes only the features that change on to an
 * IAppStateChanger. For a new state, openAppState builds a fresh EnabledFeatures in which every
 * flag starts false and the state's case sets some to true. doAppStateChanges then compares it
 * with mEnabled, the record of what was last applied, and for each flag that differs it updates
 * the record and calls the changer. The constructor applies MAIN at once, so the changer receives
 * calls while the controller is still being built.
 */
package com.belterel.util;

import com.belterel.MARTIN;

public class AppStateController {

    private IAppStateChanger mAppStateChanger;
    /**
     * Starts as MAIN to match what the constructor applies.
     */
    private AppState mAppState = AppState.MAIN;
    /**
     * Record of what the changer was last told. It starts with every flag false, so the first
     * comparison reports each flag that MAIN turns on.
     */
    private EnabledFeatures mEnabled;

    public enum AppState {
        MAIN, REGISTER, PLACE_BOOKING, QUICK_PICK_PICKUP, QUICK_PICK_DROPOFF,
        TRACKING, CONTACTING_DRIVER, MY_BOOKINGS, SHOW_COVERAGE, CREDIT_CARD, JOURNEY_COMPLETE, THREE_D_SECURE,
        MY_PROFILE
    }

    public AppStateController(IAppStateChanger appStateChanger) {
        mAppStateChanger = appStateChanger;
        mEnabled = new EnabledFeatures();
        // Calls openAppState directly because mAppState already equals MAIN, and setAppState would
        // return without applying anything.
        EnabledFeatures setEnabled = openAppState(AppState.MAIN);
        doAppStateChanges(setEnabled);
    }

    public void setAppState(AppState appState) {
        // Asking for the current state again does nothing, not even the log call.
        if (mAppState != appState) {
            if (MARTIN.isLogAppStateChanges())
                MARTIN.LOG_APP_STATE_CHANGES(appState.name());

            mAppState = appState;
            EnabledFeatures setEnabled = openAppState(appState);
            doAppStateChanges(setEnabled);
        }
    }

    /**
     * Each case starts from a new EnabledFeatures, so any flag the case does not set is false. For
     * example, moving from MAIN to TRACKING turns off taxis, edit address, marker, footer button
     * and navigation menu.
     */
    private EnabledFeatures openAppState(AppState appState) {
        EnabledFeatures enable;

        switch (appState) {
            case MAIN:
                enable = new EnabledFeatures();
                enable.ShowTaxis = true;
                enable.ShowEditAddress = true;
                enable.ShowMarker = true;
                enable.ShowActionBarButton = true;
                enable.ShowFooterButton = true;
                enable.EnableNavigationMenu = true;
                break;
            case TRACKING:
                enable = new EnabledFeatures();
                enable.ShowTrackingItems = true;
                enable.ShowOverlay = true;
                enable.ShowActionBarButton = true;
                break;
            case CONTACTING_DRIVER:
                enable = new EnabledFeatures();
                enable.ShowOverlay = true;
                // The only state that sets EnableFasterGetBookings, so moving to any other state
                // from here sends enableFasterGetBookings(false).
                enable.EnableFasterGetBookings = true;
                break;
            case QUICK_PICK_PICKUP:
            case QUICK_PICK_DROPOFF:
                enable = new EnabledFeatures();
                enable.ShowOverlay = true;
                break;
            case MY_BOOKINGS:
                enable = new EnabledFeatures();
                enable.ShowTaxis = true;
                enable.ShowOverlay = true;
                break;
            case SHOW_COVERAGE:
                enable = new EnabledFeatures();
                enable.ShowCoverageCircles = true;
                break;
            case JOURNEY_COMPLETE:
            case THREE_D_SECURE:
                enable = new EnabledFeatures();
                enable.ShowOverlay = true;
                break;
            case PLACE_BOOKING:
                enable = new EnabledFeatures();
                enable.ShowOverlay = true;
                break;
            case MY_PROFILE:
                enable = new EnabledFeatures();
                enable.ShowOverlay = true;
                break;
            case CREDIT_CARD:
                enable = new EnabledFeatures();
                enable.ShowOverlay = true;
                break;
            case REGISTER:
                enable = new EnabledFeatures();
                enable.ShowOverlay = true;
                break;
            // Every enum constant has its own case, so this branch is not reached now. It keeps
            // enable definitely assigned for the compiler.
            default:
                enable = new EnabledFeatures();
                break;
        }

        return enable;
    }

    /**
     * For each flag, the record is updated before the changer is called, so a changer that calls
     * getShowTaxis or getShowTrackingItems during the callback sees the new value.
     */
    private void doAppStateChanges(EnabledFeatures toEnable) {
        if (mEnabled.ShowTaxis != toEnable.ShowTaxis) {
            mEnabled.ShowTaxis = toEnable.ShowTaxis;
            mAppStateChanger.showTaxis(toEnable.ShowTaxis);
        }

        if (mEnabled.ShowEditAddress != toEnable.ShowEditAddress) {
            mEnabled.ShowEditAddress = toEnable.ShowEditAddress;
            mAppStateChanger.showEditAddress(toEnable.ShowEditAddress);
        }

        if (mEnabled.ShowTrackingItems != toEnable.ShowTrackingItems) {
            mEnabled.ShowTrackingItems = toEnable.ShowTrackingItems;
            mAppStateChanger.showTrackingItems(toEnable.ShowTrackingItems);
        }

        if (mEnabled.ShowOverlay != toEnable.ShowOverlay) {
            mEnabled.ShowOverlay = toEnable.ShowOverlay;
            mAppStateChanger.showOverlay(toEnable.ShowOverlay);
        }

        if (mEnabled.ShowMarker != toEnable.ShowMarker) {
            mEnabled.ShowMarker = toEnable.ShowMarker;
            mAppStateChanger.showMarker(toEnable.ShowMarker);
        }

        if (mEnabled.ShowCoverageCircles != toEnable.ShowCoverageCircles) {
            mEnabled.ShowCoverageCircles = toEnable.ShowCoverageCircles;
            mAppStateChanger.showCoverage(toEnable.ShowCoverageCircles);
        }

        // Unlike the other flags, this calls showActionBarButton whenever the old or new value is
        // true, even if nothing changed; for example, MAIN to TRACKING calls it with both values
        // true. Only a move between two states that both lack the button skips the call, and the
        // call passes no value.
        if (toEnable.ShowActionBarButton || mEnabled.ShowActionBarButton) {
            mEnabled.ShowActionBarButton = toEnable.ShowActionBarButton;
            mAppStateChanger.showActionBarButton();
        }

        if (mEnabled.ShowFooterButton != toEnable.ShowFooterButton) {
            mEnabled.ShowFooterButton = toEnable.ShowFooterButton;
            mAppStateChanger.showFooterButton(toEnable.ShowFooterButton);
        }

        if (mEnabled.EnableNavigationMenu != toEnable.EnableNavigationMenu) {
            mEnabled.EnableNavigationMenu = toEnable.EnableNavigationMenu;
            mAppStateChanger.enableNavigationMenu(toEnable.EnableNavigationMenu);
        }

        if (mEnabled.EnableFasterGetBookings != toEnable.EnableFasterGetBookings) {
            mEnabled.EnableFasterGetBookings = toEnable.EnableFasterGetBookings;
            mAppStateChanger.enableFasterGetBookings(toEnable.EnableFasterGetBookings);
        }
    }

    public boolean getShowTaxis() {
        return mEnabled.ShowTaxis;
    }

    public boolean getShowTrackingItems() {
        return mEnabled.ShowTrackingItems;
    }

    public AppState getAppState() {
        return mAppState;
    }

    /**
     * All fields default to false, which is the "off" baseline each state builds on.
     */
    private class EnabledFeatures {
        boolean ShowTaxis;
        boolean ShowEditAddress;
        boolean ShowTrackingItems;
        boolean ShowOverlay;
        boolean ShowMarker;
        boolean ShowCoverageCircles;
        boolean ShowActionBarButton;
        boolean ShowFooterButton;
        boolean EnableNavigationMenu;
        boolean EnableFasterGetBookings;
    }

}
