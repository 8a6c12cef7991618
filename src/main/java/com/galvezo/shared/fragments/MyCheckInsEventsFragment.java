/*
 * Lists the events the user has checked into, fetched page by page through UserCheckInsCall, with
 * fixed empty-state texts; a card is removed from the list when its event is checked out.
 */
package com.galvezo.shared.fragments;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserCheckInsCall;

public class MyCheckInsEventsFragment extends RootEventCardsFragment {

	@Override
	protected boolean hasPagedData() {
		return true;
	}
	
	@Override
	public boolean shouldRemoveFromListOnCheckout() {
		return true;
	}
	
	@Override
	protected String getEmptyDataTitle() {
		return "No Check-Ins To Show";
	}
	
	@Override
	protected String getEmptyDataDetail() {
		return "You have not checked into any events yet!";
	}
	
	@Override
	protected void doWebCall(WebApiResponseTaskListener<EventItem[]> pListener, int pageNum) {
		doAsyncGet(new UserCheckInsCall(), pageNum, pListener);
	}
	
}
