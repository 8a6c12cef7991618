/*
 * Shows huddles for one item (event, article or video) with a create action in the action bar.
 * onCreate requires id, type and title extras and inflates the layout that getContentView returns.
 * Subclasses change the layout through getContentView and hide the create action through
 * shouldHideCreateHuddleOption, as HuddleHostedFilteredListActivity does. The create action opens
 * HuddleCreateActivity with the same item details.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;

public class HuddleFilteredListActivity extends ActivityBase {

    private String mItemId;
    private String mItemType;
    private String mItemTitle;

    /**
     * Protected so subclasses can build their own intents with the same keys.
     */
    protected static final String INTENT_KEY_ITEM_ID = "INTENT_KEY_ITEM_ID";
    protected static final String INTENT_KEY_ITEM_TITLE = "INTENT_KEY_ITEM_TITLE";
    protected static final String INTENT_KEY_ITEM_TYPE = "INTENT_KEY_ITEM_TYPE";

    public static final String INTENT_VAL_ITEM_TYPE_EVENT = "event";
    public static final String INTENT_VAL_ITEM_TYPE_ARTICLE = "article";
    public static final String INTENT_VAL_ITEM_TYPE_VIDEO = "video";


    public static Intent getIntent(
            Context c,
            String itemId,
            String itemTitle,
            String itemType) {

        Intent i = new Intent(c, HuddleFilteredListActivity.class);
        i.putExtra(INTENT_KEY_ITEM_ID, itemId);
        i.putExtra(INTENT_KEY_ITEM_TITLE, itemTitle);
        i.putExtra(INTENT_KEY_ITEM_TYPE, itemType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemType = getIntent().getExtras().getString(INTENT_KEY_ITEM_TYPE);
        mItemId = getIntent().getExtras().getString(INTENT_KEY_ITEM_ID);
        mItemTitle = getIntent().getExtras().getString(INTENT_KEY_ITEM_TITLE);

        // All three extras must be present, or the screen ends with an exception.
        if ((mItemId == null) || (mItemType == null) || (mItemTitle == null)) {
            throw new RuntimeException("intents extras cannot be null");
        }

        // This hook runs during onCreate, so a subclass override takes effect before
        // super.onCreate returns.
        setContentView(getContentView());

        setupActionBar();
    }

    protected int getContentView() {
        return R.layout.activity_huddle_list;
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public String getItemType() {
        return mItemType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.huddle_list_from_event, menu);

        if (shouldHideCreateHuddleOption()) {
            // Position 0 of the inflated menu is taken to be the create action, so it must stay
            // first in that menu resource.
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.huddle_new) {
            // Opens the create screen with this screen's id, title and type.
            startActivity(
                    HuddleCreateActivity.getIntent(this, getItemId(), mItemTitle, mItemType));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses return true to hide the create action.
     */
    protected boolean shouldHideCreateHuddleOption() {
        return false;
    }
}
