/*
 * Base for the registration inlay pages, which handle their own clicks and reach the
 * RegisterFragment set through setParentInstance before use.
 */
package com.belterel.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * This is the class for register inlay views
 *
 */
public abstract class RegisterInlayFragment extends Fragment implements View.OnClickListener {
    private RegisterFragment mParent;

    protected void setParentInstance(RegisterFragment parent) {
        mParent = parent;
    }

    protected RegisterFragment getParentInstance() {
        return mParent;
    }
}
