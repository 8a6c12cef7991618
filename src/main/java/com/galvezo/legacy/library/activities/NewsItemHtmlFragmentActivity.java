/*
 * Hosts an HTML article fragment, started through getStartIntentWithExtras with an article id and
 * title. Up and back both close the fragment in detailsFragment, when one is attached, and finish
 * with a left-to-right slide.
 */
package com.galvezo.legacy.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.HtmlArticleFragment;

public class NewsItemHtmlFragmentActivity extends LegacyBaseActivity {

    public static final String EXTRA_ITEM_DETAIL_ARTICLE_ID = "ArticleId";
    public static final String EXTRA_ITEM_DETAIL_ARTICLE_TITLE = "ArticleTitle";

    protected void getElements()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);

        // Unlike the likes screens, getElements is not called after the layout is set.
        setupActionBar();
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
        if (id == android.R.id.home) {
            // A missing fragment is tolerated; close runs only when one is attached.
            HtmlArticleFragment fragment = (HtmlArticleFragment)getSupportFragmentManager().findFragmentById(R.id.detailsFragment);
            if(fragment != null) {
                fragment.close();
            }
            finish();
            setAnimationsLeftToRight();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The id and title go under the public constants above, so whatever reads this intent must use
     * those same keys.
     */
    public static final Intent getStartIntentWithExtras(Context context, String articleId, String articleTitle) {
        Intent intent = new Intent(context, NewsItemHtmlFragmentActivity.class);
        intent.putExtra(EXTRA_ITEM_DETAIL_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_ITEM_DETAIL_ARTICLE_TITLE, articleTitle);
        return intent;
    }

    @Override
    public void onBackPressed()
    {
        // The inherited back handling already calls finish and sets the slide, so the fragment is
        // closed while the activity is already finishing.
        super.onBackPressed();
        HtmlArticleFragment fragment = (HtmlArticleFragment)getSupportFragmentManager().findFragmentById(R.id.detailsFragment);
        if(fragment != null) {
            fragment.close();
        }
        finish();
        setAnimationsLeftToRight();
    }
}
