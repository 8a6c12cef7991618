/*
 * Done navigation shared by the likes screens. It opens the screen class named in the launch
 * intent, or the root navigation screen when no class was given.
 */
package com.galvezo.legacy.library.activities;

import android.content.Intent;

import com.galvezo.shared.activities.ApplicationRootNavActivity;

abstract public class LikesFragmentActivityBase extends LegacyBaseActivity {

    public static final String INTENT_EXTRA_ACTIVITY_WHEN_DONE = "INTENT_EXTRA_ACTIVITY_WHEN_DONE";
    public static final String INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE = "INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE";

    protected void doDonePressFinishActivity() {
        // Both branches add FLAG_ACTIVITY_CLEAR_TOP, which LegacyBaseActivity.onCreate reads to
        // slide the target in left to right; a missing menu index is passed on as -1.
        if(getIntent().hasExtra(INTENT_EXTRA_ACTIVITY_WHEN_DONE)) {
            Class<?> activityClass = (Class<?>)getIntent().getSerializableExtra(INTENT_EXTRA_ACTIVITY_WHEN_DONE);
            Intent intent = new Intent(this, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX", getIntent().getIntExtra(INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, -1));
            startActivity(intent);
        } else {
            // Single-top with clear-top lets an existing root instance take the intent in
            // onNewIntent instead of being recreated.
            Intent intent = new Intent(this, ApplicationRootNavActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ExtraSelectTab", "RECOMENDED");
            startActivity(intent);
        }
    }

}
