package com.galvezo.legacy.library.adapters.binders;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galvezo.legacy.library.adapters.rootholders.BlankWebViewHolder;
import com.galvezo.legacy.library.model.NewsItem;

/**
 * Binds a NewsItem.DataSystem row by rendering its HTML content in a WebView whose height comes
 * from the data.
 */
public class SystemRowBinder extends RootBinder<BlankWebViewHolder> {


  private float mDensityMult;


  public SystemRowBinder(float densityMult) {
    mDensityMult = densityMult;
  }


  @Override
  protected void setData(NewsItem.Data dataRow, View root, BlankWebViewHolder viewHolder) {
    NewsItem.DataSystem data = (NewsItem.DataSystem) dataRow;

    // data.height is scaled by the density multiplier and floored, so 101 × 1.5 = 151.5 gives 151
    // px.
    int heightAdjusted = (int) Math.floor(data.height * mDensityMult);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightAdjusted);
    viewHolder.webView.setLayoutParams(layoutParams);

    // The content is loaded as UTF-8 HTML with no base URL.
    viewHolder.webView.loadDataWithBaseURL(null, data.content, "text/html", "UTF-8", null);

    // Force a (re-)drawing of the WebView
    forceWebViewRedraw(viewHolder.webView);
  }


  @Override
  public BlankWebViewHolder createHolderObject() {
    return new BlankWebViewHolder();
  }


  /**
   * Force a (re-)drawing of the WebView shortly after it has
   * been filled with data.
   * @param webView Reference to the WebView to be redrawn.
   */
  private static void forceWebViewRedraw(final WebView webView) {

    // Invalidates on the view's own thread 500 ms later, after the content has had time to load.
    webView.postDelayed(new Runnable() {
      @Override
      public void run() {
        webView.invalidate();
      }
    }, 500L);
  }
}
