/*
 * Models one row of a search result list: the row kind (a section header or an item for users,
 * pages, groups or hashtags), a title, and the entity the row shows. The class does not tie the
 * four entity references to the kind, so any mix of them can be set.
 */
package com.galterel.yudu.datastructures;

public class SearchObject {
    /**
     * Header and item kinds come in pairs per category, numbered 0 to 7 in declaration order.
     */
    public enum SearchItemType{
        userHeader(0),
        userItem(1),
        pagesHeader(2),
        pageItem(3),
        groupHeader(4),
        groupItem(5),
        hashtagHeader(6),
        hashtagItem(7)
        ;

        private final int value;

        SearchItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives the same number as getValue() for each of the eight constants.
         */
        public int toInt() {
            switch (this) {
                case userHeader:
                    return 0;
                case userItem:
                    return 1;
                case pagesHeader:
                    return 2;
                case pageItem:
                    return 3;
                case groupHeader:
                    return 4;
                case groupItem:
                    return 5;
                case hashtagHeader:
                    return 6;
                case hashtagItem:
                    return 7;


                default:
                    return -1;
            }
        }
    }

    private SearchItemType mItemType;
    private String mTitleText;

    private User mUser;
    private Page mPage;
    private Group mGroup;
    private Hashtag mHashtag;

    /**
     * The title starts as "", so getTitleText() returns non-null unless null is later set.
     */
    public SearchObject() {
        mTitleText = "";
    }

    public SearchItemType getItemType() {
        return mItemType;
    }

    public void setItemType(SearchItemType mItemType) {
        this.mItemType = mItemType;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String mTitleText) {
        this.mTitleText = mTitleText;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public Page getPage() {
        return mPage;
    }

    public void setPage(Page mPage) {
        this.mPage = mPage;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group mGroup) {
        this.mGroup = mGroup;
    }

    public Hashtag getHashtag() {
        return mHashtag;
    }

    public void setHashtag(Hashtag mHashtag) {
        this.mHashtag = mHashtag;
    }
}
