/*
 * Hosts the likes hierarchy fragment behind an action bar with up and done. Up and the inherited
 * back handling just finish with a left-to-right slide. Done first asks the fragment's donePressed
 * to finish its work, then runs the done navigation from LikesFragmentActivityBase. Intents built
 * by getIntent carry the screen class and menu index that this navigation reads.
 */
package com.galvezo.legacy.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.LikesHierarchyFragment;

public class LikesHierarchyFragmentActivity extends LikesFragmentActivityBase {
    /**
     * Unlike the checklist builder, this one always sets the done extras, so
     * doDonePressFinishActivity takes its class branch.
     */
    public static Intent getIntent(Context context, Class activityWhenDone, int indexOfResultingContentMenuItem) {
        Intent intent = new Intent(context, LikesHierarchyFragmentActivity.class);
        intent.putExtra(LikesFragmentActivityBase.INTENT_EXTRA_ACTIVITY_WHEN_DONE, activityWhenDone);
        intent.putExtra(LikesFragmentActivityBase.INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, indexOfResultingContentMenuItem);
        return intent;
    }

    public static final String INTENT_EXTRA_GROUP_ID = "GroupId";
    public static final String INTENT_EXTRA_GROUP_NAME = "GroupName";

    @Override
    protected void getElements()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_likes);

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
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up finishes directly without going through donePressed.
        if (id == android.R.id.home) {
            finish();
            setAnimationsLeftToRight();
            return true;
        } else if(id == R.id.legacy_likes_toggle_done) {
            onDoneClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the done menu is ever inflated here, unlike the checklist screen's add-or-done
        // choice.
        getMenuInflater().inflate(R.menu.legacy_likes_toggle_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void onDoneClicked() {
        // The cast expects a LikesHierarchyFragment under likes_hierarchy_fragment; navigation
        // waits for the callback passed to donePressed.
        LikesHierarchyFragment likesFragment = (LikesHierarchyFragment)getSupportFragmentManager().findFragmentById(R.id.likes_hierarchy_fragment);
        likesFragment.donePressed(new Runnable() {
            @Override
            public void run() {
                doDonePressFinishActivity();
            }
        });
    }
}
