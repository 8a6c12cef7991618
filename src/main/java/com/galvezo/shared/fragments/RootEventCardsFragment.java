/*
 * Base for event lists shown as cards grouped under headings: it supplies the adapter delegate the
 * parent uses to build heading and card rows, and starts live-update routers when started. Each
 * card stores its group and child index as tags when bound. On checkout, if the subclass returns
 * true from shouldRemoveFromListOnCheckout, the delegate removes the item from the adapter's group
 * list and from getEventItems, shows the empty view when nothing is left, drops the group if it is
 * now empty, and refreshes the list.
 */
package com.galvezo.shared.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.ui.view.custom.EventCard;

public abstract class RootEventCardsFragment extends RootEventFragment {

	/**
	 * One delegate per fragment, returned on every getAdapterDelegate call.
	 */
	private AdapterDelegate mEventCardsAdapterDelegate = new EventCardsAdapterDelegate();

	@Override
	protected AdapterDelegate getAdapterDelegate() {
		return mEventCardsAdapterDelegate;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Live scores and check-in counts reach the cards while the list is shown.
		Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
		Model.getInstance().getLiveCheckInInfoRouter().startUpdatingOnStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Model.getInstance().getLiveCheckInInfoRouter().stopUpdatingOnStop();
	}

	private class EventCardsAdapterDelegate implements AdapterDelegate, EventCard.CheckoutRequestListener {

		@Override
		public int getGroupViewId() {
			return R.id.list_item_event_group_heading_root;
		}

		@Override
		public int getChildViewId() {
			return R.id.list_item_event_child_root;
		}

		@Override
		public View getGroupView(int pGroupPosition, View convertView, ViewGroup parent, String pGroupData) {

			// A heading is inflated fresh on every call, with convertView ignored; pGroupData is
			// the heading text.
			View v = getLayoutInflater(null).inflate(R.layout.list_item_event_group_heading, parent, false);
			((TextView) v.findViewById(R.id.list_item_event_group_heading_text)).setText(pGroupData);
			return v;
		}

		@Override
		public View getChildView(int pGroupPosition, int pChildPosition, View convertView, ViewGroup parent, EventItem pEventItem, int isLast) {

			// Fonts are overridden only on newly inflated rows; reused rows keep the fonts they
			// already have.
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(R.layout.list_item_event_child, parent, false);
				FontUtil.overrideFonts(convertView);
			}
			EventCard lEventCard = ((EventCard) convertView.findViewById(R.id.list_item_event_child_event_card));
			
			// The host activity must implement SocialLoginFragment.LoginFragmentHost, or this cast
			// throws ClassCastException.
			lEventCard.setDataToDisplayAndSetupObservers(pEventItem, (SocialLoginFragment.LoginFragmentHost) getActivity(), true);
			lEventCard.setCheckoutRequestListener(this);
			// Remember the card's position so a checkout can remove it from the list
			lEventCard.setTag(R.id.tag_event_card_group_index, pGroupPosition);
			lEventCard.setTag(R.id.tag_event_card_child_index, pChildPosition);

			return convertView;
		}

		@Override
		public void checkoutRequested(EventCard pEventCard) {
			if (!shouldRemoveFromListOnCheckout()) {
				return;
			}
			// The indexes come from the card's last bind. For a card at group 1, child 2, the
			// third item of the second group is removed, and then that same EventItem is removed
			// from getEventItems.
			int lGroup = (Integer) pEventCard.getTag(R.id.tag_event_card_group_index);
			int lChild = (Integer) pEventCard.getTag(R.id.tag_event_card_child_index);
			EventItem lRemoved = getEventAdapter().getGroupEventList(lGroup).remove(lChild);
			getEventItems().remove(lRemoved);
			// The empty view is shown only when the whole item list is empty, not when a single
			// group runs out.
			if (getEventItems().size() == 0) {
				getEmptyStateView().setVisibility(View.VISIBLE);
			}
			// The empty group is dropped only after its item has been removed;
			// notifyDataSetChanged then redraws the list without the card.
			getEventAdapter().removeGroupIfEmpty(lGroup);
			getEventAdapter().notifyDataSetChanged();
		}
	}
}
