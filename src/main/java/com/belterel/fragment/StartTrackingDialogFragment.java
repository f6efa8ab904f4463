/*
 * Shows a frameless, transparently styled dialog whose positive frame appears with a jump-up
 * animation 800 ms after its view is created. The positive button only dismisses the dialog.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;

public class StartTrackingDialogFragment extends DialogFragment {

    public static StartTrackingDialogFragment newInstance() {
        StartTrackingDialogFragment f = new StartTrackingDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        // The style is set on the new instance before it is shown, so the dialog is built without
        // a frame.
        f.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TransparentDialog);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_start_tracking, container, false);

        final View frame = view.findViewById(R.id.rlPositiveFrame);

        // Loaded once here and reused by the delayed runnable.
        final Animation move_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.jump_up);

        Runnable move = new Runnable() {
            @Override
            public void run() {
                frame.setVisibility(View.VISIBLE);
                frame.startAnimation(move_anim);
            }
        };

        // The Handler binds to the looper of the thread running onCreateView, so the frame is
        // changed on that thread 800 ms later.
        new Handler().postDelayed(move, 800);

        view.findViewById(R.id.btnPositiveTrack)
                .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissing is the button's only effect.
                                dismiss();
                            }
                        }
                );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsHelper.INSTANCE.sendScreenName(StartTrackingDialogFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }
}
