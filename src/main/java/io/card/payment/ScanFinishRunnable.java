/*
 * Leaves the scan screen for DataEntryActivity, started for a result with
 * CardIOActivity.requestCode and carrying the caller's extras plus any scan result.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager.LayoutParams;

/**
 * Runnable that hands scanning off to a DataEntryActivity.
 */
final class ScanFinishRunnable implements Runnable {
	private CardIOActivity activity;
	ScanFinishRunnable(CardIOActivity activity) {this.activity = activity;}

	@Override
	final public void run()
	{
		activity.getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().addFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		Intent intent = new Intent(activity, DataEntryActivity.class);
		if(activity.scanner != null) {
			activity.scanner.b();
			// The shared preview bitmap is recycled before it is replaced, so only the latest one
			// stays alive.
			if(CardIOActivity.previewBitmap!=null && !CardIOActivity.previewBitmap.isRecycled())
				CardIOActivity.previewBitmap.recycle();
			CardIOActivity.previewBitmap = activity.scanner.a();
		}
		if(activity.scanResult != null) {
			intent.putExtra("io.card.payment.scanResult", activity.scanResult);
			// The camera is released only when a scan result exists.
			activity.disconnectCamera(null);
		}
		intent.putExtras(activity.getIntent());
		// The entry screen gets no history entry, no recents listing and no transition animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, CardIOActivity.requestCode);
	}

}
