/*
 * Binds a chat-group row from NewsItem.DataSocialChatGroup. It shows the creator name as title, a
 * relative time, a sentence that names the members and the group title, and an icon built for the
 * group. setContents builds the member sentence at once, while setCompoundImage asks
 * HuddleChatIconHelper for an icon file asynchronously and uses the thumb's tag to guard the
 * answer. A tap opens HuddleChatPrivateActivity for the group id.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankLargeThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.util.image.HuddleChatIconHelper;

import java.io.File;

public class SocialChatGroupBinder extends RootBinder<BlankLargeThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data dataItem, final View root, final BlankLargeThumbHolder holder) {
        final NewsItem.DataSocialChatGroup specificData = (NewsItem.DataSocialChatGroup) dataItem;
        holder.icon.setImageResource(R.drawable.news_icon_social_chat_group);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.title.setText(specificData.payload.creator.name);
        // The author line is set to empty, so a reused row does not show earlier text.
        holder.author.setText("");

        setContents(specificData, holder);
        setCompoundImage(specificData, holder);

        // The listener reads the context from the clicked view rather than from mContext.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Open the private huddle chat of this group */
                Intent intent = HuddleChatPrivateActivity.getIntent(view.getContext(), specificData.payload.groupid, false);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public BlankLargeThumbHolder createHolderObject() {
        return new BlankLargeThumbHolder();
    }

    private void setCompoundImage(final NewsItem.DataSocialChatGroup specificData, final BlankLargeThumbHolder holder) {
        // The icon file is prepared asynchronously from the group id and member list, and on
        // failure the placeholder is shown. The thumb is tagged with its item, so a row rebound to
        // another item meanwhile ignores this item's late answer.
        holder.thumb.setTag(specificData);
        HuddleChatIconHelper.getsInstance().asyncGetIconFileName(specificData.payload.groupid,
                new HuddleChatIconHelper.Callback() {
                    @Override
                    public void iconReady(String fileName) {
                        // The identity comparison means only the exact item object last bound to
                        // this thumb may change it.
                        if (holder.thumb.getTag() == specificData)
                            sPicasso.load(new File(fileName)).into(holder.thumb);
                    }

                    @Override
                    public void failureToPrepareIcon() {
                        if (holder.thumb.getTag() == specificData)
                            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
                    }
                }, specificData.payload.members);
    }

    /**
     * Examples: members A, B, C, D, E, F give "A, B, C and 3 others"; four members give "A, B, C
     * and 1 other"; one member gives just "A".
     */
    private void setContents(final NewsItem.DataSocialChatGroup specificData, final BlankLargeThumbHolder holder) {
        int memberCount = specificData.payload.members.length;
        String whoWrapper;

        // Zero members throw a RuntimeException, so the bind fails instead of showing the row.
        if ( memberCount < 1) {
            throw new RuntimeException("no members!");
        }

        // Each later assignment replaces the value only when its count matches, so exactly one
        // case wins; the "?" default never survives, because counts below 1 have already thrown.
        whoWrapper = ((memberCount==1)?specificData.payload.members[0].name : "?");
        whoWrapper = ((memberCount==2)?specificData.payload.members[0].name +
                " and " + specificData.payload.members[1].name : whoWrapper);
        whoWrapper = ((memberCount==3)?specificData.payload.members[0].name +
                ", " + specificData.payload.members[1].name +
                " and " + specificData.payload.members[2].name : whoWrapper);
        whoWrapper = ((memberCount==4)?specificData.payload.members[0].name +
                ", " + specificData.payload.members[1].name +
                ", " + specificData.payload.members[2].name + " and 1 other" : whoWrapper);

        // memberCount - 3 counts the members left unnamed, for example 7 members give "and 4
        // others".
        whoWrapper = ((memberCount>=5)?specificData.payload.members[0].name +
                ", " + specificData.payload.members[1].name +
                ", " + specificData.payload.members[2].name + " and " + (memberCount-3) +
                " others" : whoWrapper);

        // Example result: "You're in a Huddle with A and B about Final".
        holder.mainText.setText(String.format("You're in a Huddle with %s about %s", whoWrapper, specificData.payload.title));
    }
}
