/*
 * Shows one post with its comments and replies, and handles liking, sharing, reporting, deleting,
 * editing and commenting on them. The post comes either from the shared AppContext slot or,
 * failing that, as a bare id from the intent; PostGetTaskFragment fetches its details, and
 * onPostDetailsSuccess flattens post, comments and replies into the CommentsAdapter list through
 * populateViews. Every server action starts on a tagged headless task fragment and ends in one of
 * the success or failure callbacks implemented here, and most successes trigger another full
 * fetch. Comments are sent through the bound PostUploadService, whose listener reports back in the
 * same way. initializeTaskFragments must run before the first getPostDetails, and sending a
 * comment does nothing until the service connection has delivered mUploadService.
 */
package com.galterel.yudu.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galterel.yudu.R;
import com.galterel.yudu.adapters.CommentsAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.services.PostUploadService;
import com.galterel.yudu.taskfragments.CommentDeleteTaskFragment;
import com.galterel.yudu.taskfragments.CommentLikeTaskFragment;
import com.galterel.yudu.taskfragments.CommentPostTaskFragment;
import com.galterel.yudu.taskfragments.PostDeleteTaskFragment;
import com.galterel.yudu.taskfragments.PostGetTaskFragment;
import com.galterel.yudu.taskfragments.PostLikeTaskFragment;
import com.galterel.yudu.taskfragments.PostNotifyTaskFragment;
import com.galterel.yudu.taskfragments.PostReportTaskFragment;
import com.galterel.yudu.taskfragments.UnsharePostTaskFragment;
import com.galterel.yudu.taskfragments.YuduLinkTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.ImageSelectPopup;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interface of every task fragment it creates, so each request started
 * below ends in a matching Success or Failed method, which is where progress indicators are
 * cleared and optimistic changes are kept or rolled back.
 */
