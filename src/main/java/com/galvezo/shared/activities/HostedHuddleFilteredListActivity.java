/*
 * Hosted-huddle list narrowed to one filter. getIntent packs the filter id, title and type as
 * extras, getFilterHostedHuddleListById hands the fragment the parent's getItemId(), and the
 * activity uses its own layout and always hides the create-huddle option.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.HostedHuddlesListFragment;

public class HostedHuddleFilteredListActivity extends HuddleFilteredListActivity implements HostedHuddlesListFragment.HostedHuddleListFragmentHolder {

    public static Intent getIntent(Context context, String filterId, String filterTitle, String filterType) {
        Intent intent = new Intent(context, HostedHuddleFilteredListActivity.class);
        intent.putExtra("INTENT_KEY_ITEM_ID", filterId);
        intent.putExtra("INTENT_KEY_ITEM_TITLE", filterTitle);
        intent.putExtra("INTENT_KEY_ITEM_TYPE", filterType);
        return intent;
    }

    @Override
    public String getFilterHostedHuddleListById() {
        return getItemId();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_hosted_huddle_list;
    }

    @Override
    protected boolean shouldHideCreateHuddleOption() {
        return true;
    }
}
