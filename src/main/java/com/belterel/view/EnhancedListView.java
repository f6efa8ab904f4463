package com.belterel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belterel.R;

/**
 * ListView whose rows can be swiped away sideways. A row goes when it is dragged past half the
 * list's width or flung in the drag's direction; the dismiss callback then removes it and may hand
 * back an Undoable, offered in a popup until it times out, the next swipe, or discardUndo.
 */
public class EnhancedListView extends ListView {

	/**
	 * How long the undo popup stays before it hides by itself.
	 */
	private static final long UNDO_TIMEOUT = 5000;

	public enum SwipeDirection {
		BOTH, START, END
	}

	public interface OnShouldSwipeCallback {
		boolean onShouldSwipe(EnhancedListView listView, int position);
	}

	public interface OnDismissCallback {
		Undoable onDismiss(EnhancedListView listView, int position);
	}

	public interface Undoable {
		void undo();
	}

	/**
	 * Told each time the undo popup hides, whether the undo ran or not.
	 */
	public interface HideUndoPopupListener {
		void onHideUndoPopup();
	}

	private OnShouldSwipeCallback mShouldSwipeCallback;
	private OnDismissCallback mDismissCallback;
	private HideUndoPopupListener mHideUndoPopupListener;
	private SwipeDirection mSwipeDirection = SwipeDirection.BOTH;
	private boolean mSwipeEnabled = false;
	private int mSwipingLayout = 0;

	private final int mSlop;
	private final int mMinFlingVelocity;
	private final long mAnimationTime;

	// State of the current touch; mSwipeDownView is null when the touch cannot swipe.
	private float mDownX, mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mSwipeDownView;
	private boolean mSwiping = false;
	private boolean mAnimating = false;
	private VelocityTracker mVelocityTracker;

	private PopupWindow mUndoPopup;
	private Undoable mUndoable;

	private final Runnable mHideUndoPopup = new Runnable() {
		@Override
		public void run() {
			discardUndo();
		}
	};

	public EnhancedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setShouldSwipeCallback(OnShouldSwipeCallback shouldSwipeCallback) {
		mShouldSwipeCallback = shouldSwipeCallback;
	}

	public void setDismissCallback(OnDismissCallback dismissCallback) {
		mDismissCallback = dismissCallback;
	}

	public void setHideUndoPopupListener(HideUndoPopupListener hideUndoPopupListener) {
		mHideUndoPopupListener = hideUndoPopupListener;
	}

	/**
	 * The id of the view inside each row that moves with the finger; rows without it move whole.
	 */
	public void setSwipingLayout(int swipingLayoutId) {
		mSwipingLayout = swipingLayoutId;
	}

	public void setSwipeDirection(SwipeDirection direction) {
		mSwipeDirection = direction;
	}

	public void enableSwipeToDismiss() {
		mSwipeEnabled = true;
	}

	/**
	 * Hides the undo popup, if it shows, without undoing; the hide listener is told.
	 */
	public void discardUndo() {
		removeCallbacks(mHideUndoPopup);
		if (mUndoPopup != null && mUndoPopup.isShowing())
			mUndoPopup.dismiss();
	}

	/**
	 * START is a swipe to the left, END to the right.
	 */
	private boolean isDirectionAllowed(float deltaX) {
		return mSwipeDirection == SwipeDirection.BOTH
				|| (mSwipeDirection == SwipeDirection.START && deltaX < 0)
				|| (mSwipeDirection == SwipeDirection.END && deltaX > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled || mDismissCallback == null)
			return super.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mSwiping = false;
				mSwipeDownView = null;
				mDownPosition = INVALID_POSITION;
				// A row still sliding out blocks new swipes until it is dismissed.
				if (mAnimating)
					break;
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (position == INVALID_POSITION)
					break;
				if (mShouldSwipeCallback != null && !mShouldSwipeCallback.onShouldSwipe(this, position))
					break;
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row == null)
					break;
				View swiping = mSwipingLayout != 0 ? row.findViewById(mSwipingLayout) : null;
				mSwipeDownView = swiping != null ? swiping : row;
				mDownPosition = position;
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				break;

			case MotionEvent.ACTION_MOVE:
				if (mSwipeDownView == null)
					break;
				mVelocityTracker.addMovement(ev);
				float deltaX = ev.getRawX() - mDownX;
				float deltaY = ev.getRawY() - mDownY;
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2
						&& isDirectionAllowed(deltaX)) {
					mSwiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					// Stops the list's own press and scroll handling for this touch.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					if (!isDirectionAllowed(deltaX))
						deltaX = 0;
					mSwipeDownView.setTranslationX(deltaX);
					mSwipeDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / getWidth()));
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwipeDownView == null)
					break;
				if (mSwiping) {
					float upDeltaX = ev.getRawX() - mDownX;
					mVelocityTracker.addMovement(ev);
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocityX = mVelocityTracker.getXVelocity();
					float velocityY = Math.abs(mVelocityTracker.getYVelocity());
					boolean dismiss = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && isDirectionAllowed(upDeltaX)) {
						dismiss = Math.abs(upDeltaX) > getWidth() / 2
								|| (Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityX) > velocityY
								&& (velocityX > 0) == (upDeltaX > 0));
					}
					if (dismiss)
						slideOut(mSwipeDownView, mDownPosition, upDeltaX > 0);
					else
						mSwipeDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mSwipeDownView = null;
				if (mSwiping) {
					mSwiping = false;
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void slideOut(final View view, final int position, boolean toRight) {
		mAnimating = true;
		view.animate().translationX(toRight ? getWidth() : -getWidth()).alpha(0).setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.animate().setListener(null);
						// The row view is recycled, so it is put back before the item goes.
						view.setTranslationX(0);
						view.setAlpha(1);
						mAnimating = false;
						performDismiss(position);
					}
				});
	}

	private void performDismiss(int position) {
		// Only one undo is offered: a pending one is given up first.
		discardUndo();
		Undoable undoable = mDismissCallback.onDismiss(this, position);
		if (undoable != null)
			showUndoPopup(undoable);
	}

	private void showUndoPopup(Undoable undoable) {
		if (mUndoPopup == null) {
			View content = LayoutInflater.from(getContext()).inflate(R.layout.enhanced_list_undo_popup, null);
			content.findViewById(R.id.btnEnhancedListUndo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Undo runs before the popup hides, so the hide listener sees the item back.
					Undoable undo = mUndoable;
					mUndoable = null;
					if (undo != null)
						undo.undo();
					discardUndo();
				}
			});
			mUndoPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mUndoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					removeCallbacks(mHideUndoPopup);
					mUndoable = null;
					if (mHideUndoPopupListener != null)
						mHideUndoPopupListener.onHideUndoPopup();
				}
			});
		}
		mUndoable = undoable;
		int bottomOffset = (int) (16 * getResources().getDisplayMetrics().density);
		mUndoPopup.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, bottomOffset);
		postDelayed(mHideUndoPopup, UNDO_TIMEOUT);
	}
}
