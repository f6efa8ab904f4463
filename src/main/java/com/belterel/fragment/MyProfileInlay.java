/*
 * Base class for the profile inlays. It holds the MyProfileFragment that set it, so an inlay can
 * call back into its container.
 */
package com.belterel.fragment;

import android.support.v4.app.Fragment;

public abstract class MyProfileInlay extends Fragment {

	private MyProfileFragment mParent;

	public MyProfileFragment getParentInstance() {
		return mParent;
	}

	public void setParentInstance(MyProfileFragment parent) {
		this.mParent = parent;
	}
}
