/*
 * Intercepts link clicks inside a WebView and turns them into app navigation instead of page
 * loads. setupWebViewUrlOverrides installs a WebViewClient whose shouldOverrideUrlLoading sorts
 * each URL by prefix: custom external and overlay schemes go to the system browser, event and
 * article links open detail screens, and menu links open a root-navigation section through
 * startActivityForType. Every launch goes through startActivityWithCatch, which drops null input
 * and a missing handler, so a link with no target does nothing. All helpers are static and keep no
 * state.
 */
package com.galvezo.shared.ui.view.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.SettingsActivity;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.util.XLog;

public class SystemCellUtils {

    private static final String PROTOCOL_EXTERNAL = "galvezo-external://";
    private static final String PROTOCOL_EXTERNAL_S = "galvezo-externals://";
    private static final String PROTOCOL_OVERLAY = "galvezo-overlay://";
    private static final String PROTOCOL_OVERLAY_S = "galvezo-overlays://";

    private static final String PROTOCOL_GALVEZO_EVENT = "galvezo://eventid/";

    private static final String GALVEZO_EVENT = "http://app.scorehub.example/event/";
    private static final String GALVEZO_ARTICLE = "http://app.scorehub.example/article/";
    private static final String GALVEZO_VIDEOS = "http://app.scorehub.example/videos/";

    private static final String GALVEZO_BASE = "http://app.scorehub.example/";
    private static final String GALVEZO_MENU = "menu/";
    private static final String MENU_VIDEO = GALVEZO_BASE + GALVEZO_MENU + "video";
    private static final String MENU_ALLSPORTS = GALVEZO_BASE + GALVEZO_MENU + "allsports";
    private static final String MENU_EPG = GALVEZO_BASE + GALVEZO_MENU + "epg";
    private static final String MENU_PREMIUM = GALVEZO_BASE + GALVEZO_MENU + "premium";
    private static final String MENU_FANTASY = GALVEZO_BASE + GALVEZO_MENU + "fantasy";
    private static final String MENU_FEED = GALVEZO_BASE + GALVEZO_MENU + "feed";
    private static final String MENU_HUDDLES = GALVEZO_BASE + GALVEZO_MENU + "huddles";
    private static final String MENU_LEAGUE = GALVEZO_BASE + GALVEZO_MENU + "league";
    private static final String MENU_LIVESCORES = GALVEZO_BASE + GALVEZO_MENU + "livescores";
    private static final String MENU_MYCHECKINS = GALVEZO_BASE + GALVEZO_MENU + "mycheckins";
    private static final String MENU_MYFAVS = GALVEZO_BASE + GALVEZO_MENU + "myfavourites";
    private static final String MENU_RESULTS = GALVEZO_BASE + GALVEZO_MENU + "results";
    private static final String MENU_TRENDING = GALVEZO_BASE + GALVEZO_MENU + "trending";
    private static final String MENU_SETTINGS = GALVEZO_BASE + GALVEZO_MENU + "settings";

    private static final String FORMAT = "%s";

