/*
 * Base view holder for the app's lists. Every populate method has an empty body, so a subclass
 * overrides only the ones for its own row, and calls to the others do nothing. Adapters pick the
 * method by view type: BusinessServicesAdapter calls populateForBusinessPage for its header row
 * and showText for its empty row. Each holder also carries up to four listeners, each set
 * separately and null until set. The nested abstract classes declare the callbacks a row can
 * raise, and the adapter that creates the holder supplies them.
 */
package com.galterel.yudu.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.ChatMessage;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Hashtag;
import com.galterel.yudu.datastructures.NotificationSetting;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.datastructures.User;

import java.util.ArrayList;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null until setNewsFeedListener is called; feed rows read it through getNewsFeedListener when
     * a tap occurs.
     */
    private NewsFeedListener mNewsFeedListener;
    /**
     * BusinessServicesAdapter sets this on every holder it creates, whatever the view type.
     */
    private BusinessPageListener mBusinessPageListener;
    private RequestsItemListener mRequestsItemListener;
    private InviteItemListener mInviteItemListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void populateFeedItem(String type, Post post) {

    }

    public NewsFeedListener getNewsFeedListener() {
        return mNewsFeedListener;
    }

    public void setNewsFeedListener(NewsFeedListener mNewsFeedListener) {
        this.mNewsFeedListener = mNewsFeedListener;
    }

    public void populateHeaderLayout(int headerImage, String title) {
    }

    public void populateWhatsOnMind(User user, Profile.ProfileType type, String groupId, boolean isOwner) {

    }

    public void populateCommentItem(Comment comment) {

    }

    /**
     * BusinessServicesAdapter uses this for its empty row. It passes an empty string on the first
     * bind and the no-services message on later binds.
     */
    public void showText(String text) {

    }

    public void populateForUser(User user) {

    }

    public void populateForPage(Page page) {

    }

    public void populateForGroup(Group group) {

    }
    public void populateForBusinessPage(Page page){

    }

    public void populateForBusinessService(Services services){

    }

    public void populateForBusinessServices(ArrayList<Services> servicesArrayList){

    }

    public void populateForBusinessImages(Page page,int viewType){

    }

    public void populateForBusinessEditor(Page page, User user, boolean isEditable) {

    }

    public BusinessPageListener getBusinessPageListener() {
        return mBusinessPageListener;
    }

    public void setBusinessPageListener(BusinessPageListener listener) {
        mBusinessPageListener = listener;
    }

    /**
     * BusinessServicesAdapter passes its full service list with the adapter position minus three,
     * so the first service row, at adapter position 3, gets index 0.
     */
    public void populateForBusinessServicesPage(Page page,ArrayList<Services> servicesList, int position) {

    }

    public void populateForProfile(Profile profile) {

    }

    /**
     * For the services header, BusinessServicesAdapter passes an empty headerAction when the page
     * is not editable. The type tells the listener which header's right button was tapped.
     */
    public void populateForSectionHeader(String section, String headerAction, Constants.SectionHeaderType type) {

    }

    public void populateForNotificationSetting(NotificationSetting setting) {

    }

    public void populateForHashTag(Hashtag hashtag) {

    }

    public void populateForChatMessagesMine(ChatMessage message) {

    }

    public void populateForChatMessagesOthers(ChatMessage message){

    }

    public RequestsItemListener getRequestsItemListener() {
        return mRequestsItemListener;
    }

    public void setRequestsItemListener(RequestsItemListener mRequestsItemListener) {
        this.mRequestsItemListener = mRequestsItemListener;
    }

    public InviteItemListener getInviteItemListener() {
        return mInviteItemListener;
    }

    public void setInviteItemListener(InviteItemListener mInviteItemListener) {
        this.mInviteItemListener = mInviteItemListener;
    }

    public void populateRequestsItem(User req){

    }

    public void populateGroupInviteItem(User user){

    }
    public void populatePageInviteItem(User user){

    }


    /**
     * Callbacks for feed rows covering posts, comments and replies. Some taps carry only an id, a
     * link or a hashtag string rather than the tapped object.
     */
    public abstract static class NewsFeedListener {

        public abstract void onLikeClick(Post post);

        public abstract void onLikeClick(Comment comment);

        /**
         * Only an id is passed here, not the Post, so the handler looks up what it needs from that
         * id.
         */
        public abstract void onAvatarImageClick(long id);

        public abstract void onAdClick(Post post);

        public abstract void onNewsfeedItemClick(Post post);

        public abstract void onShareClick(Post post);

        public abstract void onCommentClick(Post post);

        public abstract void onReplyReplyClick(Comment comment);

        public abstract void onReplyLikeClick(Comment comment);

        public abstract void onReplyClick(Comment comment);

        public abstract void onCommentAvatarClick(Comment comment);

        public abstract void onMoreOptionsClick(Post post, View view);

        public abstract void onTaggedUsersClick(Post post);

        public abstract void onVideoClick();

        public abstract void onPhotoClick();

        public abstract void onTagClick();

        public abstract void onLikesCountClick(Post post);

        public abstract void onShareCountClick(Post post);

        public abstract void onCommentCountClick(Post post);

        public abstract void onPostImageItemClick(Post post);

        public abstract void onNewsFeedItemLinkClick(String link);

        public abstract void onPostVideoIconClick(Post post);

        public abstract void onNewsFeedHashtagClick(String hashTag);

        public abstract void onWhatsOnMindClicked();

        public abstract void onServiceSeeAllClicked();

        public abstract void onCommentMoreClicked(Comment comment, View anchor);

        public abstract void onNewsFeedMentionClick(long id);

        public abstract void onReplyImageClick(Comment comment);

        public abstract void onCommentImageClick(Comment comment);

        public abstract void onCommentTruncateClicked(long commentId);


    }

    /**
     * Callbacks raised by business page rows. BusinessServicesAdapter implements all of them,
     * leaving some bodies empty, and forwards eight of them to its ServiceAdapterListener.
     */
    public abstract static class BusinessPageListener {
        public abstract void onAvatarClicked(Page page);

        public abstract void onCoverImageClicked(Page page);

        public abstract void onMoreClicked(View view);

        public abstract void onRoleItemClicked(View view, User user);

        public abstract void onSectionRightBtnClicked(Constants.SectionHeaderType businessServicesHeader);

        public abstract void onServiceCoverClicked(Services services);

        public abstract void onServiceLearnMoreClicked(Services services);

        public abstract void onServiceItemClicked(Services services);

        /**
         * BusinessServicesAdapter passes all three values unchanged to onShowServiceCheckChanged.
         */
        public abstract void onShowServiceServiceCheckClicked(int position, Services services, boolean isChecked);

        public abstract void onPageLikeClicked();

        public abstract void onPageAddClicked();

        public abstract void onPageReportClicked();

        /**
         * The page's publish, posts, photo and video, and review settings, in that order.
         */
        public abstract void onGeneralSaveClicked(boolean isPublished, boolean allowPosts, boolean allowPhotoVideo, boolean allowReview);

        public abstract void onCategorySelectClicked(View view);

        public abstract void onUserRoleSaveClicked(User user);

        public abstract void onUserRoleDeleted(User user);

        /**
         * All eight page info fields arrive as plain strings in one call, so a save handler
         * receives the whole form at once.
         */
        public abstract void onPageInfoSaveClicked(String description, String phoneNumber, String website, String email, String address, String city, String zip, String privacyPolicy);

        public abstract void onShowError(String error);

        public abstract void onCountryCodeSelectClicked(View view);

        public abstract void onEditServiceClicked(Services services);

        public abstract void onDeleteServiceClicked(Services services);
    }

    /**
     * Callbacks for friend request rows; every action passes the row's User rather than a
     * position.
     */
    public abstract static class RequestsItemListener {
        public abstract void onItemClick(User user);

        public abstract void onFriendsButtonClick(User user);

        public abstract void onAvatarClick(User user);

        public abstract void onHideButtonClick(User user);

        public abstract void onAddButtonClick(User user);

        public abstract void onConfirmButtonClick(User user);

        public abstract void onDeleteButtonClick(User user);
    }

    /**
     * Callbacks for invite rows. Invite and uninvite also pass the row position, which a handler
     * can use to refresh just that row.
     */
    public abstract static class InviteItemListener {
        public abstract void onItemClick(User user);

        public abstract void onAvatarClick(User user);

        public abstract void onInviteClick(User user, int position);

        public abstract void onUninviteClick(User user, int position);
    }
}
