/*
 * Polls for a car's location while a booking is tracked and passes each location to a callback.
 * start launches a thread with its own Looper. A Handler on that looper runs the request, and the
 * response callback reposts it, so each poll is sent a fixed delay after the previous response
 * rather than at a fixed rate. The booking id, callback, handler and running flag are static and
 * shared by all TrackManager instances. stop clears the flag, quits the looper and cancels the
 * pending location request.
 */
package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.requests.CarLocationRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CarLocationResponse;

public class TrackManager {

	/**
	 * At 5000 ms, the first request goes out 5 s after start, and each later one 5 s after the
	 * previous response arrives.
	 */
	private final static int frequency = 5000; //milliseconds
	private static int bookingId;
	private static Action<CarLocation> action = null;
	private static LoopHandler mHandler = null;
	private static volatile boolean running = false;
	private static volatile LoopingThread mThread = null;
	
	private final LoopAction loopAction = new LoopAction();
	private class LoopAction implements Runnable{
		public void run() {
			CarLocationRequest request = new CarLocationRequest();
			request.setBookingId(bookingId);
			ModelLibrary.getCommunicator().makeRequest(request, responseAction);
		}
	}
	
	private Action<BaseResponse> responseAction = new Action<BaseResponse>() {
		public void run(BaseResponse value) {
			// The callback runs only for successful responses, but a failed or null response still
			// schedules the next poll below.
			if(value != null && value.isSuccess()){
				CarLocationResponse details = (CarLocationResponse) value;
				if(action != null) action.run(details.getCarLocation());
			}
			// After stop has cleared running, no further poll is posted, which ends the loop.
			if(running) mHandler.postDelayed(loopAction, frequency);
		}
    };
    
	public void start(int bookingId, Action<CarLocation> action){
		// While a live loop is running this call changes nothing, not even the booking id or
		// callback. Replace swaps only the callback.
		if(!running || mThread == null || !mThread.isAlive()){
			TrackManager.bookingId = bookingId;
			TrackManager.action = action;
			mThread = new LoopingThread();
			// running is set before the thread starts so that run sees it as true.
			running = true;
			mThread.start();
		}
	}
	
	public void stop(){
		if(mThread != null && running) 
		{
			running = false;
			mThread.quit();
			// The pending request is cancelled using CarLocationResponse's class name as the key.
			ModelLibrary.getCommunicator().cancelRequest(CarLocationResponse.class.getName());
		}
	}
	
	private static class LoopHandler extends Handler{}
	
	private class LoopingThread extends Thread{

		private volatile Looper looper = null;
		
		public void run(){
			Looper.prepare();
			looper = Looper.myLooper();
			// A stop, or a stop and a new start, that came before there was a looper to quit.
			if(!running || mThread != this) return;
			// The Handler is created on this thread, so it binds to this thread's looper and
			// loopAction runs here.
			mHandler = new LoopHandler(); 
			mHandler.postDelayed(loopAction, frequency);
			Looper.loop();
		}
		
		public void quit(){
			running = false;
			// looper is still null if quit comes before run has prepared it; run then returns
			// through its check instead of looping.
			if(looper != null) looper.quit();
		}
	}

	public void Replace(Action<CarLocation> action) {
		TrackManager.action = action;
	}
}
