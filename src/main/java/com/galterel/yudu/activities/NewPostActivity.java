/*
 * Runs the screen for writing a new post or editing an existing one. The intent extras give the
 * target timeline, the profile type and the kind of post, while the post being edited arrives
 * through the AppContext singleton. Typing after an "@" starts a friend search through a retained
 * task fragment, and the results fill the autocomplete drop-down. Photos and videos picked through
 * an image popup collect in a media list. Either non-blank text or at least one media item enables
 * the Post button. A new post goes to a bound upload service and an edit goes to an edit task
 * fragment; on success either path unbinds the service and finishes with RESULT_OK.
 */
package com.galterel.yudu.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galterel.yudu.R;
import com.galterel.yudu.adapters.MediaListAdapter;
import com.galterel.yudu.adapters.UsersListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.PostMedia;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.fragments.PostPageFragment;
import com.galterel.yudu.services.PostUploadService;
import com.galterel.yudu.taskfragments.FriendSearchTaskFragment;
import com.galterel.yudu.taskfragments.GetPagesListTaskFragment;
import com.galterel.yudu.taskfragments.PostEditTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.FontUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.CustomTypefaceSpan;
import com.galterel.yudu.widgets.ImageSelectPopup;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewPostActivity extends BaseActivity implements PostEditTaskFragment.PostEditTaskCallbacks, FriendSearchTaskFragment.FriendsSearchTaskCallbacks, GetPagesListTaskFragment.GetPagesTaskCallbacks, PostPageFragment.PostPageFragmentCallBacks {

    /**
     * Tags for the retained task fragments, so that initializeTaskFragments finds the same
     * instances again after the activity is recreated.
     */
    private final static String POST_EDIT_FRAGMENT_TAG = "post_edit_fragment_tag";
    private final static String SEARCH_FRAGMENT_TAG = "search_fragment_tag";
    private final static String GET_PAGES_LIST_TASK_FRAGMENT = "get_page_list_task_fragment";

    private CustomTextView mTitleText, mPostButton, mNameText;
    private QImageView mAvatarImage;
    private AutoCompleteTextView mNewPostText;

    private LinearLayout mExtrasLayout;
    private ImageView mPhotoIcon, mVideoIcon, mTagIcon;

    // Services

    private PostUploadService mUploadService;
    /**
     * Set from the result of bindService and cleared by unbindUploadService, so that the service
     * is unbound at most once even though back, success and onDestroy all try to unbind it.
     */
    private boolean mIsBound;

    /**
     * Read from the intent as 801, 802 or 803 (see updateViews); it stays -1 when the extra is
     * absent, and then no picker opens automatically.
     */
    private int mPostType;
    private boolean isEdit;

    /**
     * Users chosen on the tag screen; uploadPost joins their IDs into the user_tags parameter, and
     * populateTaggedUsers shows them beside the author's name.
     */
    private ArrayList<User> mTaggedList;

    /**
     * Backing list of UsersListAdapter; onFriendsSearchSuccess replaces its contents in place, so
     * the adapter keeps the same list reference.
     */
    private ArrayList<User> mMentionedList;
    private UsersListAdapter mUsersListAdapter;
    private FriendSearchTaskFragment mFriendSearchTaskFragment;

    private PostEditTaskFragment mPostEditTaskFragment;

    /**
     * Photos and videos attached to the post, in the order they were added; the Post button logic
     * and the 10-item limit both read its size.
     */
    private ArrayList<PostMedia> mPostMediaList;
    private MediaListAdapter mMediaListAdapter;
    private NestedScrollView mScrollView;

    /**
     * The post being edited, or null for a new post; onRetainCustomNonConfigurationInstance hands
     * it back after a configuration change.
     */
    private Post mEditedPost;

    /**
     * Timeline the new post is sent to; updateViews compares it with the signed-in user's own
     * timeline to pick the hint text.
     */
    private long mTimelineId;
    private String mUserName;

    /**
     * List position of the edited post, returned unchanged in the result intent so the caller can
     * locate the row to refresh.
     */
    private int mPostPos;
    /**
     * Page chosen in PostPageFragment; when set, uploadPost adds it as as_page, and choosing the
     * user again resets it to null.
     */
    private Page mPage;
    private LinearLayout mPostDifferentLayout;

    private GetPagesListTaskFragment mGetPagesListTaskFragment;

    private Profile.ProfileType mProfileType;

    /**
     * Most recently shown picker popup; onActivityResult reads the file path and the popup type
     * (601 or 602) from it, so it must outlive the trip to the camera or gallery.
     */
    private ImageSelectPopup mImagePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        // When this AppContext flag is not set, setup stops right after the layout is inflated: no
        // views are looked up, no listeners are set and no service is bound. mIsBound then stays
        // false, which keeps the later unbind calls harmless.
        if(!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        FrameLayout containerLayout = findViewById(R.id.id_toolbar_container);
        CustomTextView cancelText = findViewById(R.id.id_cancel_text);
        mTitleText = findViewById(R.id.id_title_text);
        mPostButton = findViewById(R.id.id_post_text);
        mAvatarImage = findViewById(R.id.id_avatar_image);
        mNameText = findViewById(R.id.id_item_title_text);

        mPostDifferentLayout = findViewById(R.id.id_post_different_layout);
        mScrollView = findViewById(R.id.id_nested_scrollview);

        mNewPostText = findViewById(R.id.id_new_post_text);
        RecyclerView mediaList = findViewById(R.id.id_new_post_media_list);
        mExtrasLayout = findViewById(R.id.id_extras_layout);

        mPhotoIcon = findViewById(R.id.id_new_photo_icon);
        mVideoIcon = findViewById(R.id.id_new_video_icon);
        mTagIcon = findViewById(R.id.id_new_tag_icon);

        // Every extra has a default, so a partial intent still works: the type is -1, the timeline
        // is -1 and the username and profile type strings are empty. The position is read only for
        // edits.
        if(getIntent().getExtras() != null) {
            isEdit = getIntent().getExtras().getBoolean("intent_edit_post", false);
            if(isEdit) {
                mPostPos = getIntent().getExtras().getInt("intent_post_position", 0);
            }
            mPostType = getIntent().getExtras().getInt("intent_new_post_type", -1);
            mTimelineId = getIntent().getExtras().getLong("intent_timeline_id", -1);
            mProfileType = Profile.ProfileType.from(getIntent().getExtras().getString("intent_profile_type", ""));
            mUserName = getIntent().getExtras().getString("intent_username", "");
        }

        // The task fragments must exist before any listener can start a search or an edit, and
        // before updateViews may trigger one.
        initializeTaskFragments();

        setToolbarheight(containerLayout);

        mTaggedList = new ArrayList<>();

        // The post to edit is passed through the AppContext singleton rather than the intent. It
        // is cleared at once so it is taken only once; a screen recreated after a configuration
        // change keeps it through the retained instance. A missing post forces isEdit off even
        // when the intent asked for an edit.
        mEditedPost = getLastCustomNonConfigurationInstance() != null
                ? (Post) getLastCustomNonConfigurationInstance() : AppContext.get().getPost();
        AppContext.get().setPost(null);

        if(mEditedPost == null) {
            isEdit = false;
        }

        mMentionedList = new ArrayList<>();

        mUsersListAdapter = new UsersListAdapter(this, R.layout.global_search_item_layout, mMentionedList);
        // A threshold of 1 lets the drop-down open as soon as a single character is typed, because
        // the watcher itself decides when a mention search is needed.
        mNewPostText.setThreshold(1);
        mNewPostText.setAdapter(mUsersListAdapter);

        mPostMediaList = new ArrayList<>();

        mMediaListAdapter = new MediaListAdapter(mPostMediaList, mMediaAdapterListener);
        mediaList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
        mediaList.setAdapter(mMediaListAdapter);
        mediaList.addItemDecoration(new ItemDecorator());
        mediaList.setNestedScrollingEnabled(false);

        // All listeners are attached before updateViews because that method can call performClick
        // on the tag icon for post type 803, which only works once tagListener is set.
        cancelText.setOnClickListener(backListener);
        mPostDifferentLayout.setOnClickListener(postDifferentListener);
        mNewPostText.addTextChangedListener(mTextWatcher);
        mUsersListAdapter.setAdapterListener(usersListener);
        mPostButton.setOnClickListener(postListener);
        mPhotoIcon.setOnClickListener(photoListener);
        mVideoIcon.setOnClickListener(videoListener);
        mTagIcon.setOnClickListener(tagListener);

        updateViews();

        Intent intent = new Intent(this, PostUploadService.class);
        // The binding is asynchronous; mUploadService stays null until onServiceConnected runs,
        // and uploadPost relies on it being set by then.
        mIsBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        unbindUploadService();
        super.onBackPressed();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mEditedPost;
    }

    @Override
    protected void onDestroy() {
        unbindUploadService();
        super.onDestroy();
    }

    /**
     * Clearing the service listener before dropping the reference means no upload callback can
     * reach this activity after it unbinds. Calling this method more than once has no further
     * effect.
     */
    private void unbindUploadService() {
        if(mIsBound) {
            unbindService(mServiceConnection);
            if(mUploadService != null) {
                mUploadService.setServiceListener(null);
                mUploadService = null;
            }
            mIsBound = false;
        }
    }

    private void checkForImagePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 501: image permission request, 601: image popup
        if(checkForPermissions(permissions, 501)) {
            showImagePopup(601);
        }
    }

    private void checkForVideoPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        // 502: video permission request, 602: video popup
        if(checkForPermissions(permissions, 502)) {
            showImagePopup(602);
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions, int request_code) {
        // Maps each permission request code back to its popup type, so granting the video request
        // opens the video popup.
        super.onPermissionsGranted(permissions, request_code);
        if(request_code == 501) {
            showImagePopup(601);
        } else if(request_code == 502) {
            showImagePopup(602);
        }
    }

    @Override
    public void onPermissionsDenied(String[] permissions, int request_code) {
        super.onPermissionsDenied(permissions, request_code);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A whitespace-only text leaves the button as it is when media exists, and disables it
            // only when the media list is empty.
            if(!s.toString().trim().isEmpty()) {
                mPostButton.setEnabled(true);

                // getSelectionEnd can return -1; in that case the whole text is scanned instead of
                // the part before the cursor.
                int cursorPosition = mNewPostText.getSelectionEnd();
                String lastWord = s.toString();
                if(cursorPosition >= 0) {
                    lastWord = lastWord.substring(0, cursorPosition);
                }
                // Each pass cuts at the last occurrence of one delimiter, so after all passes
                // lastWord is the run of characters after the last delimiter of any kind. Example:
                // "hi @jo" with the cursor at 6 gives "@jo" after the space cut, and nothing
                // changes after that.
                String[] delimiters = {" ", "\n", "\t", ",", "\"", "'", "\\", "/"};
                for(String delimiter : delimiters) {
                    int pos = lastWord.lastIndexOf(delimiter);
                    if(pos != -1) {
                        lastWord = lastWord.substring(pos + delimiter.length());
                    }
                }

                Log.e("JSDEBUG", "Last word : " + lastWord);
                // A search starts only for "@" followed by at least one character. replace drops
                // every "@" in the word, so "@jo" searches for "jo".
                if(!lastWord.isEmpty() && lastWord.startsWith("@")) {
                    if(lastWord.length() >= 2) {
                        sendRequestToGetFriendsList(lastWord.replace("@", ""));
                    }
                }
            } else if(mPostMediaList.size() <= 0) {
                mPostButton.setEnabled(false);
            }
        }
    };

    UsersListAdapter.UserMentionedAdapterListener usersListener = new UsersListAdapter.UserMentionedAdapterListener() {
        @Override
        public void onUserClicked(User user) {
            // Splits the text at the cursor into lastText (before it) and nextText (after it),
            // then finds the "@" word that ends at the cursor with the same delimiter scan the
            // watcher uses.
            String previousFullText = mNewPostText.getText().toString();
            int cursorPosition = mNewPostText.getSelectionEnd();
            String lastText = "", nextText = "";
            String lastWord = mNewPostText.getText().toString();
            if(cursorPosition >= 0) {
                lastText = lastWord.substring(0, cursorPosition);
                lastWord = lastWord.substring(0, cursorPosition);
                if(cursorPosition < previousFullText.length()) {
                    nextText = previousFullText.substring(cursorPosition, previousFullText.length());
                }
            }
            String[] delimiters = {" ", "\n", "\t", ",", "\"", "'", "\\", "/"};
            for(String delimiter : delimiters) {
                int pos = lastWord.lastIndexOf(delimiter);
                if(pos != -1) {
                    lastWord = lastWord.substring(pos + delimiter.length());
                }
            }

            Log.e("SETDEBUG", "Last word set : " + lastWord);
            // Example: "hi @jo there" with the cursor at 6 gives lastText "hi @jo", nextText "
            // there" and lastWord "@jo". The text is rebuilt as "hi " + "@alice " + " there". Each
            // append also runs the text watcher again.
            if(!lastWord.isEmpty() && lastWord.startsWith("@")) {
                if(lastWord.length() >= 2) {
                    mNewPostText.setText("");
                    mNewPostText.append(lastText.substring(0, lastText.length() - lastWord.length()));
                    mNewPostText.append("@" + user.getUsername() + " ");
                    mNewPostText.append(nextText);
                }
            }
            // The drop-down is closed even when no "@" word was found at the cursor, so a pick
            // never leaves the list open.
            mNewPostText.dismissDropDown();
        }
    };

    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns its own LocalBinder, which holds for a local
            // bind to PostUploadService.
            PostUploadService.LocalBinder binder = (PostUploadService.LocalBinder) service;
            mUploadService = binder.getService();
            mUploadService.setServiceListener(serviceListener);
            AppUtils.longInfo("Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppUtils.longInfo("Service Disconnected");
        }
    };

    PostUploadService.ServiceListener serviceListener = new PostUploadService.ServiceListener() {
        // The service reports only through this listener. A new post therefore finishes the
        // activity only after the service confirms success, and the dialog shown by uploadPost
        // stays up until then.
        @Override
        public void onNewPostSuccess() {
            hideProgressDialog();
            unbindUploadService();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onNewPostFailed(WebResponse webResponse) {
            hideProgressDialog();
            if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
                showSessionOutError(webResponse.getMessage());
            } else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
                showDismissiveAlerts(webResponse.getMessage());
            }
        }

        @Override
        public void onAvatarImageSuccess(String url) {

        }

        @Override
        public void onAvatarImageFailed(WebResponse webResponse) {

        }

        @Override
        public void onCoverImageSuccess(String url) {

        }

        @Override
        public void onCoverImageFailed(WebResponse webResponse) {

        }
    };

    View.OnClickListener photoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The limit trips at 10 or more attached items: with 9 the picker still opens, and
            // with 10 the limit alert appears instead.
            if(mPostMediaList.size() > 9) {
                showDismissiveAlerts(getResources().getString(R.string.new_post_media_limit_alert));
            } else {
                checkForImagePermissions();
            }
        }
    };

    View.OnClickListener videoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPostMediaList.size() > 9) {
                showDismissiveAlerts(getResources().getString(R.string.new_post_media_limit_alert));
            } else {
                checkForVideoPermissions();
            }
        }
    };

    View.OnClickListener tagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToTagUsers();
        }
    };

    View.OnClickListener postListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validate post if media and text both are blank
            if(mNewPostText.getText().toString().trim().isEmpty() && mPostMediaList.size() <= 0) {
                return;
            }

            if(!isConnected(true)) {
                return;
            }
            hideKeyboard(mNewPostText);

            // isEdit is true only if the intent asked for an edit and a post was actually found,
            // so an edit request always has mEditedPost to work with.
            if(isEdit) {
                postEditRequest();
            } else {
                uploadPost();
            }
        }
    };

    MediaListAdapter.MediaAdapterListener mMediaAdapterListener = new MediaListAdapter.MediaAdapterListener() {

        @Override
        public void onImageClickListener(int position) {
            // The media type decides which viewer opens, so a tap on a video thumbnail in the
            // image slot still goes to the video screen.
            if (mPostMediaList.get(position).getMediaType() == Constants.MediaType.mediaTypeVideo.getValue()) {
                navigateToPostVideosScreen(mPostMediaList.get(position).getMediaUrl());
            } else {
                navigateToPostImagesScreen(mPostMediaList.get(position).getMediaUrl());
            }
        }

        @Override
        public void onVideoClickListener(int position) {
            navigateToPostVideosScreen(mPostMediaList.get(position).getMediaUrl());
        }

        @Override
        public void onCloseClickListener(int position) {
            removePhotoVideo(position);
        }

    };

    /**
     * After a removal the button stays enabled if either the text has non-blank content or any
     * media remains, the same rule the watcher uses.
     */
    private void removePhotoVideo(int position) {
        mPostMediaList.remove(position);
        mMediaListAdapter.notifyDataSetChanged();
        if(mNewPostText.getText().toString().trim().isEmpty()) {
            if(mPostMediaList.size() <= 0) {
                mPostButton.setEnabled(false);
            } else {
                mPostButton.setEnabled(true);
            }
        } else {
            mPostButton.setEnabled(true);
        }
    }

    private void showImagePopup(int alertType) {
        mImagePopup = new ImageSelectPopup(this, alertType);
        mImagePopup.show();
    }

    private void updateViews() {
        Resources resources = getResources();
        mTitleText.setText(resources.getString(R.string.new_post_title));

        // The author's avatar and name are shown by default; choosing a page in PostPageFragment
        // replaces them later.
        if(AppContext.get().getUser_2() != null) {
            User user = AppContext.get().getUser_2();
            mAvatarImage.showImage(user.getAvatarURL());
            mNameText.setText(user.getCompositeName());
        }

        mPostButton.setEnabled(false);

        if(mProfileType != null) {
            if(mProfileType.equals(Profile.ProfileType.user)) {
                // Posting on one's own timeline gets the "self" hint; otherwise the owner's name
                // plus "'s" is inserted into the user hint format.
                if(mTimelineId == AppContext.get().getUser_2().getTimeLineID()) {
                    mNewPostText.setHint(resources.getString(R.string.newsfeed_new_post_self));
                } else {
                    mNewPostText.setHint(String.format(resources.getString(R.string.newsfeed_new_post_user), mUserName + "'s"));
                }
            } else if(mProfileType.equals(Profile.ProfileType.page)) {
                mNewPostText.setHint(resources.getString(R.string.newsfeed_new_post_page));
            } else if(mProfileType.equals(Profile.ProfileType.group)) {
                mNewPostText.setHint(resources.getString(R.string.newsfeed_new_post_group));
            }
        }

        // Edits show only the text: the media and tag extras are hidden, and the stored escaped
        // description is unescaped before it is shown, with the cursor placed at its end.
        if(isEdit) {
            mExtrasLayout.setVisibility(View.GONE);
            if(mEditedPost != null) {
                mNewPostText.setText(AppUtils.getJavaUnEscapedString(mEditedPost.getDescription()));
                mNewPostText.setSelection(AppUtils.getJavaUnEscapedString(mEditedPost.getDescription()).length());
                showKeyboard(mNewPostText);
                if(mEditedPost.getDescription().length() > 0) {
                    mPostButton.setEnabled(true);
                }
            }
        } else {
            mExtrasLayout.setVisibility(View.VISIBLE);
            // 801: photo post, 802: video post, 803: tag users post
            if(mPostType == 801) {
                // Posting the check to the view's queue delays it until onCreate has returned, so
                // the permission request or the popup runs against a fully created screen.
                mPhotoIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        checkForImagePermissions();
                    }
                });
            } else if(mPostType == 802) {
                mVideoIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        checkForVideoPermissions();
                    }
                });
            } else if(mPostType == 803) {
                // performClick calls tagListener at once, so the tag screen opens directly; this
                // is why the listeners are attached before updateViews runs.
                mTagIcon.performClick();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String imagePath = null;

        // 707: tag users screen, 705: camera, 704: gallery
        if(requestCode == 707) {
            if(resultCode == RESULT_OK) {
                mTaggedList.clear();
                ArrayList<User> list = AppContext.get().getFriendsList();
                AppContext.get().setFriendsList(null);
                mTaggedList.addAll(list);

                populateTaggedUsers();
            }
        } else if(mImagePopup != null) {
            if(resultCode == RESULT_OK) {
                if(requestCode == 705) {
                    imagePath = mImagePopup.getImagePath(requestCode, null);
                } else if(requestCode == 704) {
                    imagePath = mImagePopup.getImagePath(requestCode, data.getData());

                    // When the popup cannot turn a gallery URI into a file path, Glide loads the
                    // content as a bitmap and the popup derives a path from it. The media is then
                    // added when the bitmap is ready, after this method has returned.
                    if(imagePath == null && data.getData() != null) {
                        Glide.with(this).asBitmap().load(data.getData()).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if(resource != null) {
                                    mAvatarImage.setImageBitmap(resource);
                                    String path = mImagePopup.getImagePathForGooglePhotos(resource);
                                    if(path != null) {
                                        populateMediaList(path, mImagePopup.getPopupType());
                                    }
                                }
                                // Returning true tells Glide this listener consumed the resource,
                                // so the preload target does not handle it again.
                                return true;
                            }
                        }).preload();
                    }
                }
                // Camera results, and gallery results with a usable path, are added here
                // synchronously.
                if(imagePath != null) {
                    populateMediaList(imagePath, mImagePopup.getPopupType());
                }
            }
        }
    }

    private void populateMediaList(String imagePath, int popupType) {
        // The media kind is taken from the current popup's type, 601 for a photo and 602 for a
        // video. Any other type adds nothing, but the Post button is still enabled.
        if(mImagePopup.getPopupType() == 601) {
            populateMediaList(imagePath, Constants.MediaType.mediaTypePhoto);
        } else if(mImagePopup.getPopupType() == 602) {
            populateMediaList(imagePath, Constants.MediaType.mediaTypeVideo);
        }
        mPostButton.setEnabled(true);
    }

    private void populateMediaList(String imagePath, Constants.MediaType type) {
        // Before a video is appended, this loop removes the video entries it meets while scanning
        // the list.
        if(type == Constants.MediaType.mediaTypeVideo) {
            for(int i=0; i<mPostMediaList.size(); i++) {
                if(mPostMediaList.get(i).getMediaType() == Constants.MediaType.mediaTypeVideo.getValue()) {
                    mPostMediaList.remove(i);
                }
            }
        }
        PostMedia media = new PostMedia();
        media.setMediaType(type.getValue());
        media.setMediaUrl(imagePath);
        mPostMediaList.add(media);

        mMediaListAdapter.notifyDataSetChanged();

        // Scroll down after media is added

        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });

        showTooltip();
    }

    private void sendRequestToGetFriendsList(String keyword) {
        // When offline, the keystroke starts no request and the drop-down keeps its old
        // suggestions.
        if(!isConnected(true)) {
            return;
        }
        mFriendSearchTaskFragment.start(keyword);
    }

    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each fragment is looked up by tag first, so a recreated activity reuses the retained
        // instance and its running request. A new one is added only when none exists. The
        // fragments have no view and are added without a container.
        mPostEditTaskFragment = (PostEditTaskFragment)fragmentManager.findFragmentByTag(POST_EDIT_FRAGMENT_TAG);

        if(mPostEditTaskFragment == null) {
            mPostEditTaskFragment = new PostEditTaskFragment();
            fragmentManager.beginTransaction().add(mPostEditTaskFragment, POST_EDIT_FRAGMENT_TAG).commit();
        }

        mFriendSearchTaskFragment = (FriendSearchTaskFragment)fragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG);

        if(mFriendSearchTaskFragment == null) {
            mFriendSearchTaskFragment = new FriendSearchTaskFragment();
            fragmentManager.beginTransaction().add(mFriendSearchTaskFragment, SEARCH_FRAGMENT_TAG).commit();
        }

        mGetPagesListTaskFragment = (GetPagesListTaskFragment)fragmentManager.findFragmentByTag(GET_PAGES_LIST_TASK_FRAGMENT);
        if(mGetPagesListTaskFragment == null) {
            mGetPagesListTaskFragment = new GetPagesListTaskFragment();
            fragmentManager.beginTransaction().add(mGetPagesListTaskFragment, GET_PAGES_LIST_TASK_FRAGMENT).commit();
        }
    }

    @Override
    public void onFriendsSearchSuccess(ArrayList<User> list) {
        // Contents are replaced rather than the list reassigned, so the adapter keeps working on
        // the same backing list.
        mMentionedList.clear();
        mMentionedList.addAll(list);

        mUsersListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsSearchFailed(WebResponse webResponse) {
        // Only session-out is surfaced; other failures leave the suggestion list as it was.
        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }
    }

    private void uploadPost() {
        showProgressDialog();

        HashMap<String, Object> params = new HashMap<>();
        // The description is trimmed and escaped before sending; updateViews unescapes it again
        // when the post is later edited.
        params.put("timeline_id", mTimelineId);
        params.put("description", AppUtils.getJavaEscapedString(mNewPostText.getText().toString().trim()));

        if(mPage != null) {
            params.put("as_page", mPage.getPageID());
        }

        // Tag IDs are joined with commas and no trailing comma: users 4, 9 and 12 give "4,9,12".
        // The StringBuilder itself is placed in the map.
        if(mTaggedList != null && !mTaggedList.isEmpty()) {
            StringBuilder users = new StringBuilder();
            for(int i=0; i<mTaggedList.size(); i++) {
                users.append(mTaggedList.get(i).getUserID());
                if(i < mTaggedList.size() - 1) {
                    users.append(",");
                }
            }
            params.put("user_tags", users);
        }

        // The media list is handed over as is, and the result comes back through serviceListener.
        mUploadService.startNewPostUpload(params, mPostMediaList);
    }

    private void postEditRequest() {
        showProgressDialog();

        // Only the text is sent for an edit; media and tags cannot change in edit mode because
        // their controls are hidden.
        mPostEditTaskFragment.start(mEditedPost.getPostId(), AppUtils.getJavaEscapedString(mNewPostText.getText().toString().trim()));
    }

    @Override
    public void onPostEditSuccess() {
        hideProgressDialog();
        unbindUploadService();

        // The retained post object gets the same escaped text that was sent, so it matches what
        // the server now stores.
        mEditedPost.setDescription(AppUtils.getJavaEscapedString(mNewPostText.getText().toString().trim()));

        Intent intent = new Intent();
        // The edit flag and the list position are returned so the caller can update the right row.
        intent.putExtra("intent_edit_post", isEdit);

        if(isEdit) {
            intent.putExtra("intent_post_position", mPostPos);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPostEditFailed(WebResponse webResponse) {
        hideProgressDialog();
        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }
    }

    /**
     * Gives each media item 8dp above and below. Even adapter positions get 16dp on the left and
     * 8dp on the right, and odd positions the reverse. Example: position 2 gets left 16 and right
     * 8, and position 3 gets left 8 and right 16.
     */
    private class ItemDecorator extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int right = (int) AppUtils.dp2px(getResources(), 8.0f), left = (int) AppUtils.dp2px(getResources(), 8.0f);
            int rightForClose = (int) AppUtils.dp2px(getResources(), 8.0f), leftForClose = (int) AppUtils.dp2px(getResources(), 16.0f);
            int top = (int) AppUtils.dp2px(getResources(), 8.0f), bottom = (int) AppUtils.dp2px(getResources(), 8.0f);
            // getViewAdapterPosition is -1 while an item is being removed; -1 % 2 is -1 in Java,
            // so such a view takes the odd branch.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            if(position % 2 == 0) {
                right = rightForClose;
                left = leftForClose;
            } else {
                right = leftForClose;
            }
            outRect.set(left, top, right, bottom);
        }
    }

    private View.OnClickListener postDifferentListener = v -> sendRequestToGetPageList();

    private void navigateToTagUsers() {
        // The current tags are handed to TagUsersActivity through AppContext, and the reply comes
        // back the same way under request code 707.
        AppContext.get().setFriendsList(mTaggedList);
        Intent intent = new Intent(this, TagUsersActivity.class);
        startActivityForResult(intent, 707);
    }

    private void populateTaggedUsers() {
        if(AppContext.get().getUser_2()!= null) {
            Resources resources = getResources();
            String firstPart = AppContext.get().getUser_2().getCompositeName();
            String secondPart = "";

            // With a single tagged user only their name is added; with more, the plural string
            // gets the count of the others, so three tagged users show the first name plus "2"
            // others.
            if(!mTaggedList.isEmpty()) {
                User firstUser = mTaggedList.get(0);
                secondPart = String.format(resources.getString(R.string.new_post_tagged_user), firstUser.getCompositeName());
                if(mTaggedList.size() > 1) {
                    secondPart += " " + String.format(resources.getQuantityString(R.plurals.new_post_tagged_users_others, mTaggedList.size() - 1), mTaggedList.size() - 1);
                }
            }

            SpannableString firstSpannable = new SpannableString(firstPart);
            SpannableString secondSpannable = new SpannableString(secondPart);

            // The author's name keeps full size in medium weight, and the tag text is set at 80%
            // size in the regular weight.
            firstSpannable.setSpan(new RelativeSizeSpan(1.0f), 0, firstSpannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            secondSpannable.setSpan(new RelativeSizeSpan(0.8f), 0, secondSpannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            firstSpannable.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(resources.getString(R.string.font_roboto_medium))), 0, firstSpannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            secondSpannable.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(resources.getString(R.string.font_roboto_regular))), 0, secondSpannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            mNameText.setText(TextUtils.concat(firstSpannable, " ", secondSpannable));
        }
    }

    private void sendRequestToGetPageList() {
        if(isConnected(true)) {
            showProgressDialog();
            // A fresh Pagination with both flags false asks for the first page of the list; the
            // page picker opens only after it succeeds.
            mGetPagesListTaskFragment.start(new Pagination(), false, false);
        }
    }

    @Override
    public void onGetPagesSuccess(ArrayList<Page> list, boolean isSuggestion, boolean resetList) {
        // The picker is placed in the page container and added to the back stack, so back closes
        // it before it leaves the activity.
        PostPageFragment fragment = new PostPageFragment(list, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.id_page_fragment, fragment, PostPageFragment.tag);
        transaction.addToBackStack(PostPageFragment.tag);
        transaction.commit();
        hideProgressDialog();
    }

    @Override
    public void onGetPagesFailed(WebResponse webResponse, boolean isSuggestion) {
        hideProgressDialog();
        showDismissiveAlerts(webResponse.getMessage());
    }

    @Override
    public void onPageSelectedPage(Page page) {
        // Only the identity shown and the as_page parameter change; tagged users shown beside the
        // name are replaced by the page name.
        this.mPage = page;
        mAvatarImage.showImage(page.getAvatarURL());
        mNameText.setText(page.getName());
    }

    @Override
    public void onPageSelectedUser() {
        mPage = null;
        if(AppContext.get().getUser_2() != null) {
            User user = AppContext.get().getUser_2();
            mAvatarImage.showImage(user.getAvatarURL());
            mNameText.setText(user.getCompositeName());
        }
    }

    private void showTooltip() {
        // The tooltip appears once per activity instance, when the first media item is added,
        // since the list then holds at most one item. It is anchored to the photo icon, 16dp to
        // the right and 100dp above the icon's lower edge.
        if(mPostMediaList != null && mPostMediaList.size() <= 1 && !hasTooltipShown) {
            hasTooltipShown = true;
            PopupWindow popupWindow = new PopupWindow(this);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View popupView = layoutInflater.inflate(R.layout.new_post_tooltip_layout, null);
            // Measuring with UNSPECIFIED sizes the view before it is shown, so the WRAP_CONTENT
            // popup gets its natural dimensions.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(NewPostActivity.this, R.color.transparent));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(popupView);
            popupWindow.showAsDropDown(mPhotoIcon, (int)AppUtils.dp2px(getResources(), 16), -(int)AppUtils.dp2px(getResources(), 100));
        }
    }

    /**
     * Not saved in the instance state, so a recreated activity can show the tooltip again.
     */
    private boolean hasTooltipShown;
}
