/*
 * Backs a RecyclerView that shows posts in one of three layouts, chosen by a screen tag string.
 * The home feed has a composer row on top. The hashtag feed is a plain list of posts. The profile
 * feed has a header, and may add a composer row and a business services row depending on profile
 * type, post privacy and the viewer's role. getItemCount, getItemViewType and the offset
 * arithmetic in onBindViewHolder each rebuild the same row layout from the profile, so all three
 * must stay in agreement when any one changes. Each created view holder gets a listener that
 * forwards clicks to the single host NewsFeedListener, adding the holder's current adapter
 * position for post-level events, while profile header clicks go through the shared
 * mUserHeaderListener field.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.customlayouts.EmptyAdapterLayout;
import com.galterel.yudu.customlayouts.FeedPostLayout;
import com.galterel.yudu.customlayouts.FeedWhatsOnMindLayout;
import com.galterel.yudu.customlayouts.ProfileHeaderItemLayout;
import com.galterel.yudu.customlayouts.business.BusinessServiceItemLayout;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps only the references handed to its constructor and reads the post list and profile afresh
 * on every count, type and bind call, so callers must notify the adapter after changing either
 * one.
 */
public class NewsFeedAdapter extends RecyclerView.Adapter<BaseViewHolder>{

    /**
     * Refreshed from the parent in every onCreateViewHolder and read when the footer is bound, to
     * load string resources; the weak reference keeps the adapter from holding the context alive.
     */
    private WeakReference<Context> mContextRef;
    /**
     * The same list instance the caller passed in and getPostList returns; row positions map onto
     * it through an offset that depends on the layout mode.
     */
    private ArrayList<Post> mPostList;
    /**
     * Source of the header data, and of the profile type, post privacy, member role and page
     * services that decide which fixed rows sit above the posts in profile mode.
     */
    private Profile mProfile;
    /**
     * Only handed back through getPagination; nothing else in this adapter reads it.
     */
    private Pagination mPagination;
    /**
     * Host callbacks; every forwarding method checks this for null, so a null listener makes
     * clicks do nothing.
     */
    private NewsFeedListener mNewsFeedListener;
    /**
     * Layout mode key, compared with equals against literal tags in every count, type and bind
     * call, so it must not be null; getItemCount treats any tag other than the newsfeed and
     * hashtag ones as profile mode.
     */
    private String mFragmentTag ;
    /**
     * One-shot flag that starts true; the first footer bind shows the loading text and clears it,
     * and every later footer bind shows the empty-feed text.
     */
    private boolean isInitialLoad;


    /**
     * Stores the arguments as given, without copying or checking them; TAG becomes the layout mode
     * key.
     */
    public NewsFeedAdapter(ArrayList<Post> postList,
                           Profile profile,
                           NewsFeedListener newsFeedListener,
                           Pagination pagination,
                           String TAG) {

        mPostList = postList;
        mProfile = profile;
        mNewsFeedListener = newsFeedListener;
        mPagination = pagination;
        mFragmentTag = TAG;
        // Set so that the first footer bind of this adapter reads as loading rather than as an
        // empty feed.
        isInitialLoad = true;

    }


