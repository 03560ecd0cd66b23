/*
 * Shows one comment and its replies from a post and lets the user reply (optionally with an
 * image), like, edit or delete comments there. The post arrives through AppContext and is cleared
 * on read. The comment id, reply target and list position come from intent extras. Replies go
 * through the bound PostUploadService. Likes, deletes and post reloads go through tag-found task
 * fragments whose callbacks this activity implements. Most successful writes end in
 * getPostDetails, whose success rebuilds the list through populateViews. hasPostEdited decides the
 * result returned on back press.
 */
package com.galterel.yudu.activities;

import android.Manifest;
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.services.PostUploadService;
import com.galterel.yudu.taskfragments.CommentDeleteTaskFragment;
import com.galterel.yudu.taskfragments.CommentLikeTaskFragment;
import com.galterel.yudu.taskfragments.CommentReplyPostTaskFragment;
import com.galterel.yudu.taskfragments.PostGetTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.ImageSelectPopup;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class ReplyListActivity extends BaseActivity implements PostGetTaskFragment.PostGetDetailsTaskCallbacks,
        CommentReplyPostTaskFragment.CommentReplyTaskCallbacks, CommentLikeTaskFragment.CommentLikeTaskCallbacks,
        CommentDeleteTaskFragment.CommentDeleteTaskCallbacks {

    /**
     * Tags let initializeTaskFragments find fragments already in the FragmentManager, for example
     * after the activity is recreated, so it does not add duplicates.
     */
    private static final String REPLY_TASK_FRAGMENT_TAG = "reply_task_fragment_tag";
    private static final String POST_GET_FRAGMENT_TAG = "post_get_fragment_tag";
    private static final String COMMENT_DELETE_FRAGMENT_TAG = "comment_delete_fragment_tag";
    private static final String COMMENT_LIKE_FRAGMENT_TAG = "comment_like_fragment_tag";

    /**
     * Taken from AppContext in onCreate and passed to the post-get fragment on reload;
     * populateViews reads its comment list each time the list is rebuilt.
     */
    private Post mPost;
    private CustomEditText mReplyText;
    private CommentsAdapter mAdapter;
    /**
     * Id of the comment whose thread is shown; populateViews matches it against the post's
     * comments, and every reply is sent with it.
     */
    private long mCommentId;
    /**
     * Id of the reply being answered, or -1 when the reply targets the top comment; each send and
     * onReplyClick reset it to -1.
     */
    private long mReplyId;
    private FrameLayout mCommentImageLayout;
    private QImageView mCommentImageView;
    /**
     * Local path of the image attached to the next reply; null or empty means no image, and
     * addPhotoListener uses this to choose between a message and picking.
     */
    private String mReplyImagePath;
    private boolean isReplyToReply;
    /**
     * Set by sends, likes and reloads; when true, onBackPressed returns RESULT_OK with
     * mCommentPosition instead of RESULT_CANCELED.
     */
    private boolean hasPostEdited;
    private PostUploadService mUploadService;
    private ImageSelectPopup mImagePopup;
    /**
     * Whether bindService succeeded; unbindUploadService checks it, so the second of the
     * back-press and onDestroy calls does not unbind again.
     */
    private boolean mIsBound;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * List position from the intent, returned unchanged to the caller on back press when something
     * was edited.
     */
    private int mCommentPosition;

    private CommentReplyPostTaskFragment mReplyTaskFragment;
    private PostGetTaskFragment mPostGetTaskFragment;
    private CommentDeleteTaskFragment mCommentDeleteTaskFragment;
    private CommentLikeTaskFragment mCommentLikeTaskFragment;


    /**
     * Offline, no request is made, so the spinner is stopped here; online, the reload callbacks
     * stop it.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(isConnected(true)) {
                getPostDetails();
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Only the comment and reply callbacks act; the post-level callbacks do nothing on this
     * screen.
     */
    CommentsAdapter.CommentsListener adapterListener = new CommentsAdapter.CommentsListener() {
        @Override
        public void onCommentClick(Post post) {

        }

        @Override
        public void onLikeClick(Post post) {

        }

        @Override
        public void onLikesCountClick(Post post) {

        }

        @Override
        public void onCommentCountClick(Post post) {

        }

        @Override
        public void onShareCountClick(Post post) {

        }

        @Override
        public void onShareClick(Post post) {

        }


        @Override
        public void onPostImageItemClick(Post post, int pos) {

        }

        @Override
        public void onPostVideoIconClick(Post post, int pos) {

        }

        @Override
        public void onMoreOptionsClick(Post post, View view) {

        }

        @Override
        public void onCommentImageClick(Comment comment) {
            // Only the first image of the comment is opened.
            if (comment != null && comment.getImagesList() != null && !comment.getImagesList().isEmpty()) {
                navigateToPostImagesScreen(comment.getImagesList().get(0));
            }
        }

        @Override
        public void onReplyClick(Comment comment, int position) {
            // Replying to the top comment: the reply id and any mention prefix are cleared.
            showKeyboard(mReplyText);
            mReplyId = -1;
            isReplyToReply = false;
            mReplyText.setText("");
        }

        @Override
        public void onReplyImageClick(Comment comment) {
            if (comment != null && comment.getImagesList() != null && !comment.getImagesList().isEmpty()) {
                navigateToPostImagesScreen(comment.getImagesList().get(0));
            }
        }

        @Override
        public void onReplyReplyClick(Comment comment, int position) {
            showKeyboard(mReplyText);
            // The input is prefilled with a mention and the cursor placed after it; for username
            // "sam" the text is "@sam " and the selection is at 5.
            mReplyId = comment.getCommentId();
            isReplyToReply = true;
            String appendText = "@" + comment.getCommentUser().getUsername() + " ";
            mReplyText.setText(appendText);
            mReplyText.setSelection(appendText.length());
        }

        @Override
        public void onNewsFeedMentionClick(long userId) {

        }

        @Override
        public void onNewsFeedHashtagClick(String tag) {

        }

        @Override
        public void onNewsFeedItemLinkClick(String link) {

        }

        @Override
        public void onNewsfeedItemClick(Post post) {

        }


        @Override
        public void onAvatarImageClick(long userId) {

        }

        @Override
        public void onCommentAvatarClick(Comment comment) {
        }

        @Override
        public void onLikeClick(Comment comment) {
            sendLikeCommentRequest(comment);

        }

        @Override
        public void onReplyLikeClick(Comment comment) {
            sendLikeCommentRequest(comment);
        }

        @Override
        public void onCommentMoreClicked(Comment comment, View view) {
            showCommentMoreOptions(view, comment);
        }

        @Override
        public void onCommentTruncateClicked(long commentId) {
            // Rebuilds the whole list from mPost.
            populateViews(commentId);
        }

        @Override
        public void onTaggedUsersClick(Post post) {

        }
    };


    /**
     * Only one image can be attached; with one present a message is shown instead, and the close
     * button (photoRemoveListener) removes it.
     */
    View.OnClickListener addPhotoListener = view -> {
        if(!TextUtils.isEmpty(mReplyImagePath)){
            showDismissiveAlerts("Remove Added Photo");
        } else{
            checkForImagePermissions();
        }
    };

    /**
     * Clears the preview and the path, so the next send carries no image.
     */
    View.OnClickListener photoRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCommentImageView.removeImage();
            mReplyImagePath = "";
            mCommentImageLayout.setVisibility(View.GONE);
        }
    };

    View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String commentText = "";
            if (mReplyText.getText() != null) {
                commentText = mReplyText.getText().toString().trim();
            }
            // Text is trimmed, so whitespace-only input does nothing. It also does nothing while
            // mPost or mUploadService is null.
            if(!commentText.isEmpty() && mPost != null && mUploadService != null) {
                hideKeyboard(mReplyText);
                if (isConnected(true)) {
                    // Set before the upload result is known, so back press reports RESULT_OK even
                    // if the upload later fails.
                    hasPostEdited = true;
                    showProgressDialog();
                    // Input, reply target and preview are reset right after the hand-off, but
                    // mReplyImagePath stays set until the service reports back through
                    // commentServiceListener.
                    mReplyText.setText("");

                    // A mReplyId of -1 sends the reply to the top comment; the progress dialog
                    // shown above is hidden by the reload or failure callback.
                    mUploadService.startReplyWithImageUpload(mCommentId, mPost.getPostId(),
                            mReplyId, AppUtils.getJavaEscapedString(commentText), mReplyImagePath);
                    mReplyId = -1;
                    isReplyToReply = false;
                    mCommentImageView.removeImage();
                    mCommentImageLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * mUploadService stays null until onServiceConnected runs, so the send button does nothing
     * before the bind completes. The listener registered there routes reply results back to this
     * activity. onServiceDisconnected leaves the fields unchanged.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PostUploadService.LocalBinder localBinder = (PostUploadService.LocalBinder) service;
            mUploadService = localBinder.getService();
            mUploadService.setServiceCommentListener(commentServiceListener);
            AppUtils.longInfo("Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppUtils.longInfo("Service Disconnected");

        }
    };

    PostUploadService.ServiceCommentListener commentServiceListener = new PostUploadService.ServiceCommentListener() {

        // Success clears the attached path and reloads the post; the reload's callbacks hide the
        // dialog shown in commentListener.
        @Override
        public void onCommentImageSuccess(int requestId, String path) {
            mReplyImagePath = "";
            getPostDetails();
        }

        // Failure stops the spinner and dialog; session-out and error codes get their own alerts,
        // and any other code only dismisses the dialog.
        @Override
        public void onCommentImageFailed(int requestId, WebResponse response) {
            mReplyImagePath = "";
            mRefreshLayout.setRefreshing(false);
            hideProgressDialog();
            if(response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
                showSessionOutError(response.getMessage());
            } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)){
                showDismissiveAlerts(response.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_list);
        // When the AppContext flag is false the activity stops after setting the layout: no views
        // are bound, no task fragments are added and the service is not bound.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }
        mRefreshLayout = findViewById(R.id.id_refresh_layout);
        RecyclerView mReplyList = findViewById(R.id.id_recyclerview);
        mCommentImageLayout = findViewById(R.id.id_reply_image_layout);
        ImageView addPhotoBtn = findViewById(R.id.id_add_photo_btn);
        mCommentImageView = findViewById(R.id.id_reply_image_view);
        ImageView imageCloseBtn = findViewById(R.id.id_image_close_btn);
        mReplyText = findViewById(R.id.id_comment_text);
        ImageView mSendBtn = findViewById(R.id.id_send_comment_btn);


        String title = getResources().getString(R.string.comment_reply_title);
        setupToolbar(title, false, false);

        // Runs before anything can start a task, so the fragment fields are set when the listeners
        // fire.
        initializeTaskFragments();

        mAdapter = new CommentsAdapter();
        mAdapter.setScreenType(1002);
        // The hand-off is one-shot: the post is read and then cleared from AppContext.
        mPost = AppContext.get().getPost();
        AppContext.get().setPost(null);
        if (getIntent().getExtras() != null) {
            // Each extra defaults to -1 or false when missing; if there are no extras at all, the
            // fields keep Java defaults (0, false).
            mCommentId = getIntent().getExtras().getLong("intent_comment_id", -1);
            mCommentPosition = getIntent().getExtras().getInt("intent_post_position", -1);
            isReplyToReply = getIntent().getExtras().getBoolean("intent_reply_to_reply", false);
            mReplyId = getIntent().getExtras().getLong("intent_reply_id", -1);
        }
        mReplyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mReplyList.setAdapter(mAdapter);

        mCommentImageLayout.setVisibility(View.GONE);
        // Fills the list and, when opened as a reply to a reply, prefills the mention.
        populateViews(-1);
        showKeyboard(mReplyText);
        mRefreshLayout.setOnRefreshListener(refreshListener);

        addPhotoBtn.setOnClickListener(addPhotoListener);
        imageCloseBtn.setOnClickListener(photoRemoveListener);
        mSendBtn.setOnClickListener(commentListener);
        mAdapter.setCommentsListener(adapterListener);

        Intent replyIntent = new Intent(this, PostUploadService.class);
        // Binding is asynchronous; mIsBound records only whether it was requested successfully.
        mIsBound = bindService(replyIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        // The caller gets the list position only when this screen changed something.
        if(hasPostEdited){
            Intent dataIntent = new Intent();
            dataIntent.putExtra("intent_post_position", mCommentPosition);
            setResult(RESULT_OK, dataIntent);
        } else{
            setResult(RESULT_CANCELED);
        }
        // Unbinding before super.onBackPressed removes the service listener before the activity
        // finishes.
        unbindUploadService();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also reached after back press; mIsBound keeps the second call from unbinding again.
        unbindUploadService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 714 is the request code navigateToCommentEditScreen uses, so a successful edit reloads
        // the post.
        if (requestCode == 714 && resultCode == RESULT_OK) {
            getPostDetails();
        } else if ((requestCode == 705 || requestCode == 704)
                && resultCode == RESULT_OK) {
            // mImagePopup is created only by showImagePopup; without it no path can be resolved.
            if (mImagePopup != null) {
                mReplyImagePath = "";
                // For 705 the popup gets no data; for 704 it gets the returned URI.
                if (requestCode == 705) {
                    mReplyImagePath = mImagePopup.getImagePath(requestCode, null);
                } else {

                    mReplyImagePath = mImagePopup.getImagePath(requestCode, intent.getData());
                    // No local path for the picked image; try to obtain it from the decoded bitmap
                    if (mReplyImagePath == null) {
                        if (intent.getData() != null) {
                            // Glide decodes the URI asynchronously, so the path and preview are
                            // set after onActivityResult has returned. If loading fails, nothing
                            // is attached.
                            Glide.with(this).asBitmap().load(intent.getData()).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (resource != null) {
                                        mReplyImagePath = mImagePopup.getImagePathForGooglePhotos(resource);
                                        if (!TextUtils.isEmpty(mReplyImagePath)) {
                                            mCommentImageLayout.setVisibility(View.VISIBLE);
                                            mCommentImageView.setImageBitmap(mReplyImagePath);
                                        }
                                    }
                                    return true;
                                }
                            }).preload();
                        }
                    }
                }
                // Covers the synchronous cases; while the Glide load is pending the path is null,
                // so this is skipped.
                if (!TextUtils.isEmpty(mReplyImagePath)) {
                    mCommentImageLayout.setVisibility(View.VISIBLE);
                    mCommentImageView.setImageBitmap(mReplyImagePath);
                }
            }
        }
    }

    /**
     * Each fragment is looked up by tag and only created and added, without a view, when absent,
     * so a recreated activity reuses existing ones.
     */
    private void initializeTaskFragments() {
        FragmentManager fm = getSupportFragmentManager();

        mReplyTaskFragment = (CommentReplyPostTaskFragment) fm.findFragmentByTag(REPLY_TASK_FRAGMENT_TAG);
        if (mReplyTaskFragment == null) {
            mReplyTaskFragment = new CommentReplyPostTaskFragment();
            fm.beginTransaction().add(mReplyTaskFragment, REPLY_TASK_FRAGMENT_TAG).commit();
        }

        mPostGetTaskFragment = (PostGetTaskFragment) fm.findFragmentByTag(POST_GET_FRAGMENT_TAG);
        if (mPostGetTaskFragment == null) {
            mPostGetTaskFragment = new PostGetTaskFragment();
            fm.beginTransaction().add(mPostGetTaskFragment, POST_GET_FRAGMENT_TAG).commit();
        }

        mCommentLikeTaskFragment = (CommentLikeTaskFragment) fm.findFragmentByTag(COMMENT_LIKE_FRAGMENT_TAG);
        if (mCommentLikeTaskFragment == null) {
            mCommentLikeTaskFragment = new CommentLikeTaskFragment();
            fm.beginTransaction().add(mCommentLikeTaskFragment, COMMENT_LIKE_FRAGMENT_TAG).commit();
        }
        mCommentDeleteTaskFragment = (CommentDeleteTaskFragment) fm.findFragmentByTag(COMMENT_DELETE_FRAGMENT_TAG);
        if (mCommentDeleteTaskFragment == null) {
            mCommentDeleteTaskFragment = new CommentDeleteTaskFragment();
            fm.beginTransaction().add(mCommentDeleteTaskFragment, COMMENT_DELETE_FRAGMENT_TAG).commit();
        }

    }

    private void populateViews(long commentId) {
        if (mPost == null) return;
        ArrayList<Object> feedList = new ArrayList<>();
        String appendText = "";
        for (Comment comment : mPost.getCommentList()) {
            if(comment.getCommentId() == mCommentId) {
                feedList.add(comment);
                feedList.addAll(comment.getReplyList());
                if (isReplyToReply && mReplyId != -1) {
                    for (Comment comment1 : comment.getReplyList()) {
                        // No break, so the last reply with that id sets the prefix.
                        if (comment1.getCommentId() == mReplyId)
                            appendText = "@" + comment1.getCommentUser().getUsername() + " ";
                    }
                }
                break;
            }
        }
        // The adapter's own list is cleared and refilled in place, followed by a full refresh.
        mAdapter.getObjectList().clear();
        mAdapter.getObjectList().addAll(feedList);
        mAdapter.notifyDataSetChanged();
        // The input is overwritten only when a matching reply was found.
        if(isReplyToReply && !TextUtils.isEmpty(appendText)) {
            mReplyText.setText(appendText);
            mReplyText.setSelection(appendText.length());
        }
    }

    /**
     * The like is applied to the row before the request is sent: a liked comment with 3 likes
     * becomes unliked with 2. Offline, nothing changes.
     */
    private void sendLikeCommentRequest(@NonNull Comment comment) {
        if (isConnected(true)) {
            if (comment.isLikeStatus()) {
                comment.setLikeStatus(false);
                comment.setLikeCount(comment.getLikeCount() - 1);
            } else {
                comment.setLikeStatus(true);
                comment.setLikeCount(comment.getLikeCount() + 1);
            }
            mAdapter.notifyItemChanged(mAdapter.getObjectList().indexOf(comment));
            hasPostEdited = true;
            mCommentLikeTaskFragment.start(comment);
        }
    }

    @Override
    public void onCommentLikeSuccess(Comment comment) {
        // The row is refreshed only if this comment object is still in the adapter list, which a
        // reload may have replaced.
        if (mAdapter.getObjectList().contains(comment)) {
            mAdapter.notifyItemChanged(mAdapter.getObjectList().indexOf(comment));
        }
    }

    @Override
    public void onCommentLikeFailed(Comment comment, WebResponse response) {
        // Session-out returns before touching the row; otherwise the row is redrawn from the
        // comment's current state.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
            return;
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        if (mAdapter.getObjectList().contains(comment)) {
            mAdapter.notifyItemChanged(mAdapter.getObjectList().indexOf(comment));
        }
    }

    /**
     * Shows the progress dialog, which onPostDetailsSuccess and onPostDetailsFailed hide; a reload
     * also counts as an edit for the back-press result.
     */
    private void getPostDetails() {
        if (isConnected(true)) {
            hasPostEdited = true;
            showProgressDialog();
            mPostGetTaskFragment.start(mPost);
        }
    }

    /**
     * Clears the input and rebuilds the list; populateViews may prefill the mention again while
     * isReplyToReply is still true.
     */
    @Override
    public void onPostDetailsSuccess() {
        mReplyText.setText("");
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        populateViews(-1);
    }

    @Override
    public void onPostDetailsFailed(WebResponse response) {
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    /**
     * Started with 714, so onActivityResult reloads the post after a successful edit.
     */
    private void navigateToCommentEditScreen(Comment comment) {
        Intent intent = new Intent(ReplyListActivity.this, CommentEditActivity.class);
        intent.putExtra("intent_comment_id", comment.getCommentId());
        intent.putExtra("intent_comment", comment.getDescription());
        startActivityForResult(intent, 714);

    }

    /**
     * The menu items have no ids, so the click is matched by title text against the same string
     * resources.
     */
    private void showCommentMoreOptions(View anchorView, Comment comment) {
        Resources r = getResources();
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu mPopupMenu = new PopupMenu(contextThemeWrapper, anchorView);
        mPopupMenu.getMenu().add(r.getString(R.string.newsfeed_more_edit));
        mPopupMenu.getMenu().add(r.getString(R.string.newsfeed_more_delete));
        mPopupMenu.setOnMenuItemClickListener(item -> {
            String mainText = item.getTitle().toString();
            if (mainText.equals(r.getString(R.string.newsfeed_more_edit))) {
                navigateToCommentEditScreen(comment);
            } else if (mainText.equals(r.getString(R.string.newsfeed_more_delete))) {
                deleteCommentRequest(comment);
            }
            return true;
        });
        mPopupMenu.show();
    }

    /**
     * The dialog is hidden by the reload that follows success, or by onDeleteCommentFailed.
     */
    private void deleteCommentRequest(Comment comment) {
        if (isConnected(true)) {
            showProgressDialog();
            mCommentDeleteTaskFragment.start(comment.getCommentId());
        }
    }

    @Override
    public void onDeleteCommentSuccess() {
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

    /**
     * If checkForPermissions returns true the popup opens at once; otherwise onPermissionsGranted
     * opens it when request 501 is granted.
     */
    private void checkForImagePermissions() {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkForPermissions(permissionList, 501)) {
            showImagePopup(601);
        }
    }

    @Override
    public void onPermissionsGranted(String[] perms, int req) {
        super.onPermissionsGranted(perms, req);
        if (req == 501)
            showImagePopup(601);
    }

    /**
     * A denial adds nothing beyond the base handling; no popup is shown.
     */
    @Override
    public void onPermissionsDenied(String[] perms, int req) {
        super.onPermissionsDenied(perms, req);
    }

    /**
     * Each call replaces the previous popup, and onActivityResult reads the image path from the
     * latest one.
     */
    private void showImagePopup(int requestCode) {
        mImagePopup = new ImageSelectPopup(this, requestCode);
        mImagePopup.show();
    }

    /**
     * Clears the service's listener and the reference so service callbacks no longer reach this
     * activity.
     */
    private void unbindUploadService() {
        if(mIsBound) {
            unbindService(mServiceConnection);
            if (mUploadService != null) {
                mUploadService.setServiceCommentListener(null);
                mUploadService = null;
            }
            mIsBound = false;
        }
    }

    /**
     * Sends a text-only reply to mCommentId through the reply task fragment; the results arrive in
     * onReplySuccess or onReplyFailed.
     */
    private void postReply(String comment) {
        hideKeyboard(mReplyText);
        if (isConnected(true)) {
            showProgressDialog();
            hasPostEdited = true;
            mReplyTaskFragment.start(mPost.getPostId(), mCommentId, AppUtils.getJavaEscapedString(comment));
        }
    }

    /**
     * As with other writes, success reloads the post, which hides the dialog.
     */
    @Override
    public void onReplySuccess() {
        getPostDetails();
    }

    /**
     * Failure stops the spinner and dialog, then shows the session-out or error alert.
     */
    @Override
    public void onReplyFailed(WebResponse response) {
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }
}
