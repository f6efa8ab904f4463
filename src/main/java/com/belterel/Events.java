/*
 * Two callback interfaces: one for a tapped view with a string tag, one for a cancelled
 * DialogFragment.
 */
package com.belterel;

import android.support.v4.app.DialogFragment;
import android.view.View;

public class Events {

    public interface CustomDialogButtonClickHandler{
        public void onCustomDialogButtonClick(View v, String tag);
    }

    public interface DialogListener{
        public void onDialogCancel (DialogFragment dialog);
    }
}
