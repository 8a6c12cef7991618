/*
 * Variant of the filtered list screen that uses the hosted-huddle layout and hides the create
 * action. It hands the item id to HostedHuddlesListFragment as its filter through the holder
 * interface.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.HostedHuddlesListFragment;

public class HuddleHostedFilteredListActivity extends HuddleFilteredListActivity implements HostedHuddlesListFragment.HostedHuddleListFragmentHolder {

    public static Intent getIntent(
            Context c,
            String itemId,
            String itemTitle,
            String itemType) {

        // The intent targets this class so its overrides apply; the keys are inherited, so the
        // base onCreate reads them unchanged.
        Intent i = new Intent(c, HuddleHostedFilteredListActivity.class);
        i.putExtra(INTENT_KEY_ITEM_ID, itemId);
        i.putExtra(INTENT_KEY_ITEM_TITLE, itemTitle);
        i.putExtra(INTENT_KEY_ITEM_TYPE, itemType);
        return i;
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_hosted_huddle_list;
    }

    @Override
    protected boolean shouldHideCreateHuddleOption() {
        return true;
    }

    @Override
    public String getFilterHostedHuddleListById() {
        // The item id from the launching intent is the filter value.
        return getItemId();
    }
}
