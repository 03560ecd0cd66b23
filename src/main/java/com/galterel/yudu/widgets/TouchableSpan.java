/*
 * Styles a run of post text and dispatches clicks on it. Each span carries its link kind, the kind
 * of item it sits in, a clickable flag and payload fields (timeline ID, hashtag text, URL) that
 * the click handler reads back. updateDrawState picks a base colour and size from the item kind,
 * then enlarges and recolours clickable mentions, hashtags and links. onClick hands the span
 * itself to a shared View.OnClickListener through the widget's tag.
 */
package com.galterel.yudu.widgets;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;

public class TouchableSpan extends ClickableSpan {

    public enum ItemType {
        newsfeed(1),
        comment(2);

        private final int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Every constant is matched, so toInt gives the same number as getValue and the trailing
         * -1 is not reached.
         */
        public int toInt(){
            switch (this) {
                case newsfeed:
                    return 1;
                case comment:
                    return 2;
            }
            return -1;
        }
    }

    public enum LinkType {
        hashtag(1),
        mention(2),
        link(3),
        normalText(4);

        private final int value;

        LinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Mirrors getValue case by case; -1 is not reached for the four constants.
         */
        public int toInt(){
            switch (this) {
                case hashtag:
                    return 1;
                case mention:
                    return 2;
                case link:
                    return 3;
                case normalText:
                    return 4;
            }
            return -1;
        }
    }

    /**
     * Payload fields are only stored here and read back by whoever handles the click.
     */
    private long mTimelineID;
    private boolean mIsClickable;
    private LinkType mLinkType;
    private ItemType mItemType;
    private String mHashTagString;
    private String mStringURL;

    private View.OnClickListener mOnClickListener;

    @Override
    public void onClick(View widget) {
        // All three conditions must hold; a span with no link type ignores clicks even when marked
        // clickable.
        if (mIsClickable && (mOnClickListener != null) && mLinkType != null) {
            // The span travels in the widget's tag because View.OnClickListener only receives a
            // View; the listener can read getTag and cast it back to TouchableSpan. Any earlier
            // tag on the widget is overwritten.
            widget.setTag(this);
            mOnClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies ClickableSpan's link colour and underline first; the lines below override
        // both.
        super.updateDrawState(ds);

        // A null item type goes to the else branch, which applies the same newsfeed colours and
        // size.
        if (mItemType != null) {
            if (mItemType.equals(ItemType.newsfeed)) {
                // AppContext.get() supplies the resources because updateDrawState receives only
                // the paint.
                ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.newsfeed_item_text));
                // getDimensionPixelSize rounds to whole pixels before the value is widened to
                // float.
                float normalTextSize=AppContext.get().getResources().getDimensionPixelSize(R.dimen.newsfeed_item_text);
                ds.setTextSize(normalTextSize);
                ds.setUnderlineText(false);

                // Clickable spans grow by 10%, e.g. a 40 px base becomes 44 px; mentions and
                // hashtags share the primary colour while links take the link colour, and
                // normalText keeps the base style.
                if (mIsClickable && mLinkType != null) {

                    if (getLinkType().equals(LinkType.mention)) {
                        ds.setTextSize(normalTextSize*1.1f);
                        ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.colorPrimary));
                    } else if (getLinkType().equals(LinkType.hashtag)) {
                        ds.setTextSize(normalTextSize*1.1f);
                        ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.colorPrimary));
                    } else if (getLinkType().equals(LinkType.link)) {
                        ds.setTextSize(normalTextSize*1.1f);
                        ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.newsfeed_item_link_text));
                    }
                }

            } else if (mItemType.equals(ItemType.comment)) {
                ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.comment_item_text));
                float commentTextSize= AppContext.get().getResources().getDimensionPixelSize(R.dimen.comment_item_text);
                ds.setTextSize(commentTextSize);
                ds.setUnderlineText(false);

                // Same rules as the newsfeed branch, scaled from the comment text size.
                if (mIsClickable && mLinkType != null) {

                    if (getLinkType().equals(LinkType.mention)) {
                        ds.setTextSize(commentTextSize*1.1f);
                        ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.colorPrimary));
                    } else if (getLinkType().equals(LinkType.hashtag)) {
                        ds.setTextSize(commentTextSize*1.1f);
                        ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.colorPrimary));
                    } else if (getLinkType().equals(LinkType.link)) {
                        ds.setTextSize(commentTextSize*1.1f);
                        ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.newsfeed_item_link_text));
                    }
                }
            }

        } else {
            ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.newsfeed_item_text));
            float normalTextSize=AppContext.get().getResources().getDimensionPixelSize(R.dimen.newsfeed_item_text);
            ds.setTextSize(normalTextSize);
            ds.setUnderlineText(false);

            if (mIsClickable && mLinkType != null) {

                if (getLinkType().equals(LinkType.mention)) {
                    ds.setTextSize(normalTextSize*1.1f);
                    ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.colorPrimary));
                } else if (getLinkType().equals(LinkType.hashtag)) {
                    ds.setTextSize(normalTextSize*1.1f);
                    ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.colorPrimary));
                } else if (getLinkType().equals(LinkType.link)) {
                   ds.setTextSize(normalTextSize*1.1f);
                    ds.setColor(ContextCompat.getColor(AppContext.get(), R.color.newsfeed_item_link_text));
                }
            }
        }
    }


    public long getTimelineID() {
        return mTimelineID;
    }

    public void setTimelineID(long mTimelineID) {
        this.mTimelineID = mTimelineID;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    public void setClickable(boolean mIsClickable) {
        this.mIsClickable = mIsClickable;
    }

    public LinkType getLinkType() {
        return this.mLinkType;
    }

    public void setLinkType(LinkType mLinkType) {
        this.mLinkType = mLinkType;
    }


    public ItemType getItemType() {
        return this.mItemType;
    }

    public void setItemType(ItemType mItemType) {
        this.mItemType = mItemType;
    }

    public View.OnClickListener getOnClickListener() {
        return this.mOnClickListener;
    }

    public String getHashTagString() {

        return this.mHashTagString;
    }

    public void setHashTagString(final String mHashTagString) {
        this.mHashTagString = mHashTagString;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public String getStringURL() {
        return mStringURL;
    }

    public void setStringURL(String mStringURL) {
        this.mStringURL = mStringURL;
    }


}