    /**
     * Replaces the WebView's client, so any client set earlier is dropped. The override returns
     * true on every path, which tells the WebView not to load the URL itself; only the handling
     * below decides what happens.
     */
    public static void setupWebViewUrlOverrides(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = view.getContext();
                XLog.d("FLYER", "" + url);
                if (url.startsWith(PROTOCOL_EXTERNAL) || url.startsWith(PROTOCOL_OVERLAY)
                        || url.startsWith(PROTOCOL_EXTERNAL_S) || url.startsWith(PROTOCOL_OVERLAY_S)) {
                    // Map the custom schemes back to http/https and hand the link to the system
                    final String urlToBeOpenedExternal = url.
                            replace(PROTOCOL_EXTERNAL_S, "https://").
                            replace(PROTOCOL_EXTERNAL, "http://").
                            replace(PROTOCOL_OVERLAY_S, "https://").
                            replace(PROTOCOL_OVERLAY, "http://");
                    Uri externalUri = Uri.parse(urlToBeOpenedExternal);
                    String scheme = externalUri.getScheme();
                    // Only http and https are handed to the system; any other scheme is logged and
                    // the click is swallowed.
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        XLog.w("Unknown protocol:" + url);
                        return true;
                    }
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    // CATEGORY_BROWSABLE limits the match to activities that declare they can be
                    // opened from a link, such as browsers.
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setData(externalUri);
                    startActivityWithCatch(context, i);
                    return true;
                } else if (url.startsWith(PROTOCOL_GALVEZO_EVENT)) {
                    startEventDetailActivity(context, url.replace(PROTOCOL_GALVEZO_EVENT, ""));
                    return true;
                } else if (url.startsWith(GALVEZO_BASE + GALVEZO_MENU)) {
                    // Stays null for allsports and premium, for settings (which starts its own
                    // activity) and for unmatched menu names. The link is still consumed.
                    FragmentFactory.FragmentType type = null;
                    // Checks run in order and the first contains match wins; e.g.
                    // .../menu/livescores yields LIVE_SCORES, which is then handed to
                    // startActivityForType.
                    if (url.contains(MENU_VIDEO)) {
                        type = FragmentFactory.FragmentType.ASTRO_VIDEO;
                    } else if (url.contains(MENU_ALLSPORTS)) {
                        // not handled
                    } else if (url.contains(MENU_EPG)) {
                        type = FragmentFactory.FragmentType.ASTRO_PROGRAMME_GUIDE;
                    } else if (url.contains(MENU_PREMIUM)) {
                        // not handled
                    } else if (url.contains(MENU_FANTASY)) {
                        type = FragmentFactory.FragmentType.ASTRO_FANTASY;
                    } else if (url.contains(MENU_FEED)) {
                        type = FragmentFactory.FragmentType.FEED;
                    } else if (url.contains(MENU_HUDDLES)) {
                        type = FragmentFactory.FragmentType.HUDDLES;
                    } else if (url.contains(MENU_LEAGUE)) {
                        type = FragmentFactory.FragmentType.SUPER_RUGBY_LEAGUE;
                    } else if (url.contains(MENU_LIVESCORES)) {
                        type = FragmentFactory.FragmentType.LIVE_SCORES;
                    } else if (url.contains(MENU_MYCHECKINS)) {
                        type = FragmentFactory.FragmentType.MY_CHECK_INS;
                    } else if (url.contains(MENU_RESULTS)) {
                        type = FragmentFactory.FragmentType.RESULTS;
                    } else if (url.contains(MENU_MYFAVS)) {
                        type = FragmentFactory.FragmentType.MY_FAVES;
                    } else if (url.contains(MENU_TRENDING)) {
                        type = FragmentFactory.FragmentType.TRENDING;
                    } else if (url.contains(MENU_SETTINGS)) {
                        startActivityWithCatch(context, new Intent(context, SettingsActivity.class));
                    }

                    if (type != null) {
                        startActivityForType(context, type);
                    }
                    return true;
                } else if (url.startsWith(GALVEZO_ARTICLE)) {
                    // The remainder after the article prefix is the id, e.g. .../article/abc gives
                    // abc. A bare prefix leaves an empty id and opens nothing. The second argument
                    // is passed as an empty string.
                    String articleId = url.replace(GALVEZO_ARTICLE, "");
                    if (!TextUtils.isEmpty(articleId)) {
                        startActivityWithCatch(context, NewsItemHtmlFragmentActivity.getStartIntentWithExtras(context, articleId, ""));
                    }
                    return true;
                } else if (url.startsWith(GALVEZO_EVENT)) {
                    startEventDetailActivity(context, url.replace(GALVEZO_EVENT, ""));
                    return true;
                } else if (url.startsWith(GALVEZO_VIDEOS)) {
                    url.replace(GALVEZO_VIDEOS, "");
                    return true;

                } else {
                    // A URL outside every known prefix is logged, shown as a toast, and still not
                    // loaded.
                    XLog.w("Unknown protocol:" + url);
                    Toast.makeText(context, "Unknown protocol", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * Opens the root navigation activity on the menu item that shows the given fragment type.
     * AppController maps the type to a menu index; a negative index means the type is not in the
     * current menu, and nothing starts. A null context or type also returns quietly.
     */
    public static void startActivityForType(Context context, FragmentFactory.FragmentType type) {
        if (context == null || type == null) {
            return;
        }
        int menuItemIndex = AppController.getInstance().getFragmentMenuIndex(type);
        if (menuItemIndex >= 0) {
            Intent i = new Intent(context, ApplicationRootNavActivity.class);
            i.putExtra("INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX", menuItemIndex);
            startActivityWithCatch(context, i);
        }
    }

    /**
     * Opens the event detail screen for an id given as text, passed through unparsed with a flag
     * of true. A null context or empty id does nothing.
     */
    public static void startEventDetailActivity(Context context, String eventIdStr) {
        if (context == null || TextUtils.isEmpty(eventIdStr)) {
            return;
        }
        Intent i = EventDetailActivity.getStartIntentWithExtras(context, eventIdStr, true);
        startActivityWithCatch(context, i);
    }

    /**
     * Every launch in this class ends here. A null context or intent returns without launching.
     * ActivityNotFoundException, thrown when no activity matches, is swallowed, so the click
     * simply does nothing; other exceptions still propagate.
     */
    public static void startActivityWithCatch(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignored
        }
    }

}