    /**
     * Builds the holder by constructing the custom layout that matches the view type and calling
     * its initViews; a type that matches none of the five branches leaves the holder null, and
     * then no listener is attached.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because onBindViewHolder, which RecyclerView always runs after creation,
        // needs a context to read the footer strings.
        mContextRef = new WeakReference<Context>(parent.getContext());
        BaseViewHolder viewHolder = null;

        // Each branch compares against the integers from FeedType.getIntType, the same numbers
        // getItemViewType returns.
        if (viewType == NewsFeedAdapter.FeedType.profile_header.getIntType()){

            // Only the profile header gets the header listener. Field initializers run before the
            // constructor body, so the field is already set when any holder is created.
            viewHolder = new ProfileHeaderItemLayout(parent.getContext()).initViews(mUserHeaderListener);

        } else if (viewType == NewsFeedAdapter.FeedType.whats_on_mind.getIntType()){

            viewHolder = new FeedWhatsOnMindLayout(parent.getContext()).initViews();


        } else if (viewType == NewsFeedAdapter.FeedType.business_services.getIntType()){

            viewHolder = new BusinessServiceItemLayout(parent.getContext()).initViews();

        } else if (viewType == NewsFeedAdapter.FeedType.feed_type_truncated.getIntType()){

            viewHolder = new FeedPostLayout(parent.getContext()).initViews();

        } else if (viewType == NewsFeedAdapter.FeedType.no_feed_footer.getIntType()){

            viewHolder = new EmptyAdapterLayout(parent.getContext()).initViews();

        }

        if (viewHolder != null){

            // Copied into a final local so the anonymous listener can capture the holder and read
            // its position when a click happens.
            final BaseViewHolder finalViewHolder = viewHolder;
            // Every holder type gets this same forwarding listener, and each callback does nothing
            // when no host listener was supplied.
            viewHolder.setNewsFeedListener(new BaseViewHolder.NewsFeedListener() {

                @Override
                public void onWhatsOnMindClicked() {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onWhatsOnMindClicked();
                    }
                }

                @Override
                public void onPhotoClick() {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onPhotoClick();
                    }
                }

                @Override
                public void onVideoClick() {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onVideoClick();
                    }
                }

                @Override
                public void onTagClick() {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onTagClick();
                    }
                }

                @Override
                public void onAvatarImageClick(long id) {
                    if (mNewsFeedListener != null){
                        // getAdapterPosition is read at click time, so the host gets the row's
                        // current position even if rows have moved since the holder was created.
                        mNewsFeedListener.onAvatarImageClick(id,finalViewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onTaggedUsersClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onTaggedUsersClick(post);
                    }
                }

                @Override
                public void onMoreOptionsClick(Post post, View view) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onMoreOptionsClick(post,view,finalViewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onNewsfeedItemClick(Post post) {
                    if (mNewsFeedListener != null) {
                        // The post-level events that take a position (avatar, more options, item,
                        // image, video icon, comment count and comment) all add it the same way;
                        // the other events forward their arguments unchanged.
                        mNewsFeedListener.onNewsfeedItemClick(post,finalViewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onNewsFeedItemLinkClick(String url) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onNewsFeedItemLinkClick(url);
                    }
                }

                @Override
                public void onNewsFeedHashtagClick(String hashtag) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onNewsFeedHashtagClick(hashtag);
                    }
                }

                @Override
                public void onNewsFeedMentionClick(long id) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onNewsFeedMentionClick(id);
                    }
                }

                @Override
                public void onPostImageItemClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onPostImageItemClick(post,finalViewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onPostVideoIconClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onPostVideoIconClick(post,finalViewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onLikesCountClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onLikesCountClick(post);
                    }
                }

                @Override
                public void onCommentCountClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onCommentCountClick(post,finalViewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onShareCountClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onShareCountClick(post);
                    }
                }

                @Override
                public void onLikeClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onLikeClick(post);
                    }
                }

                @Override
                public void onCommentClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onCommentClick(post,finalViewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onShareClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onShareClick(post);
                    }
                }

                // Comment and reply callbacks are required by the holder's listener type but have
                // no matching method in NewsFeedListener, so in this adapter they do nothing.
                @Override
                public void onCommentAvatarClick(Comment comment) {

                }

                @Override
                public void onCommentMoreClicked(Comment comment, View view) {

                }

                @Override
                public void onCommentImageClick(Comment comment) {

                }

                @Override
                public void onCommentTruncateClicked(long commentId) {

                }

                @Override
                public void onLikeClick(Comment comment) {

                }

                @Override
                public void onReplyClick(Comment comment) {

                }

                @Override
                public void onReplyLikeClick(Comment comment) {

                }

                @Override
                public void onReplyImageClick(Comment commentReply) {

                }

                @Override
                public void onReplyReplyClick(Comment commentReply) {

                }

                // Forwarded without a position, like the other callbacks that have no row-specific
                // counterpart on the host side.
                @Override
                public void onServiceSeeAllClicked() {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onServiceSeeAllClicked();
                    }
                }

                @Override
                public void onAdClick(Post post) {
                    if (mNewsFeedListener != null){
                        mNewsFeedListener.onAdClick(post);
                    }
                }
            });
        }

        return viewHolder;
    }

    /**
     * Binds by view type. Fixed rows take their data from the profile or the app's current user.
     * Post rows map the holder's adapter position back to a list index by subtracting the number
     * of fixed rows above the first post in the current mode.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // Checked in its own if, ahead of the chain below; the footer matches none of the later
        // branches, so it only receives its text.
        if (holder.getItemViewType() == NewsFeedAdapter.FeedType.no_feed_footer.getIntType()){

            // Relies on the mContextRef set in onCreateViewHolder.
            Resources res = mContextRef.get().getResources();
            // Only the very first footer bind of this adapter shows the loading text; a rebind,
            // for example after notifyDataSetChanged with a list that is still empty, shows the
            // empty-feed text.
            if (isInitialLoad){
                holder.showText(res.getString(R.string.feed_loading));
                isInitialLoad = false;
            } else {
                holder.showText(res.getString(R.string.no_feed_text));
            }

        }

        if (holder.getItemViewType() == NewsFeedAdapter.FeedType.profile_header.getIntType()){

             // Header content comes entirely from mProfile.
             holder.populateForProfile( mProfile);

        } else if (holder.getItemViewType() == NewsFeedAdapter.FeedType.whats_on_mind.getIntType()){

            // Home tab: the composer row always gets the app's current user, the user profile
            // type, an empty string and true.
            if ( mFragmentTag.equals("fragment_tag_newsfeed_tab")){

                holder.populateWhatsOnMind(AppContext.get().getUser_2(),Profile.ProfileType.user,"",true);

            } else if (mFragmentTag.equals("fragment_tag_profile_newsfeed")){

                // Profile mode: a user profile passes the owner's username and whether this is the
                // viewer's own profile, while pages and groups pass an empty string and false.
                Profile.ProfileType profileType = mProfile.getProfileType();
                if (profileType.equals(Profile.ProfileType.user)){

                    holder.populateWhatsOnMind(
                            AppContext.get().getUser_2(),
                            Profile.ProfileType.user,
                            mProfile.getUser().getUsername(),
                            mProfile.getUser().isMyProfile());

                } else if (profileType.equals(Profile.ProfileType.page)){

                    holder.populateWhatsOnMind(AppContext.get().getUser_2(),Profile.ProfileType.page,"",false);

                } else if (profileType.equals(Profile.ProfileType.group)){

                    holder.populateWhatsOnMind(AppContext.get().getUser_2(),Profile.ProfileType.group,"",false);
                }

            }

        } else if (holder.getItemViewType() == NewsFeedAdapter.FeedType.business_services.getIntType()){

            // This type is only assigned for a business page whose service list is non-null and
            // non-empty, so getPage and getServices are set whenever this line runs.
            holder.populateForBusinessServices(mProfile.getPage().getServices().getServicesArrayList());

        } else if (holder.getItemViewType() == NewsFeedAdapter.FeedType.feed_type_truncated.getIntType()){

            // A null or empty list skips binding for post rows.
            if (mPostList != null && !mPostList.isEmpty()) {

                if (mFragmentTag.equals("fragment_tag_newsfeed_tab")){

                    // Home tab posts start after the composer at position 0, so position 3 shows
                    // the post at index 2.
                    Post post = mPostList.get(( holder.getAdapterPosition() - 1));
                    // Records the bound position argument on the post itself, while the list index
                    // above comes from getAdapterPosition.
                    post.setAdapterPosition(position);
                    holder.populateFeedItem(Constants.FeedType.feed_item_truncated.toString(), post);

                } else if (mFragmentTag.equals("fragment_tag_feed_hashtag")){

                    // Hashtag mode has no fixed rows, so the adapter position is the list index.
                    Post post = mPostList.get((holder.getAdapterPosition()));
                    post.setAdapterPosition(position);
                    holder.populateFeedItem(Constants.FeedType.feed_item_truncated.toString(), post);

                } else if (mFragmentTag.equals("fragment_tag_profile_newsfeed")){

                    // offset counts the fixed rows above the first post and follows the same row
                    // rules as getItemViewType.
                    int offset = 0;
                    Profile.ProfileType profileType = mProfile.getProfileType();
                    // User profile: the header alone (1) for other viewers, or header plus
                    // composer (2) for the owner or a friend.
                    if (profileType.equals(Profile.ProfileType.user)) {
                        offset = 1;
                        User user = mProfile.getUser();
                        if (user.isMyProfile()) {
                            offset = 2;
                        } else {
                            if (user.getFriendshipStatus().equals(User.FriendshipStatus.friend)) {
                                offset = 2;
                            } }
                    } else if ( profileType.equals(Profile.ProfileType.page) ||
                                profileType.equals(Profile.ProfileType.group)){

                        // A page or group starts at 1 for the header. The composer adds one row
                        // for admins under only_admins, for members or admins under members, and
                        // for anyone under everyone. Any other privacy value leaves the offset at
                        // 1.
                        offset = 1;
                        Profile.PostPrivacy postPrivacy;
                        Profile.MemberRole memberRole;

                        if (profileType.equals(Profile.ProfileType.page)){
                            postPrivacy = mProfile.getPage().getPostPrivacy();
                            memberRole = mProfile.getPage().getMemberRole();
                        } else {
                            postPrivacy = mProfile.getGroup().getPostPrivacy();
                            memberRole = mProfile.getGroup().getMemberRole();
                        }

                        if (postPrivacy.equals(Profile.PostPrivacy.only_admins)){

                            offset = memberRole.equals(Profile.MemberRole.admin) ? 2 : 1;

                        } else if (postPrivacy.equals(Profile.PostPrivacy.members)){

                            offset = (memberRole.equals(Profile.MemberRole.member)
                                    ||
                                    memberRole.equals(Profile.MemberRole.admin))
                                    ? 2 : 1;

                        } else if (postPrivacy.equals(Profile.PostPrivacy.everyone)){

                            offset = 2;
                        }

                        // A business page with a non-empty service list gets one more row.
                        // Example: members privacy, viewer role member, business page with
                        // services gives offset 2 and then 3, so in a five-post list position 3
                        // binds index 0 and position 7 binds index 4.
                        if (profileType.equals(Profile.ProfileType.page)
                                && mProfile.getPage().getPageType().equals(Page.PageType.business)
                                && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty())) {
                            offset = offset+1;
                        }
                    }

                    // For example, someone other than the owner or a friend viewing a user profile
                    // has offset 1, so position 1 binds index 0.
                    Post post = mPostList.get((holder.getAdapterPosition() - offset));
                    post.setAdapterPosition(position);
                    holder.populateFeedItem(Constants.FeedType.feed_item_truncated.toString(), post);


                }

            }

        }

    }

    /**
     * Picks each row's type from the mode, the profile rules and whether the list is empty; the
     * first post position becomes the no-feed footer when there are no posts. A tag that matches
     * no branch returns 0, which equals no FeedType number.
     */
    @Override
    public int getItemViewType(int position) {

        int feedType = 0;

        // Home tab: position 0 is the composer. With no posts getItemCount is 2, so position 1 is
        // the footer; otherwise positions from 1 onward are posts.
        if (mFragmentTag.equals("fragment_tag_newsfeed_tab")){

            if (position == 0){
                feedType = NewsFeedAdapter.FeedType.whats_on_mind.getIntType();
            } else {

                if (position == 1 && getPostList().isEmpty()) {

                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();

                } else {

                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                }
            }


        } else if (mFragmentTag.equals("fragment_tag_feed_hashtag")){

            // Every hashtag row is a post; an empty list gives a count of 0, so a footer type is
            // never requested.
            feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();


        } else if (mFragmentTag.equals("fragment_tag_profile_newsfeed")){

            // Profile mode: position 0 is always the header. getItemCount returns 0 for a null
            // profile type, so RecyclerView never asks for types below in that case.
            if (position == 0){

                feedType = NewsFeedAdapter.FeedType.profile_header.getIntType();

            } else {

                Profile.ProfileType profileType = mProfile.getProfileType();
                if (profileType.equals(Profile.ProfileType.user)) {
                    User user = mProfile.getUser();
                    // The owner or a friend sees the composer at 1, then posts or the footer from
                    // 2; anyone else sees posts or the footer from 1.
                    if (user.isMyProfile() || user.getFriendshipStatus().equals(User.FriendshipStatus.friend)){

                        if (position == 1){
                            feedType = NewsFeedAdapter.FeedType.whats_on_mind.getIntType();
                        }
                        else if (position == 2 && getPostList().isEmpty()){

                            feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();

                        } else {

                            feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                        }

                    } else {

                        if (position == 1 && getPostList().isEmpty()){

                            feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();

                        } else {

                            feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                        }

                    }

                } else if (profileType.equals(Profile.ProfileType.page) ||
                        profileType.equals(Profile.ProfileType.group)){

                    Profile.PostPrivacy postPrivacy ;
                    Profile.MemberRole memberRole;

                    if (profileType.equals(Profile.ProfileType.page)){
                        postPrivacy = mProfile.getPage().getPostPrivacy();
                        memberRole = mProfile.getPage().getMemberRole();
                    } else {
                        postPrivacy = mProfile.getGroup().getPostPrivacy();
                        memberRole = mProfile.getGroup().getMemberRole();
                    }

                    // For pages and groups the same pattern repeats under each privacy value. The
                    // composer appears at 1 only when the role qualifies, a business page with
                    // services puts its services row next, and the row after that is the footer
                    // when there are no posts.
                    if (postPrivacy.equals(Profile.PostPrivacy.only_admins)){

                        // Admin under only_admins: composer at 1, then for a business page with
                        // services the services row at 2 and the footer or posts from 3, otherwise
                        // the footer or posts from 2.
                        if (memberRole.equals(Profile.MemberRole.admin)){
                            if (position == 1){
                                feedType = NewsFeedAdapter.FeedType.whats_on_mind.getIntType();
                            } else if (profileType.equals(Profile.ProfileType.page) &&
                                    (mProfile.getPage().getPageType().equals(Page.PageType.business)
                                            && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty()))){

                                if (position == 2){

                                    feedType = NewsFeedAdapter.FeedType.business_services.getIntType() ;

                                } else if (position == 3 && getPostList().isEmpty()){
                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                                } else {

                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                                }

                            } else {
                                if (position == 2 && getPostList().isEmpty()){
                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                                }
                                else {
                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();
                                }
                            }

                        } else {

                            // Non-admins get no composer, so the services row, when present, takes
                            // position 1.
                            if (profileType.equals(Profile.ProfileType.page) &&
                                    (mProfile.getPage().getPageType().equals(Page.PageType.business)
                                            && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty()))){

                                if (position == 1){
                                    feedType = NewsFeedAdapter.FeedType.business_services.getIntType() ;
                                } else if (position == 2 && getPostList().isEmpty()){
                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                                } else {

                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                                }

                            } else {

                                if (position == 1 && getPostList().isEmpty()){

                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();

                                } else {

                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                                }

                            }

                        }

                    } else if (postPrivacy.equals(Profile.PostPrivacy.members)){

                        // Members privacy: members and admins see the composer, and other roles do
                        // not.
                        if (memberRole.equals(Profile.MemberRole.member) ||
                                memberRole.equals(Profile.MemberRole.admin)){

                            if (position == 1){
                                feedType = NewsFeedAdapter.FeedType.whats_on_mind.getIntType();
                            } else if (profileType.equals(Profile.ProfileType.page) &&
                                    (mProfile.getPage().getPageType().equals(Page.PageType.business)
                                            && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty()))){

                                if (position == 2){

                                    feedType = NewsFeedAdapter.FeedType.business_services.getIntType() ;
                                } else if (position == 3 && getPostList().isEmpty()){
                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                                } else {

                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                                }

                            } else {
                                if (position == 2 && getPostList().isEmpty()){
                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                                }
                                else {
                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();
                                }
                            }

                        } else {
                            if (profileType.equals(Profile.ProfileType.page) &&
                                    (mProfile.getPage().getPageType().equals(Page.PageType.business)
                                            && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty()))){

                                if (position == 1){
                                    feedType = NewsFeedAdapter.FeedType.business_services.getIntType() ;
                                } else if (position == 2 && getPostList().isEmpty()){
                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                                } else {

                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                                }

                            } else {

                                if (position == 1 && getPostList().isEmpty()){

                                    feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();

                                } else {

                                    feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                                }

                            }

                        }

                    } else if (postPrivacy.equals(Profile.PostPrivacy.everyone)){

                        // Everyone privacy always shows the composer, whatever the role.
                        if (position == 1){
                            feedType = NewsFeedAdapter.FeedType.whats_on_mind.getIntType();
                        } else if (profileType.equals(Profile.ProfileType.page) &&
                                (mProfile.getPage().getPageType().equals(Page.PageType.business)
                                        && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty()))){

                            if (position == 2){

                                feedType = NewsFeedAdapter.FeedType.business_services.getIntType() ;
                            } else if (position == 3 && getPostList().isEmpty()){
                                feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                            } else {

                                feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                            }

                        } else {
                            if (position == 2 && getPostList().isEmpty()){
                                feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                            }
                            else {
                                feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();
                            }
                        }

                    } else {

                        // A privacy value outside the three known ones shows no composer, and
                        // onBindViewHolder and getItemCount also count no composer row for it.
                        if (profileType.equals(Profile.ProfileType.page) &&
                                (mProfile.getPage().getPageType().equals(Page.PageType.business)
                                        && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty()))){

                            if (position == 1){
                                feedType = NewsFeedAdapter.FeedType.business_services.getIntType() ;
                            } else if (position == 2 && getPostList().isEmpty()){
                                feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();
                            } else {

                                feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                            }

                        } else {

                            if (position == 1 && getPostList().isEmpty()){

                                feedType = NewsFeedAdapter.FeedType.no_feed_footer.getIntType();

                            } else {

                                feedType = NewsFeedAdapter.FeedType.feed_type_truncated.getIntType();

                            }

                        }

                    }

                }

            }

        }

        return feedType;
    }

    /**
     * Counts the fixed rows plus either the posts or a single footer row; here the local named
     * offset holds the total, not a starting index.
     */
    @Override
    public int getItemCount() {

        // Home tab: composer plus posts, or composer plus footer (2) when the list is empty.
        if (mFragmentTag.equals("fragment_tag_newsfeed_tab")){

            if (!mPostList.isEmpty()){
                return (mPostList.size() + 1);
            } else {
                return 2;
            }

        } else if (mFragmentTag.equals("fragment_tag_feed_hashtag")){

            // Hashtag mode shows no rows at all for an empty list.
            if (!mPostList.isEmpty()){

                return (mPostList.size());

            } else {
                return 0;
            }

        } else {

            int offset = 0;
            Profile.ProfileType profileType = mProfile.getProfileType();

            // A profile with no type yet gives an empty list, which also keeps getItemViewType and
            // onBindViewHolder from reading the rest of the profile.
            if (profileType == null){
                return 0;
            }

            if (profileType.equals(Profile.ProfileType.user)) {
                User user = mProfile.getUser();
                // Owner or friend: header, composer and posts (size + 2), or 3 with the footer;
                // other viewers lose the composer row (size + 1, or 2).
                if (user.isMyProfile()) {
                    if (mPostList.isEmpty()) {
                        offset = 3;
                    } else {
                        offset = mPostList.size() + 2;
                    }
                } else {
                    if (user.getFriendshipStatus().equals(User.FriendshipStatus.friend)) {

                        if (mPostList.isEmpty()) {
                            offset = 3;
                        } else {
                            offset = mPostList.size() + 2;
                        }

                    } else {

                        if (mPostList.isEmpty()) {
                            offset = 2;
                        } else {
                            offset = mPostList.size() + 1;
                        }

                    }

                }

            } else {

                if (profileType.equals(Profile.ProfileType.page) ||
                        profileType.equals(Profile.ProfileType.group)) {

                    Profile.PostPrivacy postPrivacy;
                    Profile.MemberRole memberRole;

                    if (profileType.equals(Profile.ProfileType.page)) {
                        postPrivacy = mProfile.getPage().getPostPrivacy();
                        memberRole = mProfile.getPage().getMemberRole();
                    } else {
                        postPrivacy = mProfile.getGroup().getPostPrivacy();
                        memberRole = mProfile.getGroup().getMemberRole();
                    }

                    // Uses the same composer rules as getItemViewType; for example, only_admins
                    // with an admin viewer and 4 posts gives 4 + 2 = 6, and with no posts gives 3.
                    if (postPrivacy.equals(Profile.PostPrivacy.only_admins)) {

                        if (memberRole.equals(Profile.MemberRole.admin)) {
                            if (mPostList.isEmpty()) {
                                offset = 3;
                            } else {
                                offset = mPostList.size() + 2;
                            }
                        } else {

                            if (mPostList.isEmpty()) {
                                offset = 2;
                            } else {
                                offset = mPostList.size() + 1;
                            }
                        }

                    } else if (postPrivacy.equals(Profile.PostPrivacy.members)) {

                        if ((memberRole.equals(Profile.MemberRole.member) ||
                                memberRole.equals(Profile.MemberRole.admin))) {

                            if (mPostList.isEmpty()) {
                                offset = 3;
                            } else {
                                offset = mPostList.size() + 2;
                            }

                        } else {
                            if (mPostList.isEmpty()) {
                                offset = 2;
                            } else {
                                offset = mPostList.size() + 1;
                            }
                        }

                    } else if (postPrivacy.equals(Profile.PostPrivacy.everyone)) {

                        if (mPostList.isEmpty()) {
                            offset = 3;
                        } else {
                            offset = mPostList.size() + 2;
                        }

                    } else {

                        if (mPostList.isEmpty()) {
                            offset = 2;
                        } else {
                            offset = mPostList.size() + 1;
                        }

                    }

                    // A business page with services adds its row on top of the privacy count, so a
                    // members-privacy business page viewed by a member with 5 posts totals 5 + 2 +
                    // 1 = 8.
                    if (profileType.equals(Profile.ProfileType.page) &&
                            (mProfile.getPage().getPageType().equals(Page.PageType.business)
                                    && (mProfile.getPage().getServices() != null && !mProfile.getPage().getServices().getServicesArrayList().isEmpty()))) {

                        offset = offset + 1;

                    }
                }
            }

            return offset;

        }

    }


    /**
     * One header listener shared by every profile header holder; each method forwards to the host
     * listener with the same arguments and does nothing when no host listener was given.
     */
    private ProfileHeaderItemLayout.UserHeaderHolder.UserHeaderListener mUserHeaderListener =
            new ProfileHeaderItemLayout.UserHeaderHolder.UserHeaderListener(){

        @Override
        public void onViewFriendsClicked(View view) {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onViewFriendsClicked(view);
            }
        }

        @Override
        public void onAddFriendsClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onAddFriendsClicked();
            }
        }

        @Override
        public void onFollowClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onFollowClicked();
            }
        }

        @Override
        public void onAccountInfoClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onAccountInfoClicked();
            }
        }

        @Override
        public void onMoreClicked(View view) {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onMoreClicked(view);
            }
        }

        @Override
        public void onAvatarClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onAvatarClicked();
            }
        }

        @Override
        public void onCoverPhotoClick() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onCoverPhotoClick();
            }
        }

        @Override
        public void onAvatarEdit() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onAvatarEdit();
            }
        }

        @Override
        public void onCoverPhotoEdit() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onCoverPhotoEdit();
            }
        }

        @Override
        public void onGroupInviteClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onGroupInviteClicked();
            }
        }

        @Override
        public void onGroupAcceptInviteClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onGroupAcceptInviteClicked();
            }
        }

        @Override
        public void onRespondFriendClicked(View view) {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onRespondFriendClicked(view);
            }
        }

        @Override
        public void onPageLikeClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onPageLikeClicked();
            }
        }

        @Override
        public void onGroupJoinClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onGroupJoinClicked();
            }
        }

        @Override
        public void onPageAddClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onPageAddClicked();
            }
        }

        @Override
        public void onPageReportClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onPageReportClicked();
            }
        }

        @Override
        public void onGroupReportClicked() {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onGroupReportClicked();
            }
        }

        @Override
        public void onPageMoreListClick(View view) {
            if (mNewsFeedListener != null){
                mNewsFeedListener.onPageMoreListClick(view);
            }
        }
    };

    /**
     * Returns the live list, not a copy; getItemViewType reads emptiness through this getter, so
     * changes the caller makes show up on the next layout pass.
     */
    public ArrayList<Post> getPostList() {
        return mPostList;
    }

    /**
     * Hands back the pagination object given to the constructor.
     */
    public Pagination getPagination() {
        return mPagination;
    }

    /**
     * The profile that drives the row layout in profile mode.
     */
    public Profile getProfile() {
        return mProfile;
    }


    /**
     * Callbacks the host implements. Header callbacks arrive from mUserHeaderListener and feed
     * callbacks from each holder's forwarding listener; position parameters carry the holder's
     * adapter position at click time.
     */
    public static abstract class NewsFeedListener {

        /*
        *   User Header Listeners
        * */
        public abstract void onMoreClicked(View view);

        public abstract void onViewFriendsClicked(View view);

        public abstract void onAddFriendsClicked();

        public abstract void onFollowClicked();

        public abstract void onAvatarClicked();

        public abstract void onRespondFriendClicked(View view);

        public abstract void onGroupInviteClicked();

        public abstract void onGroupAcceptInviteClicked();

        public abstract void onAccountInfoClicked();

        public abstract void onGroupReportClicked();

        public abstract void onPageAddClicked();

        public abstract void onPageReportClicked();

        public abstract void onGroupJoinClicked();

        public abstract void onPageLikeClicked();

        public abstract void onCoverPhotoClick();

        public abstract void onAvatarEdit();

        public abstract void onCoverPhotoEdit();

        public abstract void onPageMoreListClick(View view);

        /*
        *   Feed Related Listeners
        * */
        public abstract void onWhatsOnMindClicked();

        public abstract void onPhotoClick();

        public abstract void onVideoClick();

        public abstract void onTagClick();

        /**
         * id is passed through from the holder, and position is added by the adapter.
         */
        public abstract void onAvatarImageClick(long id, int position);

        public abstract void onTaggedUsersClick(Post post);

        public abstract void onMoreOptionsClick(Post post, View view, int position);

        public abstract void onNewsfeedItemClick(Post post, int position);

        public abstract void onNewsFeedItemLinkClick(String url);

        public abstract void onNewsFeedHashtagClick(String hashtag);

        public abstract void onNewsFeedMentionClick(long id);

        public abstract void onPostImageItemClick(Post post, int position);

        public abstract void onPostVideoIconClick(Post post, int position);

        public abstract void onLikesCountClick(Post post);

        public abstract void onCommentCountClick(Post post, int position);

        public abstract void onShareCountClick(Post post);

        public abstract void onLikeClick(Post post);

        public abstract void onCommentClick(Post post, int position);

        public abstract void onShareClick(Post post);

        /**
         * Reached through the holder listener, with no position attached.
         */
        public abstract void onServiceSeeAllClicked();

        public abstract void onAdClick(Post post);

    }


    /**
     * Row kinds, each with a string name and a distinct integer view type; RecyclerView only ever
     * sees the integers from getIntType.
     */
    private enum FeedType{

        profile_header ("profile_header"),
        whats_on_mind ("whats_on_mind"),
        feed_type_truncated ("feed_item_truncated"),
        feed_type_full ("feed_item"),
        business_services("business_services"),
        no_feed_footer("no_feed_footer");

        private final String name;

        private FeedType(String name){
            this.name = name;
        }

        /**
         * Returns the string name, which is what feedTypeFromString matches against.
         */
        @Override
        public String toString(){
            return name;
        }

        /**
         * Looks up a constant by its string name rather than its constant name, so
         * feed_item_truncated yields feed_type_truncated and feed_item yields feed_type_full;
         * null, empty or unknown text gives null.
         */
        public static FeedType feedTypeFromString(String text){
            if (text != null && !text.isEmpty()){
                if (text.equals(profile_header.toString())){
                    return profile_header;
                } else if (text.equals(whats_on_mind.toString())){
                    return whats_on_mind;
                } else if (text.equals(feed_type_truncated.toString())){
                    return feed_type_truncated;
                } else if (text.equals(feed_type_full.toString())){
                    return feed_type_full;
                } else if ( text.equals(business_services.toString()) ) {
                    return business_services;
                } else if ( text.equals(no_feed_footer.toString())) {
                    return no_feed_footer;
                }
            }
            return null;
        }

        /**
         * Fixed numbers 1 to 6 in declaration order, none of them 0, so the 0 default in
         * getItemViewType never matches a real type; every constant has its own case, so -1 is
         * reached only if a constant is added without one.
         */
        public int getIntType(){
            if (this.equals(profile_header)){
                return 1;
            } else if (this.equals(whats_on_mind)){
                return 2;
            } else if (this.equals(feed_type_truncated)){
                return 3;
            } else if (this.equals(feed_type_full)){
                return 4;
            } else if (this.equals(business_services)){
                return 5;
            } else if (this.equals(no_feed_footer)){
                return 6;
            } else {
                return -1;
            }
        }

    }

}
