/*
 * Builds and binds the header card that sits as an item in a RecyclerView and shows a profile that
 * is a user, a group or a page. ProfileHeaderItemLayout inflates the card, and initViews wraps it
 * in a UserHeaderHolder that looks up its child views once. Binding goes through
 * populateForProfile. It first returns every view to a blank state, then dispatches on the profile
 * type to one of three populate methods. Each populate method fills in the cover, avatar, name and
 * bio, then chooses which of four button slots to show, with what label, icon, color and click
 * handler. Every tap is forwarded to a single UserHeaderListener supplied by the caller, so the
 * holder's only decision is which callback a tap reaches.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

/**
 * A card that serves as the header row; its constructor does all of its setup, so the caller only
 * needs to create it and call initViews.
 */
public class ProfileHeaderItemLayout extends CardView {

    public ProfileHeaderItemLayout(Context context) {
        super(context);
        // Passing this as the root attaches the layout's views as children of this card, which is
        // what lets the holder's findViewById calls on the card find them.
        inflate(context, R.layout.profile_header_layout, this);
        // RecyclerView.LayoutParams are used because the card is placed directly in a
        // RecyclerView, which expects its own params type on its children; the card spans the
        // list's width and is only as tall as its content.
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Each call builds a new holder around this same card, with its own view lookups and listener,
     * so the caller keeps the returned holder and binds through it.
     */
    public UserHeaderHolder initViews(UserHeaderHolder.UserHeaderListener mListener) {
        UserHeaderHolder profileHeaderHolder = new UserHeaderHolder(this, mListener);
        return profileHeaderHolder;
    }

    /**
     * Keeps the header's child views and one click handler per possible action, and rebinds them
     * for whichever profile type it is given.
     */
    public static class UserHeaderHolder extends BaseViewHolder {
        private QImageView mCoverPhotoImage;
        private ImageView mAvatarEdit, mCoverPhotoEdit;
        private ImageView mMoreListImage;
        private QImageView mAvatarImage;
        /**
         * Visibility and click handlers go on these four slot layouts, while label, color and icon
         * go on the matching mFirstButton to mFourthButton text views.
         */
        private FrameLayout mFirstButtonLayout;
        private FrameLayout mSecondButtonLayout;
        private FrameLayout mThirdButtonLayout;
        private FrameLayout mFourthButtonLayout;
        private CustomTextView mNameText, mBioText;
        private CustomTextView mFirstButton, mSecondButton, mThirdButton, mFourthButton;
        /**
         * Shows a number beside slot one only when that slot displays friends; in every other
         * state it stays hidden from the reset in populateForProfile.
         */
        private CustomTextView mFirstBtnCountText;
        /**
         * The card passed to the constructor; the populate methods read their Context and
         * Resources from it.
         */
        private View mView;
        /**
         * May be null; every handler below checks it at click time, so a holder without a listener
         * still draws all its buttons and taps simply do nothing.
         */
        private UserHeaderListener mListener;
        /**
         * Attached only to the more-list image, which populateForPage reveals for business pages;
         * passes the tapped image on to the listener.
         */
        private View.OnClickListener moreListListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onPageMoreListClick(view);
                }
            }
        };
        /**
         * Attached only when editing is allowed; the same edit callback serves users, groups and
         * pages.
         */
        private View.OnClickListener mAvatarEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarEdit();
                }
            }
        };

        /**
         * Like the avatar edit handler, attached only when editing is allowed and shared by all
         * three profile types.
         */
        private View.OnClickListener mCoverPhotoEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCoverPhotoEdit();
                }
            }
        };

        /**
         * The casts must match the view types in profile_header_layout; a mismatch throws
         * ClassCastException here. The listener fields declared further down already exist when
         * this body runs, because Java runs field initializers before the rest of the constructor.
         */
        UserHeaderHolder(View itemView, UserHeaderListener mListener) {
            super(itemView);
            this.mView = itemView;
            mCoverPhotoImage = (QImageView) itemView.findViewById(R.id.id_profile_coverphoto_imageview);
            mAvatarImage = (QImageView) itemView.findViewById(R.id.id_profile_avatar_image);
            mFirstButtonLayout = (FrameLayout) itemView.findViewById(R.id.id_first_btn_layout);
            mSecondButtonLayout = (FrameLayout) itemView.findViewById(R.id.id_second_btn_layout);
            mThirdButtonLayout = (FrameLayout) itemView.findViewById(R.id.id_third_btn_layout);
            mFourthButtonLayout = (FrameLayout) itemView.findViewById(R.id.id_fourth_btn_layout);
            mFirstBtnCountText = (CustomTextView) itemView.findViewById(R.id.id_profile_first_count_text);
            mFirstButton = (CustomTextView) itemView.findViewById(R.id.id_profile_first_button);
            mSecondButton = (CustomTextView) itemView.findViewById(R.id.id_profile_second_button);
            mThirdButton = (CustomTextView) itemView.findViewById(R.id.id_profile_third_button);
            mFourthButton = (CustomTextView) itemView.findViewById(R.id.id_profile_fourth_button);
            mNameText = (CustomTextView) itemView.findViewById(R.id.id_profile_name_textview);
            mBioText = (CustomTextView) itemView.findViewById(R.id.id_profile_bio_textview);
            mAvatarEdit = (ImageView) itemView.findViewById(R.id.id_profile_avatar_image_edit);
            mCoverPhotoEdit = (ImageView) itemView.findViewById(R.id.id_profile_cover_image_edit);
            mMoreListImage = (ImageView) itemView.findViewById(R.id.id_more_items_image);
            this.mListener = mListener;
        }

        /**
         * Entry point for binding. A RecyclerView reuses holders, so every view is first returned
         * to a blank state: images cleared, texts emptied, edit icons made invisible, and all four
         * slots, the count and the more-list image hidden. The branches below then reveal only
         * what the current profile needs, so any view left out of this reset could carry over from
         * an earlier binding.
         */
        @Override
        public void populateForProfile(Profile mProfileDetails) {
            super.populateForProfile(mProfileDetails);
            mCoverPhotoImage.clearImage();
            mAvatarImage.clearImage();
            mNameText.setText("");
            // Only the group branch puts a drawable on the name, its type icon. Clearing it here
            // keeps that icon from showing on a user or page later bound into the same holder.
            mNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mBioText.setText("");
            // INVISIBLE keeps the edit icons' space in the layout, so showing them does not shift
            // the images; the slots use GONE, so hidden buttons take no room.
            mAvatarEdit.setVisibility(View.INVISIBLE);
            mCoverPhotoEdit.setVisibility(View.INVISIBLE);
            mFirstButtonLayout.setVisibility(View.GONE);
            mSecondButtonLayout.setVisibility(View.GONE);
            mThirdButtonLayout.setVisibility(View.GONE);
            mFourthButtonLayout.setVisibility(View.GONE);
            mFirstBtnCountText.setVisibility(View.GONE);
            mMoreListImage.setVisibility(View.GONE);

            // Dispatch needs both the type and the matching object. Example: a profile of type
            // group whose getGroup() returns null matches no branch and leaves the blank card from
            // the reset above; the same happens for an unknown type.
            if (mProfileDetails != null && mProfileDetails.getProfileType() != null) {
                if (mProfileDetails.getProfileType().equals(Profile.ProfileType.user) && mProfileDetails.getUser() != null) {
                    populateForUser(mProfileDetails.getUser(), mProfileDetails.isEditable());
                } else if (mProfileDetails.getProfileType().equals(Profile.ProfileType.group) && mProfileDetails.getGroup() != null) {
                    populateForGroup(mProfileDetails.getGroup(), mProfileDetails.isEditable(), mProfileDetails.isReported());
                } else if (mProfileDetails.getProfileType().equals(Profile.ProfileType.page) && mProfileDetails.getPage() != null) {
                    populateForPage(mProfileDetails.getPage(), mProfileDetails.isEditable(), mProfileDetails.isReported());
                }
            }
        }

        /**
         * On the viewer's own profile (isMyProfile), slot one shows friends with a count and slot
         * three shows account info, with no follow slot. On another user's profile, slot one shows
         * a friendship action and slot two a follow action when canFollowUser allows it. Slot four
         * appears whenever the user has more details. Every user slot puts its icon above the
         * label, while groups and pages put it at the right.
         */
        private void populateForUser(User mUserDetails, boolean isEditable) {
            super.populateForUser(mUserDetails);
            // With a null user or a null context nothing is filled in, and the card keeps the
            // blank state from populateForProfile.
            if (mUserDetails != null && mView.getContext() != null) {
                Context mContext = mView.getContext();
                Resources mResources = mContext.getResources();
                mCoverPhotoImage.showImage(mUserDetails.getCoverURL());
                mAvatarImage.showImage(mUserDetails.getAvatarURL());

                mAvatarImage.setOnClickListener(mAvatarListener);
                mCoverPhotoImage.setOnClickListener(mCoverListener);

                mNameText.setText(mUserDetails.getCompositeName());
                mBioText.setText(mUserDetails.getAbout());

                // Edit icons need both flags, so an editable profile that is not the viewer's own
                // still keeps them hidden.
                if (isEditable && mUserDetails.isMyProfile()) {
                    mAvatarEdit.setVisibility(View.VISIBLE);
                    mCoverPhotoEdit.setVisibility(View.VISIBLE);
                    mAvatarEdit.setOnClickListener(mAvatarEditListener);
                    mCoverPhotoEdit.setOnClickListener(mCoverPhotoEditListener);
                }

                // populateForProfile does not clear the slot handlers, so they are cleared here
                // first; a slot then shown without a handler, such as a sent friend request,
                // ignores taps instead of firing a callback left over from the previous binding.
                mFirstButtonLayout.setOnClickListener(null);
                mSecondButtonLayout.setOnClickListener(null);
                mThirdButtonLayout.setOnClickListener(null);
                mFourthButtonLayout.setOnClickListener(null);

                Drawable mDrawable;

                // Slot one is always visible for a user; only its label, icon and handler vary.
                mFirstButtonLayout.setVisibility(View.VISIBLE);
                if (mUserDetails.isMyProfile()) {
                    // Friends option is for my profile, show friends count, and friends list
                    mFirstButton.setText(mResources.getString(R.string.profile_friends));
                    mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_friends_list);
                    mFirstButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);
                    mFirstButtonLayout.setOnClickListener(mViewFriendsListener);
                    mFirstBtnCountText.setVisibility(View.VISIBLE);
                    // The count defaults to zero, and the loop stops at the first friends_count
                    // entry. Example: details holding a friends_count entry with count 12 show
                    // "12"; details without such an entry show "0".
                    int mFriendsCount = 0;
                    for (Profile.ProfileMore mMore : mUserDetails.getMoreDetails()) {
                        if (mMore.getMoreName().equalsName(Profile.MoreName.friends_count.toString())) {
                            mFriendsCount = mMore.getCount();
                            break;
                        }
                    }
                    mFirstBtnCountText.setText(String.valueOf(mFriendsCount));
                    // My profile should have account info, additional information form
                    mThirdButtonLayout.setVisibility(View.VISIBLE);
                    mThirdButton.setText(mResources.getString(R.string.profile_account_info));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_info);
                    mThirdButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);
                    mThirdButtonLayout.setOnClickListener(mAccountInfoListener);
                } else {
                    // Friendship status picks the label, icon and handler for slot one. A sent
                    // request gets no handler, so the slot is shown but does not respond to taps.
                    // A status matching none of the four branches gets no icon and no handler.
                    if (mUserDetails.getFriendshipStatus().equals(User.FriendshipStatus.friend)) {
                        // Show friends list and follow buttons
                        mFirstBtnCountText.setVisibility(View.VISIBLE);
                        int mFriendsCount = 0;
                        for (Profile.ProfileMore mMore : mUserDetails.getMoreDetails()) {
                            if (mMore.getMoreName().equalsName(Profile.MoreName.friends_count.toString())) {
                                mFriendsCount = mMore.getCount();
                                break;
                            }
                        }
                        mFirstBtnCountText.setText(String.valueOf(mFriendsCount));
                        mFirstButton.setText(mResources.getString(R.string.profile_friends));
                        mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_friends_friends);
                        mFirstButtonLayout.setOnClickListener(mViewFriendsListener);
                    } else if (mUserDetails.getFriendshipStatus().equals(User.FriendshipStatus.requestSent)) {
                        // Show request sent option, so no onclick drawable will be there.
                        mFirstButton.setText(mResources.getString(R.string.profile_friend_request_sent));
                        mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_friends_sent);
                    } else if (mUserDetails.getFriendshipStatus().equals(User.FriendshipStatus.requestReceived)) {
                        // Respond to friends request option is present
                        mFirstButton.setText(mResources.getString(R.string.profile_friend_respond));
                        mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                        mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_friends_respond);
                        mFirstButtonLayout.setOnClickListener(mRespondFriendListener);
                    } else if (mUserDetails.getFriendshipStatus().equals(User.FriendshipStatus.noRequest)) {
                        // Add friend option is present
                        mFirstButton.setText(mResources.getString(R.string.profile_add_friend));
                        mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                        mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_friends_add);
                        mFirstButtonLayout.setOnClickListener(mAddFriendListener);
                    } else {
                        mDrawable = null;
                    }
                    // A single call applies whichever icon the branch above chose, so each branch
                    // only has to set mDrawable.
                    mFirstButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);

                    // The follow slot exists only for other users. Both states share
                    // mFollowButtonListener, and onFollowClicked carries no hint of whether the
                    // profile is already followed.
                    if (mUserDetails.canFollowUser()) {
                        // User can be followed.
                        mSecondButtonLayout.setVisibility(View.VISIBLE);
                        if (mUserDetails.getFollowStatus()) {
                            // Profile is already being followed
                            mSecondButton.setText(mResources.getString(R.string.profile_following));
                            mSecondButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                            mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_following);
                        } else {
                            // Profile is not being followed
                            mSecondButton.setText(mResources.getString(R.string.profile_follow));
                            mSecondButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                            mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_follow);
                        }
                        mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);
                        mSecondButtonLayout.setOnClickListener(mFollowButtonListener);

                    }
                }

                // Slot four depends only on the details list being non-null and non-empty, for the
                // viewer's own profile and for other users alike.
                if (mUserDetails.getMoreDetails() != null && !mUserDetails.getMoreDetails().isEmpty()) {
                    mFourthButtonLayout.setVisibility(View.VISIBLE);
                    mFourthButton.setText(mView.getContext().getResources().getString(R.string.profile_more));
                    mFourthButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                    mDrawable = ContextCompat.getDrawable(mView.getContext(), R.drawable.profile_more);
                    mFourthButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);
                    mFourthButtonLayout.setOnClickListener(mMoreClickListener);
                }
            }
        }

        /**
         * Used for slot one on the viewer's own profile and for an existing friend; passes the
         * tapped slot layout.
         */
        private View.OnClickListener mViewFriendsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onViewFriendsClicked(v);
                }
            }
        };

        /**
         * Attached only when the friendship status is noRequest.
         */
        private View.OnClickListener mAddFriendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddFriendsClicked();
                }
            }
        };

        /**
         * Attached only when the status is requestReceived; passes the tapped slot layout.
         */
        private View.OnClickListener mRespondFriendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRespondFriendClicked(v);
                }
            }
        };

        /**
         * Fires for both the follow and the following state of the user follow slot.
         */
        private View.OnClickListener mFollowButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFollowClicked();
                }
            }
        };

        /**
         * Attached only to slot three on the viewer's own profile.
         */
        private View.OnClickListener mAccountInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAccountInfoClicked();
                }
            }
        };

        /**
         * Fires from page slot one whether or not the page is already liked.
         */
        private View.OnClickListener mPageLikeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPageLikeClicked();
                }
            }
        };

        /**
         * Shared by group non-members and by members who are not admins, so onGroupJoinClicked
         * alone does not tell the two situations apart.
         */
        private View.OnClickListener mGroupJoinListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGroupJoinClicked();
                }
            }
        };

        /**
         * Attached only when the group join status is invited.
         */
        private View.OnClickListener mGroupAcceptInviteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGroupAcceptInviteClicked();
                }
            }
        };

        /**
         * Attached only to page slot two when the viewer is a page admin.
         */
        private View.OnClickListener mPageAddListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPageAddClicked();
                }
            }
        };

        /**
         * Attached to page slot two for non-admins, and only while the page has not been reported.
         */
        private View.OnClickListener mPageReportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPageReportClicked();
                }
            }
        };

        /**
         * Attached only to group slot two for group admins.
         */
        private View.OnClickListener mGroupInviteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGroupInviteClicked();
                }
            }
        };

        /**
         * Attached to group slot three for non-admins, and only while the group has not been
         * reported.
         */
        private View.OnClickListener mGroupReportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGroupReportClicked();
                }
            }
        };

        /**
         * Shared by slot four of all three profile types; passes the tapped slot layout.
         */
        private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMoreClicked(v);
                }
            }
        };

        /**
         * Attached to the avatar for every profile type regardless of editing rights; unrelated to
         * mAvatarEditListener, which only the edit icon uses.
         */
        private View.OnClickListener mAvatarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAvatarClicked();
                }
            }
        };

        /**
         * Attached to the cover image for every profile type, apart from the cover edit icon's
         * handler.
         */
        private View.OnClickListener mCoverListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCoverPhotoClick();
                }
            }
        };

        /**
         * Slot one reflects the join status, slot two is an invite action for admins, slot three
         * is a report action for everyone else, and slot four appears when more details exist.
         * Unlike populateForUser, editing depends on isEditable alone. Every group slot puts its
         * icon at the right of the label.
         */
        void populateForGroup(Group mGroup, boolean isEditable, boolean isReported) {
            super.populateForGroup(mGroup);
            if (mGroup != null && mView.getContext() != null) {
                Context mContext = mView.getContext();
                Resources mResources = mContext.getResources();
                mCoverPhotoImage.showImage(mGroup.getCoverURL());
                mAvatarImage.showImage(mGroup.getAvatarURL());

                mAvatarImage.setOnClickListener(mAvatarListener);
                mCoverPhotoImage.setOnClickListener(mCoverListener);

                mNameText.setText(mGroup.getName());
                Drawable mTypeDrawable;
                // Secret and closed groups get their own icons; any other group type gets the open
                // icon.
                if (mGroup.getGroupType().equals(Group.GroupType.secret))
                    mTypeDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_secret);
                else if (mGroup.getGroupType().equals(Group.GroupType.closed))
                    mTypeDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_closed);
                else
                    mTypeDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_open);
                // The type icon is attached to the right of the name. The reset in
                // populateForProfile clears this drawable along with the name text.
                mNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, mTypeDrawable, null);
                mBioText.setText(mGroup.getAbout());

                // Set buttons based on user or not. Logged in user should be able to change cover and profile photo
                if (isEditable) {
                    mAvatarEdit.setVisibility(View.VISIBLE);
                    mCoverPhotoEdit.setVisibility(View.VISIBLE);
                    mAvatarEdit.setOnClickListener(mAvatarEditListener);
                    mCoverPhotoEdit.setOnClickListener(mCoverPhotoEditListener);
                }

                // The slot handlers are cleared before the branches below so that inert states
                // really ignore taps after the holder is reused.
                mFirstButtonLayout.setOnClickListener(null);
                mSecondButtonLayout.setOnClickListener(null);
                mThirdButtonLayout.setOnClickListener(null);
                mFourthButtonLayout.setOnClickListener(null);


                Drawable mDrawable;

                mFirstButtonLayout.setVisibility(View.VISIBLE);
                // Join status picks the label, icon and handler. A member who is an admin gets no
                // handler, so the joined slot ignores taps for admins. Non-admin members and
                // non-members share mGroupJoinListener. Invited gets the accept handler, and
                // requested gets none. Example: a member with role admin sees the joined label and
                // icon with no tap action.
                if (mGroup.getGroupJoinStatus().equals(Group.GroupJoinStatus.member)) {
                    mFirstButton.setText(mResources.getString(R.string.profile_group_joined));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_joined);
                    if (!mGroup.getMemberRole().equals(Profile.MemberRole.admin)) {
                        mFirstButtonLayout.setOnClickListener(mGroupJoinListener);
                    }
                } else if (mGroup.getGroupJoinStatus().equals(Group.GroupJoinStatus.invited)) {
                    mFirstButton.setText(mResources.getString(R.string.profile_group_approve));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_joined);
                    mFirstButtonLayout.setOnClickListener(mGroupAcceptInviteListener);
                } else if (mGroup.getGroupJoinStatus().equals(Group.GroupJoinStatus.requested)) {
                    mFirstButton.setText(mResources.getString(R.string.profile_group_req_sent));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_join);
                } else {
                    // Not member of group, show join group option
                    mFirstButton.setText(mResources.getString(R.string.profile_group_join));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_join);
                    mFirstButtonLayout.setOnClickListener(mGroupJoinListener);
                }
                // Every join state uses the primary color, so the color is set once after the
                // branch.
                mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                mFirstButton.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);

                // The admin role splits slots two and three. Admins get invite and no report slot;
                // everyone else gets report and no invite slot, so a group shows exactly one of
                // the two.
                if (mGroup.getMemberRole().equals(Profile.MemberRole.admin)) {
                    mSecondButtonLayout.setVisibility(View.VISIBLE);
                    mSecondButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    mSecondButton.setText(mView.getContext().getResources().getString(R.string.invite));
                    mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mView.getContext(), R.drawable.profile_group_join), null);
                    mSecondButtonLayout.setOnClickListener(mGroupInviteListener);
                }


                if (!mGroup.getMemberRole().equals(Profile.MemberRole.admin)) {
                    mThirdButtonLayout.setVisibility(View.VISIBLE);
                    mThirdButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                    // Once the group is reported, the label changes and no handler is attached, so
                    // the slot is shown but ignores taps.
                    if (isReported) {
                        mThirdButton.setText(mView.getContext().getResources().getString(R.string.profile_reported));
                        // Already reported, so no on click listener is there
                    } else {
                        mThirdButton.setText(mView.getContext().getResources().getString(R.string.profile_report));
                        mThirdButtonLayout.setOnClickListener(mGroupReportListener);
                    }
                    // Both the reported and the unreported state use the same report icon.
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_report);
                    mThirdButton.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
                }

                // Slot four uses the group-style more icon at the right; populateForPage repeats
                // this block exactly.
                if (mGroup.getMoreDetails() != null && !mGroup.getMoreDetails().isEmpty()) {
                    mFourthButtonLayout.setVisibility(View.VISIBLE);
                    mFourthButton.setText(mView.getContext().getResources().getString(R.string.profile_more));
                    mFourthButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                    mDrawable = ContextCompat.getDrawable(mView.getContext(), R.drawable.profile_group_more);
                    mFourthButton.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
                    mFourthButtonLayout.setOnClickListener(mMoreClickListener);
                }
            }
        }

        /**
         * Slot one is a follow or like toggle that always responds to taps. Slot two is an add
         * action for admins or a report action for everyone else. Slot three is never shown for
         * pages. Slot four appears when more details exist. As with groups, editing depends on
         * isEditable alone and icons sit at the right.
         */
        void populateForPage(Page mPage, boolean isEditable, boolean isReported) {
            super.populateForPage(mPage);
            if (mPage != null && mView.getContext() != null) {
                Context mContext = mView.getContext();
                Resources mResources = mContext.getResources();
                mCoverPhotoImage.showImage(mPage.getCoverURL());
                mAvatarImage.showImage(mPage.getAvatarURL());

                mAvatarImage.setOnClickListener(mAvatarListener);
                mCoverPhotoImage.setOnClickListener(mCoverListener);

                // The more-list image appears only for business pages with a non-empty list; for
                // any other page it stays GONE from the reset.
                if (mPage.getPageType().equals(Page.PageType.business) && mPage.getBusinessPageMoreList() != null && !mPage.getBusinessPageMoreList().isEmpty()) {
                    mMoreListImage.setVisibility(View.VISIBLE);
                    mMoreListImage.setOnClickListener(moreListListener);
                }

                mNameText.setText(mPage.getName());
                mBioText.setText(mPage.getAbout());

                // Set buttons based on user or not. Logged in user should be able to change cover and profile photo
                if (isEditable) {
                    mAvatarEdit.setVisibility(View.VISIBLE);
                    mCoverPhotoEdit.setVisibility(View.VISIBLE);
                    mAvatarEdit.setOnClickListener(mAvatarEditListener);
                    mCoverPhotoEdit.setOnClickListener(mCoverPhotoEditListener);
                }

                mFirstButtonLayout.setOnClickListener(null);
                mSecondButtonLayout.setOnClickListener(null);
                mThirdButtonLayout.setOnClickListener(null);
                mFourthButtonLayout.setOnClickListener(null);

                Drawable mDrawable;

                mFirstButtonLayout.setVisibility(View.VISIBLE);
                // Liked pages reuse the following label and icon of the user follow slot, and both
                // states attach mPageLikeListener below.
                if (mPage.isLikeStatus()) {
                    mFirstButton.setText(mResources.getString(R.string.profile_following));
                    mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_following);
                } else {
                    mFirstButton.setText(mResources.getString(R.string.profile_follow));
                    mFirstButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_follow);
                }
                mFirstButton.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
                mFirstButtonLayout.setOnClickListener(mPageLikeListener);

                // Slot two is always visible for a page; the admin check only picks its content.
                mSecondButtonLayout.setVisibility(View.VISIBLE);
                if (mPage.getMemberRole().equals(Profile.MemberRole.admin)) {
                    mSecondButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    mSecondButton.setText(mView.getContext().getResources().getString(R.string.add));
                    mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mView.getContext(), R.drawable.profile_group_join), null);
                    mSecondButtonLayout.setOnClickListener(mPageAddListener);
                } else {
                    mSecondButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                    // A page that is already reported shows the reported label with no handler, so
                    // the slot ignores taps.
                    if (isReported) {
                        mSecondButton.setText(mView.getContext().getResources().getString(R.string.profile_reported));
                        // Already reported, so no on click listener is there
                    } else {
                        mSecondButton.setText(mView.getContext().getResources().getString(R.string.profile_report));
                        mSecondButtonLayout.setOnClickListener(mPageReportListener);
                    }
                    mDrawable = ContextCompat.getDrawable(mContext, R.drawable.profile_group_report);
                    mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
                }

                if (mPage.getMoreDetails() != null && !mPage.getMoreDetails().isEmpty()) {
                    mFourthButtonLayout.setVisibility(View.VISIBLE);
                    mFourthButton.setText(mView.getContext().getResources().getString(R.string.profile_more));
                    mFourthButton.setTextColor(ContextCompat.getColor(mContext, R.color.profile_friends_button_textcolor));
                    mDrawable = ContextCompat.getDrawable(mView.getContext(), R.drawable.profile_group_more);
                    mFourthButton.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
                    mFourthButtonLayout.setOnClickListener(mMoreClickListener);
                }
            }
        }

        /**
         * Callbacks for every tap the header can forward. All of its methods are abstract, so an
         * implementer must supply all eighteen, even for profile types it never shows. The View
         * arguments are the tapped views: slot one's layout for the friends and respond callbacks,
         * slot four's layout for onMoreClicked, and the more-list image for onPageMoreListClick.
         */
        public static abstract class UserHeaderListener {
            public abstract void onViewFriendsClicked(View v);

            public abstract void onAddFriendsClicked();

            public abstract void onRespondFriendClicked(View v);

            public abstract void onFollowClicked();

            /**
             * Reached only from slot three on the viewer's own user profile.
             */
            public abstract void onAccountInfoClicked();

            /**
             * Fires for both the liked and the not-liked state; the current state is not passed.
             */
            public abstract void onPageLikeClicked();

            /**
             * Fires for non-members and for non-admin members alike.
             */
            public abstract void onGroupJoinClicked();

            public abstract void onGroupAcceptInviteClicked();

            public abstract void onPageAddClicked();

            public abstract void onPageReportClicked();

            public abstract void onGroupInviteClicked();

            public abstract void onGroupReportClicked();

            /**
             * Fires from slot four for users, groups and pages alike.
             */
            public abstract void onMoreClicked(View v);

            /**
             * Fires on any avatar tap; editing goes through onAvatarEdit from the separate edit
             * icon instead.
             */
            public abstract void onAvatarClicked();

            public abstract void onCoverPhotoClick();

            public abstract void onAvatarEdit();

            public abstract void onCoverPhotoEdit();

            /**
             * Reached only from the more-list image on business pages.
             */
            public abstract void onPageMoreListClick(View view);
        }
    }
}
