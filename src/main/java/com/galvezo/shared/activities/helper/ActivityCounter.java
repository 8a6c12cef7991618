/*
 * Keeps a process-wide count of started activities and posts ApplicationMovedIntoBackgroundEvent
 * on the default EventBus when the count drops back to zero, so every activityStarted needs a
 * matching activityStopped.
 */
package com.galvezo.shared.activities.helper;

import de.greenrobot.event.EventBus;

public class ActivityCounter {

	private final static ActivityCounter sInstance = new ActivityCounter();
	public int mStartedCount = 0;

	private ActivityCounter(){}

	public static ActivityCounter getsInstance() {
		return sInstance;
	}

	public void activityStarted(){
		mStartedCount++;
	}

	public void activityStopped(){
		mStartedCount--;
		if(mStartedCount == 0){
			EventBus.getDefault().post(new ApplicationMovedIntoBackgroundEvent());
		}
	}
	
	public class ApplicationMovedIntoBackgroundEvent {
		
	}
}
