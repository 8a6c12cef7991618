/*
 * Hosts the likes checklist fragment and sends back, up and done through the fragment's
 * triggerSave, leaving only when its callback runs. The menu depends on the launch intent. A
 * launch of type all with no group id gets an add-likes action, which opens another checklist for
 * the app's group or the hierarchy screen. Any other launch gets a done action, which uses the
 * navigation inherited from LikesFragmentActivityBase and can be steered by
 * decorateIntentWithDoneActions.
 */
package com.galvezo.legacy.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.LikesCheckListFragment;
import com.galvezo.legacy.library.util.AppController;

public class LikesCheckListFragmentActivity extends LikesFragmentActivityBase {

    /**
     * Always sets type all; passing a null group id is what makes onCreateOptionsMenu show the add
     * action instead of done.
     */
    public static Intent getIntent(Context context, @Nullable String currentGroupId, @Nullable String currentGroupName) {
        Intent intent = new Intent(context, LikesCheckListFragmentActivity.class);
        intent.putExtra(INTENT_EXTRA_LIKES_TYPE, LIKES_TYPE_ALL);
        intent.putExtra(EXTRA_GROUP_ID, currentGroupId);
        intent.putExtra(EXTRA_GROUP_NAME, currentGroupName);
        return intent;
    }

    /**
     * Stores the screen class and menu index that doDonePressFinishActivity reads when done is
     * pressed; without them done goes to ApplicationRootNavActivity.
     */
    public static void decorateIntentWithDoneActions(Intent intent, Class activityWhenDone, int indexOfResultingContentMenuItem) {
        intent.putExtra(LikesFragmentActivityBase.INTENT_EXTRA_ACTIVITY_WHEN_DONE, activityWhenDone);
        intent.putExtra(LikesFragmentActivityBase.INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, indexOfResultingContentMenuItem);
    }


    public static final String INTENT_EXTRA_LIKES_TYPE = "LikesType";
    public static final String EXTRA_GROUP_ID = "GroupID";
    public static final String EXTRA_GROUP_NAME = "GroupName";

    public static final int LIKES_TYPE_USER = 1;
    public static final int LIKES_TYPE_ALL = 2;

    protected void getElements()
    {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);

        setupActionBar();
        getElements();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // The cast expects a LikesCheckListFragment under likes_fragment. The default back
        // handling runs only inside the save callback, so the screen stays open until the save
        // reports back.
        LikesCheckListFragment likesFragment = (LikesCheckListFragment)getSupportFragmentManager().findFragmentById(R.id.likes_fragment);
        likesFragment.triggerSave(new Runnable() {
            @Override
            public void run() {
                LikesCheckListFragmentActivity.super.onBackPressed();
            }
        });
    }

    private void onHomePressed() {
        LikesCheckListFragment likesFragment = (LikesCheckListFragment)getSupportFragmentManager().findFragmentById(R.id.likes_fragment);
        likesFragment.triggerSave(new Runnable() {
            @Override
            public void run() {
                finish();
                setAnimationsLeftToRight();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onHomePressed();
            return true;
        } else if(id == R.id.legacy_likes_toggle_add_likes) {
            // Without a sports hierarchy, add reopens this screen with the app's group id, which,
            // when non-null, makes the new instance show done rather than add.
            if(!AppController.getInstance().hasSportsTypeHierarchy())
                startActivity(getIntent(this, AppController.getInstance().getGroupId(), null));
            else
                startActivity(new Intent(this, LikesHierarchyFragmentActivity.class));
            return true;
        } else if(id == R.id.legacy_likes_toggle_done) {
            onDoneClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A missing type reads as 0, which matches neither constant, so such a launch gets the
        // done menu.
        final int type = getIntent().getIntExtra(INTENT_EXTRA_LIKES_TYPE, 0);
        final String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);


        // For example, getIntent(context, null, null) gives type 2 and no group id, so add is
        // shown; any non-null group id shows done.
        if(groupId == null && type == LIKES_TYPE_ALL) {
            getMenuInflater().inflate(R.menu.legacy_likes_toggle_add, menu);
            return super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.menu.legacy_likes_toggle_done, menu);
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Done saves first, then hands off to the inherited done navigation.
     */
    private void onDoneClicked() {
        LikesCheckListFragment likesFragment = (LikesCheckListFragment)getSupportFragmentManager().findFragmentById(R.id.likes_fragment);
        likesFragment.triggerSave(new Runnable() {
            @Override
            public void run() {
                doDonePressFinishActivity();
            }
        });
    }
}
