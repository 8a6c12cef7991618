/*
 * Base class for the row binders. A subclass makes its holder with createHolderObject, the holder
 * is stored as the row view's tag, and the public setData reads it back and passes it to the
 * subclass's setData. setContext must run before binding, because subclasses load images through
 * sPicasso and use mContext.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Context;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.RootHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

public abstract class RootBinder<T extends RootHolder>  {

    protected Picasso sPicasso;
    protected Context mContext;

    public RootBinder() {
    }

    public void setContext(final Picasso picasso, final Context context) {
        mContext = context;
        sPicasso = picasso;
    }

    /**
     * final, so every bind goes through the tag lookup before reaching the subclass.
     */
    public final void setData(final NewsItem.Data dataItem, final View root) {
        T holder = getHolderFromTag(root);
        setData(dataItem, root, holder);
    }

    protected abstract void setData(NewsItem.Data dataItem, View root, T holder);

    public abstract T createHolderObject();

    /**
     * An untagged row throws instead of binding; the cast to T is unchecked, so a holder of the
     * wrong class is not caught here.
     */
    private T getHolderFromTag(View root) {
        if (root.getTag() == null) {
            XLog.e("holder shoudve been created by now");
            throw (new RuntimeException("holder shoudve been created and tagged by now by now (see inflateAndtag())"));
        }
        return (T) root.getTag();
    }
}
