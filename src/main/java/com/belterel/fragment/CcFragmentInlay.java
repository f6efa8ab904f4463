/*
 * Base for the credit-card child screens, holding the parent CcFragment that is set before each
 * commit so subclasses can drive its flow.
 */
package com.belterel.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

//		Super class for Cc Inlays

public abstract class CcFragmentInlay extends Fragment implements View.OnClickListener
{
	private CcFragment mParent;

	protected void setParentInstance( CcFragment parent )
	{
		mParent = parent;
	}

	protected CcFragment getParentInstance()
	{
		return mParent;
	}

}
