package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.requests.BookingEventsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingEventsResponse;

/**
 * Polls the logged-in user's booking events on its own looper thread, as TrackManager polls the
 * car. Events already seen are dropped; each new one goes to the action. All state is static, so
 * every instance shares a single poller.
 */
public class EventsManager {

	private final static int frequency = 20000; //milliseconds
	private final static int fastFrequency = 5000; //milliseconds, while a driver is being contacted
	private static Action<BookingEvent> action = null;
	private static LoopHandler mHandler = null;
	private static volatile boolean running = false;
	private static boolean fastMode = false;
	private static volatile boolean pending = false;
	private static volatile LoopingThread mThread = null;

	private final LoopAction loopAction = new LoopAction();
	private class LoopAction implements Runnable{
		public void run() {
			// A poll while one is pending is skipped: a second request would cancel the first in
			// the Communicator queue, and with it the rescheduling in its callback.
			if(pending) return;
			pending = true;
			BookingEventsRequest request = new BookingEventsRequest();
			ModelLibrary.getCommunicator().makeRequest(request, responseAction);
		}
	}

	/**
	 * Communicator runs this on the main thread, so the action is handed each event there.
	 */
	private Action<BaseResponse> responseAction = new Action<BaseResponse>() {
		public void run(BaseResponse value) {
			pending = false;
			if(value != null && value.isSuccess()){
				BookingEventsResponse response = (BookingEventsResponse) value;
				if(response.getBookingEvents() != null){
					for(BookingEvent event : response.getBookingEvents()){
						if(!DAL.bookingEventExists(event)){
							DAL.bookingEventAdd(event);
							DAL.bookingEventCleanup();
							if(action != null) action.run(event);
						}
					}
				}
			}
			// As in TrackManager, the next poll is queued only after a response arrives.
			if(running) schedule(fastMode ? fastFrequency : frequency);
		}
	};

	private void schedule(long delay){
		mHandler.removeCallbacks(loopAction);
		mHandler.postDelayed(loopAction, delay);
	}

	/**
	 * While already running with a live thread, the call is ignored.
	 */
	public void start(Action<BookingEvent> action){
		if(!running || mThread == null || !mThread.isAlive()){
			EventsManager.action = action;
			pending = false;
			mThread = new LoopingThread();
			running = true;
			mThread.start();
		}
	}

	public void stop(){
		if(mThread != null && running)
		{
			running = false;
			mThread.quit();
		}
	}

	/**
	 * Polls at once, unless not running or a poll is already pending.
	 */
	public void getBookingEvents(){
		if(running && mHandler != null && !pending) schedule(0);
	}

	/**
	 * Polls every 5 s instead of every 20 s while enabled; enabling it polls at once.
	 */
	public void setFastMode(boolean enable){
		fastMode = enable;
		if(enable) getBookingEvents();
	}

	private static class LoopHandler extends Handler{}

	private class LoopingThread extends Thread{

		private volatile Looper looper = null;

		public void run(){
			Looper.prepare();
			looper = Looper.myLooper();
			// A stop, or a stop and a new start, that came before there was a looper to quit.
			if(!running || mThread != this) return;
			mHandler = new LoopHandler();
			mHandler.postDelayed(loopAction, fastMode ? fastFrequency : frequency);
			Looper.loop();
		}

		public void quit(){
			running = false;
			if(looper != null) looper.quit();
		}
	}
}