public class PostDetailsActivity extends BaseActivity implements PostGetTaskFragment.PostGetDetailsTaskCallbacks,
        PostNotifyTaskFragment.PostNotifyTaskCallbacks, PostLikeTaskFragment.PostLikeCallbacks,
        PostDeleteTaskFragment.DeletePostTaskCallbacks,
        PostReportTaskFragment.PostReportTaskCallbacks, UnsharePostTaskFragment.UnSharePostTaskCallbacks,
        YuduLinkTaskFragment.YuduLinkTaskCallbacks, CommentPostTaskFragment.CommentPostTaskCallbacks,
        CommentLikeTaskFragment.CommentLikeTaskCallbacks, CommentDeleteTaskFragment.CommentDeleteTaskCallbacks {

    private CustomEditText mCommentText;
    private FrameLayout mCommentImageLayout;
    private ImageView mCommentAddImageBtn;
    /**
     * Preview of the image chosen for the next comment; it is filled and cleared together with
     * mCommentImagePath and the visibility of mCommentImageLayout and mCommentAddImageBtn.
     */
    private QImageView mCommentImageView;
    private LinearLayout mCommentLayout;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    private LinearLayoutManager mManager;
    private CommentsAdapter mAdapter;

    /**
     * The post on screen. Its post id drives every fetch, and populateViews reads its comment
     * list.
     */
    private Post mPost;
    /**
     * Position received in the intent under "intent_post_position", or -1 when absent; it is
     * handed back unchanged in the result intent so the caller can find the item it opened.
     */
    private int mPostPosition;
    /**
     * Ids of comments whose replies are shown in full. The list lives as long as the activity, so
     * an expansion survives the list rebuild that follows each reload.
     */
    private ArrayList<Long> mExpandedComments;

    private static final String POST_GET_FRAGMENT_TAG = "post_get_fragment_tag";
    private PostGetTaskFragment mPostGetTaskFragment;

    private static final String POST_NOTIFY_FRAGMENT_TAG = "post_notify_fragment_tag";
    private PostNotifyTaskFragment mPostNotifyTaskFragment;

    private static final String POST_LIKE_TASK_FRAGMENT_TAG = "post_like_task_fragment_tag";
    private PostLikeTaskFragment mPostLikeTaskFragment;

    private static final String DELETE_POST_FRAGENT_TAG = "delete_post_fragment_tag";
    private PostDeleteTaskFragment mPostDeleteTaskFragment;

    private static final String POST_REPORT_TASK_FRAGMENT ="post_report_fragment_tag";
    private PostReportTaskFragment mPostReportTaskFragment;

    private static final String UNSHARE_POST_FRAGMENT_TAG = "unshare_post_fragment_tag";
    private UnsharePostTaskFragment mUnsharePostTaskFragment;

    private static final String YUDU_LINK_FRAGMENT_TAG = "yudu_link_fragment_tag";
    private YuduLinkTaskFragment mYuduLinkTaskFragment;

    private static final String COMMENT_POST_TASK_FRAGMENT_TAG = "comment_post_task_fragment_tag";
    private CommentPostTaskFragment mCommentPostTaskFragment;

    private static final String COMMENT_LIKE_FRAGMENT_TAG = "comment_like_fragment_tag";
    private CommentLikeTaskFragment mCommentLikeTaskFragment;

    private static final String COMMENT_DELETE_FRAGMENT_TAG = "comment_delete_fragment_tag";
    private CommentDeleteTaskFragment mCommentDeleteTaskFragment;

    /**
     * Local path of the image attached to the next comment; an empty string or null means no
     * image. It is cleared by the remove button and by both upload service callbacks, but not when
     * the send button is pressed.
     */
    private String mCommentImagePath;
    /**
     * Decides the result on back press: true returns RESULT_OK with mPostPosition, false returns
     * RESULT_CANCELED. Every connected getPostDetails sets it, including the first one from
     * onCreate.
     */
    private boolean hasPostEdited;
    /**
     * Kept after showImagePopup so onActivityResult can ask the same popup to resolve the picked
     * image into a path.
     */
    private ImageSelectPopup mImagePopup;
    private PostUploadService mUploadService;
    /**
     * Return value of bindService. It guards unbindUploadService, so the calls from onBackPressed
     * and then onDestroy unbind only once.
     */
    private boolean mIsBound;
    /**
     * Set from "intent_screen_type", defaulting to 1001 when that extra is missing but other
     * extras exist. Only the value 1001 puts the post itself at the head of the list, and it is
     * also passed to the adapter.
     */
    private int mScreenType;
    /**
     * Which upload call the send button makes, paired with mCommentId (parent comment) and
     * mReplyId (reply being answered, -1 when none).
     */
    private int mCommentType;
    private long mCommentId;
    private long mReplyId;
    /**
     * Adapter position applied after every list rebuild; it stays 0 unless a 701 or 702 result
     * supplies one.
     */
    private int mScrollPosition;

    /**
     * Targets for the send button: a top-level comment on the post, a reply to a comment, or a
     * reply to a reply.
     */
    private static final int COMMENT_TYPE_COMMENT = 101;
    private static final int COMMENT_TYPE_REPLY = 102;
    private static final int COMMENT_TYPE_REPLY_REPLY = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);

        // When the shared flag is not set, onCreate stops right after inflating the layout, so no
        // views, fragments, listeners or service binding are set up.
        if (!AppContext.get().mFlagSetFromActivity) return;

        mRefreshLayout = findViewById(R.id.id_refresh_layout);
        mRecyclerView = findViewById(R.id.id_feed_recyclerview);
        mCommentImageLayout = findViewById(R.id.id_comment_image_layout);
        mCommentLayout = findViewById(R.id.id_comment_layout);

        mCommentImageLayout = findViewById(R.id.id_comment_image_layout);
        mCommentAddImageBtn = findViewById(R.id.id_add_photo_btn);
        mCommentImageView = findViewById(R.id.id_comment_image_view);
        ImageView removeCommentImageButton = findViewById(R.id.id_image_close_btn);
        mCommentText = findViewById(R.id.id_comment_text);
        ImageView sendCommentButton = findViewById(R.id.id_send_comment_btn);

        // Passes a single space as the title; updateToolbarTitle replaces it with the author's
        // name once details load.
        setupToolbar(" ", false, false);

        // Must come before getPostDetails below, which calls start on mPostGetTaskFragment.
        initializeTaskFragments();
        mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new CommentsAdapter();

        // Takes the post handed over through the shared AppContext slot and empties the slot, so
        // the same object is consumed only once; this screen later puts posts back into the slot
        // for the screens it opens.
        mPost = AppContext.get().getPost();
        AppContext.get().setPost(null);

        // With no extras at all, mPostPosition and mScreenType keep their default 0, and the
        // adapter gets no screen type.
        if (getIntent().getExtras() != null) {
            mPostPosition = getIntent().getExtras().getInt("intent_post_position", -1);
            mScreenType = getIntent().getExtras().getInt("intent_screen_type", 1001);
            mAdapter.setScreenType(mScreenType);
        }

        mCommentType = COMMENT_TYPE_COMMENT;
        mExpandedComments = new ArrayList<>();
        // The comment box stays hidden until the first successful load, when populateViews makes
        // it visible.
        mCommentLayout.setVisibility(View.GONE);
        mCommentImageLayout.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.setAdapter(mAdapter);
        // Without a handed-over post, a stub carrying only the id from "intent_post_id" is built,
        // and the fetch below fills in the rest.
        if (mPost == null) {
            mPost = new Post();
            mPost.setPostId(getIntent().getExtras().getLong("intent_post_id", -1));
        }

        getPostDetails();
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mCommentAddImageBtn.setOnClickListener(addPhotoListener);
        removeCommentImageButton.setOnClickListener(photoRemoveListener);
        mAdapter.setCommentsListener(adapterListener);
        mCommentAddImageBtn.setOnClickListener(addPhotoListener);
        removeCommentImageButton.setOnClickListener(photoRemoveListener);
        sendCommentButton.setOnClickListener(commentListener);

        Intent serviceIntent = new Intent(this, PostUploadService.class);
        // Binding with BIND_AUTO_CREATE creates the upload service if needed. mUploadService is
        // only set later, in onServiceConnected, and until then the send button does nothing.
        mIsBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard when the caller asked for it with "intent_show_keyboard". Otherwise
        // it is hidden, so returning to this screen does not leave a keyboard up.
        if (mCommentText != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("intent_show_keyboard", false))
            showKeyboard(mCommentText);
        else hideKeyboard(mCommentText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 703 and 714 are the request codes of the post-edit and comment-edit screens launched
        // below; either successful result reloads the post.
        if ((requestCode == 703 || requestCode == 714) &&
                resultCode == RESULT_OK) {
            getPostDetails();
        } else if ((requestCode == 701 || requestCode == 702)
                && resultCode == Activity.RESULT_OK && data != null) {
            // 702 is the reply screen launched by navigateToReplyScreen. The position it returns
            // becomes the scroll target that populateViews applies after the reload.
            mScrollPosition = data.getExtras().getInt("intent_post_position", 0);
            getPostDetails();
        } else if (requestCode == 712 && resultCode == Activity.RESULT_OK) {
            // On this result the screen closes at once and passes its own mPostPosition back with
            // RESULT_OK, whatever hasPostEdited holds.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("intent_post_position", mPostPosition);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if ((requestCode == 705 || requestCode == 704) &&
                resultCode == Activity.RESULT_OK) {

            if (mImagePopup != null) {
                // The path is reset before it is resolved, so a failed pick leaves the box without
                // an image rather than with the previous one.
                mCommentImagePath = "";
                if (requestCode == 705) {
                    // For 705 the popup resolves the path without a Uri; for 704 it resolves the
                    // path from the Uri the picker returned.
                    mCommentImagePath = mImagePopup.getImagePath(requestCode, null);

                } else {
                    mCommentImagePath = mImagePopup.getImagePath(requestCode, data.getData());
                    // When the Uri cannot be turned into a local path, the bitmap is loaded
                    // through Glide and saved with getImagePathForGooglePhotos. That assignment
                    // happens in a later callback, which shows the preview itself.
                    if (mCommentImagePath == null && data.getData() != null) {
                        Glide.with(this).asBitmap().load(data.getData()).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide continue with its own failure
                                // handling; the path stays null and no preview is shown.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                if (resource != null) {
                                    mCommentImagePath = mImagePopup.getImagePathForGooglePhotos(resource);
                                    if (!TextUtils.isEmpty(mCommentImagePath)) {
                                        mCommentAddImageBtn.setVisibility(View.GONE);
                                        mCommentImageLayout.setVisibility(View.VISIBLE);
                                        mCommentImageView.setImageBitmap(mCommentImagePath);
                                    }
                                }
                                // Returning true tells Glide the listener has consumed the bitmap,
                                // so the preload target receives nothing further.
                                return true;
                            }
                        }).preload();
                    }
                }

                // Covers the paths resolved directly; the Glide fallback runs this same preview
                // step on its own once its bitmap arrives.
                if (!TextUtils.isEmpty(mCommentImagePath)) {
                    mCommentAddImageBtn.setVisibility(View.GONE);
                    mCommentImageLayout.setVisibility(View.VISIBLE);
                    mCommentImageView.setImageBitmap(mCommentImagePath);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // hasPostEdited is true after any connected fetch, so in practice RESULT_CANCELED is
        // returned only when the first load could not start for lack of a connection.
        if (hasPostEdited) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("intent_post_position", mPostPosition);
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        // Unbinds before super.onBackPressed finishes the activity, so the service stops calling
        // back into a closing screen; onDestroy calls it again, and that second call does nothing.
        unbindUploadService();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unbindUploadService();
        super.onDestroy();
    }

    /**
     * Each fragment is first looked up by its tag, so when the activity is recreated the instance
     * already in the FragmentManager is reused instead of a second one being added under the same
     * tag. The fragments are added with no container, and commit() queues the addition rather than
     * running it immediately.
     */
    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mPostGetTaskFragment = (PostGetTaskFragment) fragmentManager.findFragmentByTag(POST_GET_FRAGMENT_TAG);
        if (mPostGetTaskFragment == null) {
            mPostGetTaskFragment = new PostGetTaskFragment();
            fragmentManager.beginTransaction().add(mPostGetTaskFragment, POST_GET_FRAGMENT_TAG).commit();
        }

        mPostNotifyTaskFragment = (PostNotifyTaskFragment) fragmentManager.
                findFragmentByTag(POST_NOTIFY_FRAGMENT_TAG);
        if (mPostNotifyTaskFragment == null) {
            mPostNotifyTaskFragment = new PostNotifyTaskFragment();
            fragmentManager.beginTransaction().add(mPostNotifyTaskFragment, POST_NOTIFY_FRAGMENT_TAG).commit();
        }

        mPostLikeTaskFragment = (PostLikeTaskFragment) fragmentManager.
                findFragmentByTag(POST_LIKE_TASK_FRAGMENT_TAG);
        if (mPostLikeTaskFragment == null) {
            mPostLikeTaskFragment = new PostLikeTaskFragment();
            fragmentManager.beginTransaction().add(mPostLikeTaskFragment, POST_LIKE_TASK_FRAGMENT_TAG).commit();
        }

        mPostReportTaskFragment = (PostReportTaskFragment) fragmentManager.
                findFragmentByTag(POST_REPORT_TASK_FRAGMENT);
        if (mPostReportTaskFragment == null) {
            mPostReportTaskFragment = new PostReportTaskFragment();
            fragmentManager.beginTransaction().add(mPostReportTaskFragment, POST_REPORT_TASK_FRAGMENT).commit();
        }

        mPostDeleteTaskFragment = (PostDeleteTaskFragment) fragmentManager.findFragmentByTag(DELETE_POST_FRAGENT_TAG);
        if (mPostDeleteTaskFragment == null) {
            mPostDeleteTaskFragment = new PostDeleteTaskFragment();
            fragmentManager.beginTransaction().add(mPostDeleteTaskFragment, DELETE_POST_FRAGENT_TAG).commit();
        }

        mCommentPostTaskFragment = (CommentPostTaskFragment) fragmentManager.
                findFragmentByTag(COMMENT_POST_TASK_FRAGMENT_TAG);
        if (mCommentPostTaskFragment == null) {
            mCommentPostTaskFragment = new CommentPostTaskFragment();
            fragmentManager.beginTransaction().add(mCommentPostTaskFragment, COMMENT_POST_TASK_FRAGMENT_TAG).commit();
        }

        mCommentLikeTaskFragment = (CommentLikeTaskFragment) fragmentManager.
                findFragmentByTag(COMMENT_LIKE_FRAGMENT_TAG);
        if (mCommentLikeTaskFragment == null) {
            mCommentLikeTaskFragment = new CommentLikeTaskFragment();
            fragmentManager.beginTransaction().add(mCommentLikeTaskFragment, COMMENT_LIKE_FRAGMENT_TAG).commit();
        }

        mCommentDeleteTaskFragment = (CommentDeleteTaskFragment) fragmentManager.
                findFragmentByTag(COMMENT_DELETE_FRAGMENT_TAG);
        if (mCommentDeleteTaskFragment == null) {
            mCommentDeleteTaskFragment = new CommentDeleteTaskFragment();
            fragmentManager.beginTransaction().add(mCommentDeleteTaskFragment,
                    COMMENT_DELETE_FRAGMENT_TAG).commit();
        }

        mUnsharePostTaskFragment = (UnsharePostTaskFragment) fragmentManager.
                findFragmentByTag(UNSHARE_POST_FRAGMENT_TAG);
        if (mUnsharePostTaskFragment == null) {
            mUnsharePostTaskFragment = new UnsharePostTaskFragment();
            fragmentManager.beginTransaction().add(mUnsharePostTaskFragment,
                    UNSHARE_POST_FRAGMENT_TAG).commit();
        }

        mYuduLinkTaskFragment = (YuduLinkTaskFragment) fragmentManager.
                findFragmentByTag(YUDU_LINK_FRAGMENT_TAG);
        if (mYuduLinkTaskFragment == null) {
            mYuduLinkTaskFragment = new YuduLinkTaskFragment();
            fragmentManager.beginTransaction().add(mYuduLinkTaskFragment, YUDU_LINK_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Flattens the post into the adapter's list: with screen type 1001 the post and a placeholder
     * come first, then each comment followed by its replies. A comment whose id equals
     * expandedItemId, or is in mExpandedComments, shows every reply. Any other comment with more
     * than one reply shows only the first reply, then a truncated marker item that carries the
     * full reply list. A comment with zero or one reply shows what it has. Passing -1 expands
     * nothing new.
     */
    private void populateViews(long expandedItemId) {
        if (mPost == null) return;
        // The toolbar title is only updated when the post has an author object.
        if (mPost.getPostUser() != null) updateToolbarTitle(mPost.getPostUser().getCompositeName());

        List<Object> recyclerList = new ArrayList<>();
        if (mScreenType == 1001) {
            recyclerList.add(mPost);
            recyclerList.add(new Object()); // placeholder item after the post
        }

        int expandedItemPosition = 0;
        for (Comment comment : mPost.getCommentList()) {
            recyclerList.add(comment);
            if (expandedItemId != -1 && comment.getCommentId() == expandedItemId) {
                // Taken right after the comment is added, so it is the index of that comment's
                // first reply. Example: with screen type 1001 and the first comment expanded, the
                // list is post, placeholder, comment, giving size 3, and 3 is where its first
                // reply goes.
                expandedItemPosition = recyclerList.size();

                // Remembered, so later rebuilds such as the one after a reload keep this comment
                // expanded without the id being passed again.
                mExpandedComments.add(comment.getCommentId());
                recyclerList.addAll(comment.getReplyList());
            } else if (comment.getReplyList().size() > 1 && !mExpandedComments.contains(comment.getCommentId())) {
                recyclerList.add(comment.getReplyList().get(0));
                // The marker shares its parent's comment id and holds the full reply list; the
                // adapter hands that id back through onCommentTruncateClicked to expand the
                // comment.
                Comment truncatedCommentItem = new Comment();
                truncatedCommentItem.setCommentId(comment.getCommentId());
                truncatedCommentItem.setParentComment(comment);
                truncatedCommentItem.setCommentType(Constants.FeedType.comment_reply_truncated.getIntType());
                truncatedCommentItem.setReplyList(comment.getReplyList());
                recyclerList.add(truncatedCommentItem);
            } else {
                recyclerList.addAll(comment.getReplyList());
            }
        }

        // The adapter's own list is emptied and refilled in place, then the whole data set is
        // redrawn, since items can shift anywhere after a reload or an expansion.
        mAdapter.getObjectList().clear();
        mAdapter.getObjectList().addAll(recyclerList);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(mScrollPosition);
        mCommentLayout.setVisibility(View.VISIBLE);

        // When a comment was just expanded, this second scroll overrides the mScrollPosition
        // scroll above and brings its first reply into view.
        if (expandedItemPosition > 0) {
            mManager.scrollToPosition(expandedItemPosition);
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // When offline, the spinner is stopped here because no request will run to stop it.
            if (isConnected(true)) getPostDetails();
            else mRefreshLayout.setRefreshing(false);
        }
    };

    private void getPostDetails() {
        if (isConnected(true)) {
            // The flag is set as soon as a fetch starts, not when it succeeds.
            hasPostEdited = true;
            showProgressDialog();
            // mPost is passed to the fragment, and onPostDetailsSuccess then rebuilds the list
            // from mPost.
            mPostGetTaskFragment.start(mPost);
        }
    }

    @Override
    public void onPostDetailsSuccess() {
        hideProgressDialog();
        mRefreshLayout.setRefreshing(false);
        // -1 rebuilds without expanding a new comment; comments already in mExpandedComments stay
        // open.
        populateViews(-1);
    }

    @Override
    public void onPostDetailsFailed(WebResponse response) {
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        // Only session-out and generic error codes show a message; any other failure code just
        // stops the progress indicators.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    /***** COMMENT FEED ACTIONS BLOCK ****/
    CommentsAdapter.CommentsListener adapterListener = new CommentsAdapter.CommentsListener() {
        @Override
        public void onNewsfeedItemClick(Post postItem) { }

        @Override
        public void onAvatarImageClick(long timeLineId) {
            navigateToProfileScreen(timeLineId);
        }

        @Override
        public void onTaggedUsersClick(Post itemPost) {
            navigateToTaggedUsersScreen(itemPost.getTaggedUsers());
        }

        @Override
        public void onMoreOptionsClick(Post itemPost, View view) {
            showMoreOptions(view, itemPost);
        }

        @Override
        public void onNewsFeedItemLinkClick(String url) {
            if (url != null && !url.isEmpty()) {
                // Links that contain the app's share host are resolved by the link task into a
                // profile id (see onYuduLinkSuccess); every other link opens in the web view.
                if (url.contains("sharehub.example/")) sendYuduLinkRequest(url);
                else navigateToWebView(url);
            }
        }

        @Override
        public void onNewsFeedHashtagClick(String hashTag) {
            if (hashTag != null && !hashTag.isEmpty()) {
                navigateToHashtagTimeline(hashTag);
            }
        }

        @Override
        public void onNewsFeedMentionClick(long timeLineId) {
            navigateToProfileScreen(timeLineId);
        }

        @Override
        public void onPostImageItemClick(Post itemPost, int position) {
            navigateToPostImagesScreen(itemPost);
        }

        @Override
        public void onPostVideoIconClick(Post itemPost, int position) {
            // Chooses by priority: an external video URL opens in the web view, else uploaded
            // videos open the video screen, else the image screen opens.
            if (itemPost.getExtVideo() != null && itemPost.getExtVideo().getVideoUrl() != null &&
                    !itemPost.getExtVideo().getVideoUrl().isEmpty()) {
                navigateToWebView(itemPost.getExtVideo().getVideoUrl());
            } else if (itemPost.getPostVideos() != null && !itemPost.getPostVideos().isEmpty()) {
                navigateToPostVideosScreen(itemPost);
            } else {
                navigateToPostImagesScreen(itemPost);
            }
        }

        @Override
        public void onCommentAvatarClick(Comment itemComment) {
            if (itemComment != null && itemComment.getCommentUser() != null) {
                navigateToProfileScreen(itemComment.getCommentUser().getTimeLineID());
            }
        }

        @Override
        public void onLikesCountClick(Post itemPost) {
            navigateToLikeShareUsersActivity(1, itemPost.getLikesCount(),
                    itemPost.getPostId());
        }

        @Override
        public void onCommentCountClick(Post itemPost) {
            navigateToPostDetailsScreen(itemPost, itemPost.getPostId(), false, 0,
                    1002);
        }

        @Override
        public void onShareCountClick(Post itemPost) {
            navigateToLikeShareUsersActivity(2, itemPost.getSharesCount(),
                    itemPost.getPostId());
        }

        @Override
        public void onLikeClick(Post itemPost) {
            likePost(itemPost);
        }

        @Override
        public void onCommentClick(Post itemPost) {
            // Resets the send target to a top-level comment on the post, clearing any reply
            // context left by an earlier reply tap.
            mCommentId = -1;
            mReplyId = -1;
            mCommentType = COMMENT_TYPE_COMMENT;
            showKeyboard(mCommentText);
        }

        @Override
        public void onShareClick(Post itemPost) {
            if (itemPost == null) return;
            // Unshares only when the post is a share made by the signed-in user, meaning the
            // sharer's timeline id equals the current user's. In every other case, including a
            // missing current user, it opens the share screen.
            if (!itemPost.isSharedPost() || itemPost.getSharedUser() == null ||
                    AppContext.get().getUser_2() == null ||
                    itemPost.getSharedUser().getTimeLineID() != AppContext.get().getUser_2().getTimeLineID()) {
                navigateToSharePostScreen(itemPost);
            } else {
                unSharePost();
            }
        }

        @Override
        public void onCommentImageClick(Comment itemComment) {
            if (itemComment != null && itemComment.getImagesList() != null && !itemComment.getImagesList().isEmpty()) {
                navigateToPostImagesScreen(itemComment.getImagesList().get(0));
            }
        }

        @Override
        public void onReplyImageClick(Comment itemComment) {
            if (itemComment != null && itemComment.getImagesList() != null && !itemComment.getImagesList().isEmpty()) {
                navigateToPostImagesScreen(itemComment.getImagesList().get(0));
            }
        }

        @Override
        public void onReplyReplyClick(Comment itemComment, int position) {
            String userName = "";
            // Prefills a mention unless the reply is the user's own. Example: replying to "ana"
            // puts "@ana " in the box and sets the cursor at 5, right after the space.
            if (!itemComment.getCommentUser().getUsername().equals(AppContext.get().getUser_2().getUsername())) {
                userName = "@" + itemComment.getCommentUser().getUsername() + " ";
            }

            mCommentText.setText(userName);
            mCommentText.setSelection(userName.length());
            mCommentType = COMMENT_TYPE_REPLY_REPLY;
            // The reply being answered is stored as mReplyId, and its parent comment as
            // mCommentId, so the upload names both levels.
            mReplyId = itemComment.getCommentId();
            mCommentId = itemComment.getParentComment().getCommentId();
            showKeyboard(mCommentText);
        }

        @Override
        public void onLikeClick(Comment itemComment) {
            sendLikeCommentRequest(itemComment);
        }

        @Override
        public void onReplyLikeClick(Comment itemComment) {
            sendLikeCommentRequest(itemComment);
        }

        @Override
        public void onReplyClick(Comment itemComment, int position) {
            // A direct reply targets the comment itself, with -1 as the reply id; the mention
            // prefill works as in onReplyReplyClick.
            mCommentId = itemComment.getCommentId();
            mReplyId = -1;
            String userName = "";
            if (!itemComment.getCommentUser().getUsername().equals(AppContext.get().getUser_2().getUsername())) {
                userName = "@" + itemComment.getCommentUser().getUsername() + " ";
            }

            mCommentText.setText(userName);
            mCommentText.setSelection(userName.length());
            mCommentType = COMMENT_TYPE_REPLY;
            showKeyboard(mCommentText);
        }

        @Override
        public void onCommentMoreClicked(Comment itemComment, View view) {
            showCommentMoreOptions(view, itemComment);
        }

        @Override
        public void onCommentTruncateClicked(long expandedItemID) {
            // Rebuilds the whole list with that comment expanded, not just the affected rows.
            populateViews(expandedItemID);
        }
    };

    private void showMoreOptions(View view, Post itemPost) {
        Resources res = getResources();
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);

        // Exactly one notification entry appears, labelled by the current subscription state.
        // Edit, report and delete appear only when the post allows them, and share always appears.
        if (itemPost.isNotifSubsciptionStatus())
            popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_stop_notif));
        else popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_get_notif));
        if (itemPost.isEditable())
            popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_edit));
        if (itemPost.canReport())
            popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_report));
        if (itemPost.canDelete())
            popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_delete));
        popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_share));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart by comparing their title text with the same string
                // resources used to add them; there are no item ids.
                String clickedString = item.getTitle().toString();
                if (clickedString.equals(res.getString(R.string.newsfeed_more_stop_notif)) ||
                        clickedString.equals(res.getString(R.string.newsfeed_more_get_notif))) {
                    sendNotifyRequest(itemPost);
                } else if (clickedString.equals(res.getString(R.string.newsfeed_more_edit))) {
                    navigateToNewPostScreen(0, true, itemPost);
                } else if (clickedString.equals(res.getString(R.string.newsfeed_more_report))) {
                    reportPost(itemPost);
                } else if (clickedString.equals(res.getString(R.string.newsfeed_more_delete))) {
                    deletePostRequest(itemPost);
                } else if (clickedString.equals(res.getString(R.string.newsfeed_more_share))) {
                    socialSharePost(itemPost.getShareUrl());
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void sendNotifyRequest(Post itemPost) {
        if (!isConnected(true)) {
            return;
        }
        // Flips the subscription state and redraws the row before the request runs;
        // onNotifyPostFailed flips it back.
        itemPost.setNotifSubsciptionStatus(!itemPost.isNotifSubsciptionStatus());
        mAdapter.notifyItemChanged(itemPost.getAdapterPosition());
        mPostNotifyTaskFragment.start(itemPost);
    }

    @Override
    public void onNotifyPostSuccess(Post itemPost) { }

    @Override
    public void onNotifyPostFailed(WebResponse response, Post itemPost) {
        itemPost.setNotifSubsciptionStatus(!itemPost.isNotifSubsciptionStatus());
        // The redraw is skipped when the stored adapter position no longer fits the current item
        // count, for example after the list has shrunk.
        if (itemPost.getAdapterPosition() < mManager.getItemCount()) {
            mAdapter.notifyItemChanged(itemPost.getAdapterPosition());
        }
    }

    private void likePost(Post itemPost) {
        if (isConnected(true)) {
            // Optimistic toggle: a post with 5 likes that the user has not liked becomes liked
            // with 6 at once, and row 0, where the post sits with screen type 1001, is redrawn.
            if (itemPost.getUserLikeStatus()) {
                itemPost.setUserLikeStatus(false);
                itemPost.setLikesCount(itemPost.getLikesCount() - 1);
            } else {
                itemPost.setUserLikeStatus(true);
                itemPost.setLikesCount(itemPost.getLikesCount() + 1);
            }
            mAdapter.notifyItemChanged(0);
            hasPostEdited = true;
            mPostLikeTaskFragment.start(itemPost);
        }
    }

    @Override
    public void onPostLikeSuccess(Post itemPost) {
        mAdapter.notifyItemChanged(0);
    }

    @Override
    public void onPostLikeFailed(Post itemPost, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        }
        // Reverses the optimistic toggle from likePost, so the liked post with 6 goes back to not
        // liked with 5. This also happens after a session-out.
        if (itemPost.getUserLikeStatus()) {
            itemPost.setUserLikeStatus(false);
            itemPost.setLikesCount(itemPost.getLikesCount() - 1);
        } else {
            itemPost.setUserLikeStatus(true);
            itemPost.setLikesCount(itemPost.getLikesCount() + 1);
        }
        mAdapter.notifyItemChanged(0);
    }

    private void deletePostRequest(Post itemPost) {
        if (!isConnected(true)) return;
        showProgressDialog();
        // The progress dialog stays up until the delete callback hides it.
        mPostDeleteTaskFragment.start(itemPost);
    }

    @Override
    public void onDeletePostSuccess(Post itemPost, String message) {
        // Puts the deleted post into the shared AppContext slot, the same slot onCreate reads,
        // before showing the alert.
        AppContext.get().setPost(itemPost);
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        showDismissiveAlerts(message, true);
    }

    @Override
    public void onDeletePostFailed(Post itemPost, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
    }

    private void reportPost(Post itemPost) {
        if (!isConnected(true)) return;
        showProgressDialog();
        mPostReportTaskFragment.start(itemPost);
    }

    @Override
    public void onReportPostSuccess(Post itemPost, String message) {
        // Puts the reported post into the shared slot, as onDeletePostSuccess does.
        AppContext.get().setPost(itemPost);
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        showDismissiveAlerts(message, true);
    }

    @Override
    public void onReportPostFailed(Post itemPost, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
    }

    private void socialSharePost(String url) {
        // Sends the post's share URL as plain text through the system chooser; nothing is recorded
        // on the server.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_option_title)));
    }

    private void sendYuduLinkRequest(String yuduLink) {
        if (!isConnected(true)) return;
        showProgressDialog();
        // The link is resolved by the task; success opens the matching profile by id, and the
        // profile type it also returns is not used here.
        mYuduLinkTaskFragment.start(yuduLink);
    }

    @Override
    public void onYuduLinkSuccess(String yuduLink, Profile.ProfileType profileType, long profileId) {
        hideProgressDialog();
        navigateToProfileScreen(profileId);
    }

    @Override
    public void onYuduLinkFailed(String yuduLink, WebResponse response) {
        hideProgressDialog();
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    private void unSharePost() {
        if (!isConnected(true)) return;
        showProgressDialog();
        // The request is built from mPost, the post on screen, not from the item the adapter
        // reported.
        mUnsharePostTaskFragment.start(mPost);
    }

    @Override
    public void onUnShareSuccess(Post itemPost, String message) {
        // Puts the unshared post into the shared slot, as delete and report do.
        AppContext.get().setPost(itemPost);
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        showDismissiveAlerts(message, true);
    }

    @Override
    public void onUnShareFailed(Post itemPost, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
    }

    /*************** COMMENT SEND BLOCK ****************/
    private void checkForImagePermissions() {
        // Camera and storage permissions are all requested under code 501. When
        // checkForPermissions returns true the popup opens now; otherwise it opens from
        // onPermissionsGranted under the same code.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkForPermissions(permissions, 501)) {
            showImagePopup(601);
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions, int requestCode) {
        super.onPermissionsGranted(permissions, requestCode);
        if (requestCode == 501) {
            showImagePopup(601);
        }
    }

    @Override
    public void onPermissionsDenied(String[] permissions, int requestCode) {
        super.onPermissionsDenied(permissions, requestCode);
    }

    private void showImagePopup(int requestCode) {
        // A new popup is built each time and kept in mImagePopup, which onActivityResult needs to
        // resolve the chosen image.
        mImagePopup = new ImageSelectPopup(this, requestCode);
        mImagePopup.show();
    }

    View.OnClickListener addPhotoListener = view -> checkForImagePermissions();
    View.OnClickListener photoRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the preview and the path together and restores the add-photo button, so the
            // next send carries no image.
            mCommentImageView.removeImage();
            mCommentImagePath = "";
            mCommentImageLayout.setVisibility(View.GONE);
            mCommentAddImageBtn.setVisibility(View.VISIBLE);
        }
    };

    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the service hands back a LocalBinder from the same
            // process; the service then reports comment uploads through commentServiceListener.
            PostUploadService.LocalBinder binder = (PostUploadService.LocalBinder) service;
            mUploadService = binder.getService();
            mUploadService.setServiceCommentListener(commentServiceListener);
            AppUtils.longInfo("Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mUploadService keeps its last reference until unbindUploadService clears
            // it.
            AppUtils.longInfo("Service Disconnected");
        }
    };

    PostUploadService.ServiceCommentListener commentServiceListener = new PostUploadService.ServiceCommentListener() {
        @Override
        public void onCommentImageSuccess(int postIndex, String message) {
            // The path is cleared once the upload finishes. The full reload then redraws the new
            // comment, and its callbacks hide the progress dialog opened by the send button.
            mCommentImagePath = "";
            getPostDetails();
        }

        @Override
        public void onCommentImageFailed(int commentIndex, WebResponse response) {
            mCommentImagePath = "";
            // On failure, both progress indicators are cleared here, since no reload follows.
            mRefreshLayout.setRefreshing(false);
            hideProgressDialog();
            if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
                showSessionOutError(response.getMessage());
            } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
                showDismissiveAlerts(response.getMessage());
            }
        }
    };

    private void unbindUploadService() {
        if (mIsBound) {
            // Unbinds first, then detaches the listener and drops the service reference; mIsBound
            // is reset last, so later calls skip everything.
            unbindService(mServiceConnection);
            if(mUploadService != null) {
                mUploadService.setServiceCommentListener(null);
                mUploadService = null;
            }
            mIsBound = false;
        }
    }

    View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String comment = "";
            // Trims the text, so a message of only spaces counts as empty; a send needs either
            // text or an image path.
            if (mCommentText.getText() != null) comment = mCommentText.getText().toString().trim();
            if (!comment.isEmpty() || !TextUtils.isEmpty(mCommentImagePath)) {
                // Nothing happens until the service is connected, and the box is not cleared in
                // that case, so the draft stays.
                if (mPost != null && mUploadService != null) {
                    hideKeyboard(mCommentText);
                    if (isConnected(true)) {
                        hasPostEdited = true;
                        showProgressDialog();
                        if (mCommentType == COMMENT_TYPE_REPLY_REPLY) {
                            // The target fields set by the reply taps choose the call: a reply to
                            // a reply sends both mCommentId and mReplyId, a direct reply sends -1
                            // as the reply id, and anything else is a top-level comment on the
                            // post.
                            mUploadService.startReplyWithImageUpload(mCommentId, mPost.getPostId(), mReplyId,
                                    AppUtils.getJavaEscapedString(comment), mCommentImagePath);
                        } else if (mCommentType == COMMENT_TYPE_REPLY) {
                            mUploadService.startReplyWithImageUpload(mCommentId, mPost.getPostId(), -1,
                                    AppUtils.getJavaEscapedString(comment), mCommentImagePath);
                        } else {
                            mUploadService.startCommentWithImageUpload(mPost.getPostId(), AppUtils.getJavaEscapedString(comment),
                                    mCommentImagePath);
                        }

                        // The text and preview are cleared right after the upload is queued, but
                        // mCommentImagePath is left for the service callbacks to clear.
                        mCommentText.setText("");
                        mCommentImageView.removeImage();
                        mCommentImageLayout.setVisibility(View.GONE);
                        mCommentAddImageBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    private void postComment(String comment) {
        hideKeyboard(mCommentText);
        if (isConnected(true)) {
            hasPostEdited = true;
            showProgressDialog();
            // The box is cleared before the request starts; a failure shows the error but does not
            // restore the text.
            mCommentText.setText("");
            mCommentPostTaskFragment.start(mPost.getPostId(), AppUtils.getJavaEscapedString(comment));
        }
    }

    @Override
    public void onCommentPostSuccess() {
        // Reloads the post to show the new comment; the reload's callbacks hide the progress
        // dialog opened in postComment.
        getPostDetails();
    }

    @Override
    public void onCommentPostFailed(WebResponse response) {
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    private void sendLikeCommentRequest(Comment itemComment) {
        if (isConnected(true)) {
            // Same optimistic flip as likePost, applied to a comment or reply. Only the row found
            // in the adapter list is redrawn, and nothing is redrawn when the item is no longer in
            // it.
            if (itemComment.isLikeStatus()) {
                itemComment.setLikeStatus(false);
                itemComment.setLikeCount(itemComment.getLikeCount() - 1);
            } else {
                itemComment.setLikeStatus(true);
                itemComment.setLikeCount(itemComment.getLikeCount() + 1);
            }

            // contains and indexOf locate the row by the item's equality, then redraw just that
            // position.
            if (mAdapter.getObjectList().contains(itemComment)) {
                mAdapter.notifyItemChanged(mAdapter.getObjectList().indexOf(itemComment));
            }

            hasPostEdited = true;
            mCommentLikeTaskFragment.start(itemComment);
        }
    }

    @Override
    public void onCommentLikeSuccess(Comment itemComment) {
        if (mAdapter.getObjectList().contains(itemComment)) {
            mAdapter.notifyItemChanged(mAdapter.getObjectList().indexOf(itemComment));
        }
    }

    @Override
    public void onCommentLikeFailed(Comment itemComment, WebResponse response) {
        // A session-out shows its error and returns before the rollback below, so the optimistic
        // change stays on screen.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
            return;
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }

        // Every other failure reverses the flip from sendLikeCommentRequest, so a comment liked up
        // to 3 goes back to 2 and unliked.
        if (itemComment.isLikeStatus()) {
            itemComment.setLikeStatus(false);
            itemComment.setLikeCount(itemComment.getLikeCount() - 1);
        } else {
            itemComment.setLikeStatus(true);
            itemComment.setLikeCount(itemComment.getLikeCount() + 1);
        }

        if (mAdapter.getObjectList().contains(itemComment)) {
            mAdapter.notifyItemChanged(mAdapter.getObjectList().indexOf(itemComment));
        }
    }

    private void showCommentMoreOptions(View view, Comment comment) {
        Resources res = getResources();
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // Every comment offers both entries; which comments show this menu is up to the adapter.
        popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_edit));
        popupMenu.getMenu().add(res.getString(R.string.newsfeed_more_delete));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String clickedString = item.getTitle().toString();
                if (clickedString.equals(res.getString(R.string.newsfeed_more_edit))) {
                    navigateToCommentEditScreen(comment);
                } else if (clickedString.equals(res.getString(R.string.newsfeed_more_delete))) {
                    deleteCommentRequest(comment);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void deleteCommentRequest(Comment comment) {
        if (isConnected(true)) {
            showProgressDialog();
            // Only the comment id is sent, and success reloads the whole post rather than removing
            // the row locally.
            mCommentDeleteTaskFragment.start(comment.getCommentId());
        }
    }

    @Override
    public void onDeleteCommentSuccess() {
        // The reload's callbacks hide the progress dialog opened in deleteCommentRequest.
        getPostDetails();
    }

    @Override
    public void onDeleteCommentFailed(WebResponse response) {
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    /**************** COMMENT SEND BLOCK ENDS ****************/

    /**************** PAGE NAVIGATIONS ****************/
    private void navigateToNewPostScreen(int postType, boolean isEdit, Post post) {
        Intent intent = new Intent(this, NewPostActivity.class);
        intent.putExtra("intent_edit_post", isEdit);
        // A postType of 0 means no type extra is sent; the edit path below always passes 0.
        if (postType != 0) {
            intent.putExtra("intent_new_post_type", postType);
        }

        if (post != null) {
            // The post travels through the shared AppContext slot rather than the intent; only the
            // author's timeline id, when there is an author, goes into the intent.
            AppContext.get().setPost(post);
            if (post.getPostUser() != null) {
                intent.putExtra("intent_timeline_id", post.getPostUser().getTimeLineID());
            }
        }
        // A successful 703 result makes onActivityResult reload this post.
        startActivityForResult(intent, 703);
    }

    private void navigateToReplyScreen(long commentId, int position, boolean isReplyOfreply, long replyId) {
        // mPost is placed in the shared slot for the reply screen, and the 702 result returns a
        // scroll position and triggers a reload.
        AppContext.get().setPost(mPost);
        Intent intent = new Intent(this, ReplyListActivity.class);
        intent.putExtra("intent_comment_id", commentId);
        intent.putExtra("intent_post_position", position);
        intent.putExtra("intent_reply_to_reply", isReplyOfreply);
        intent.putExtra("intent_reply_id", replyId);
        startActivityForResult(intent, 702);
    }

    private void navigateToCommentEditScreen(Comment comment) {
        Intent intent = new Intent(this, CommentEditActivity.class);
        intent.putExtra("intent_comment_id", comment.getCommentId());
        intent.putExtra("intent_comment", comment.getDescription());
        // Only the id and current text are sent; a successful 714 result reloads the post.
        startActivityForResult(intent, 714);
    }
    /**************** PAGE NAVIGATIONS END ****************/
}
