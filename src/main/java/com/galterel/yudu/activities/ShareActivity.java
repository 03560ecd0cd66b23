/*
 * Lets the user reshare a post to their own timeline or to a chosen friend, group or page, with an
 * optional description that supports @mentions. onCreate takes the post from AppContext and clears
 * it there. It then attaches two view-less task fragments, renders a read-only preview of the post
 * and wires the listeners. Typing an "@word" starts a friend search whose results refill the list
 * behind the autocomplete dropdown, and picking a user rewrites the mention in place. A friend,
 * group or page target needs an id picked in ShareIdSelectActivity under request code 708 before
 * the Post button will build the JSON body and hand it to SharePostTaskFragment, whose callbacks
 * close the progress dialog and report the outcome.
 */
package com.galterel.yudu.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.galterel.yudu.R;
import com.galterel.yudu.adapters.UsersListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.FriendSearchTaskFragment;
import com.galterel.yudu.taskfragments.SharePostTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both task-fragment callback interfaces so the share request and the friend search
 * report their results back to this activity.
 */
public class ShareActivity extends BaseActivity implements SharePostTaskFragment.SharePostTaskCallbacks,
        FriendSearchTaskFragment.FriendsSearchTaskCallbacks
{
    /**
     * Tags let initializeTaskFragments find fragments that already exist when the activity is
     * recreated, instead of adding a second copy.
     */
    private static final String SHARE_POST_FRAGMENT_TAG = "share_post_fragment_tag";
    private static final String SEARCH_FRAGMENT_TAG = "search_fragment_tag";

    /**
     * Set once in onCreate from AppContext; when null the preview stays unfilled and sharePost
     * returns without sending anything.
     */
    private Post mPost;

    /**
     * Target kind of the share; starts as user (timeline) in populateViews and changes only
     * through the options dialog.
     */
    private Constants.ShareOption mShareOption;
    /**
     * Id of the chosen friend, group or page; -1 means none chosen yet, which postListener rejects
     * for every non-timeline option, and it is reset to -1 whenever the option changes.
     */
    private long mShareOptionId;
    private CustomTextView mShareOptionText;
    private CustomTextView mShareOptionIDText;
    private AutoCompleteTextView mShareDescText;
    private View mShareOptionDivider;

    private LinearLayout mAdLayout;
    private ImageView mRightArrowImage;
    private QImageView mAvatarImage;
    private CustomTextView mNameText;
    private CustomTextView mDateTimeText;
    private AutoLinkTextView mPostText;
    private CustomTextView mContinueReadText;
    private LinearLayout mSharedLayout;
    private LinearLayout mPostImageLayout;
    private FrameLayout mPostImageFrame;
    private FrameLayout mPostVideoFrame;
    private ProgressBar mPostImageProgressBar;
    private ImageView mPostImage;
    private ImageView mVideoImage;
    private ProgressBar mPostVideoProgressBar;
    private ImageView mVideoPlayIcon;
    private CustomTextView mImageCountText;
    private CustomTextView mVideoCountText;
    private LinearLayout mCountLayout;
    private CustomTextView mLikeCountText;
    private CustomTextView mCommentCountText;
    private CustomTextView mShareCountText;
    private LinearLayout mOptionLayout;
    private View mOptionDivider;

    private SharePostTaskFragment mSharePostTaskFragment;
    private FriendSearchTaskFragment mFriendSearchTaskFragment;

    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Blank or whitespace-only text never triggers a search; this also covers the
            // setText("") done when a mention is inserted.
            if (!editable.toString().trim().isEmpty())
            {
                // getSelectionEnd is -1 when the view has no selection, in which case the whole
                // text is treated as lying before the cursor.
                int cursorPosition = mShareDescText.getSelectionEnd();

                String postDescription = editable.toString();

                if (cursorPosition >= 0)
                {
                    postDescription = postDescription.substring(0, cursorPosition);
                }

                // The loop cuts the text after the last occurrence of each separator in turn, so
                // what remains is the suffix after the last separator of any kind; e.g. "hi, @jo"
                // is cut at the space to "@jo", and "a/b @c" becomes "@c".
                String[] termArray = {" ", "\n", "\t", ",", "\"", "'", "\\", "/"};

                String lastWord = postDescription;

                for (int i = 0; i < termArray.length; i++)
                {
                    String word = termArray[i];

                    int lastindex = lastWord.lastIndexOf(word);

                    if (lastindex != -1)
                    {
                        lastWord = lastWord.substring(lastindex + word.length());
                    }
                }

                Log.e("JSDEBUG", "Last word : " + lastWord);

                // Needs "@" plus at least one more character, so a lone "@" starts no search;
                // replace strips every "@", so "@jo" is sent as "jo".
                if (!lastWord.isEmpty() && lastWord.startsWith("@") && lastWord.length() >= 2)
                {
                    lastWord = lastWord.replace("@", "");
                    sendRequestToGetFriendsList(lastWord);
                }
            }
        }
    };

    /**
     * The same list instance is handed to mUsersListAdapter, so onFriendsSearchSuccess refills it
     * in place rather than replacing it.
     */
    private ArrayList<User> mMentionedList;
    private UsersListAdapter mUsersListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mShareOptionText = (CustomTextView) findViewById(R.id.id_option_text);
        mShareOptionIDText = (CustomTextView) findViewById(R.id.id_option_id_text);
        mShareOptionDivider = findViewById(R.id.id_share_option_divider);
        mShareDescText = (AutoCompleteTextView) findViewById(R.id.id_share_desc_text);

        mAdLayout = (LinearLayout) findViewById(R.id.id_ad_image_layout);
        mRightArrowImage = (ImageView) findViewById(R.id.id_right_arrow_icon);
        mAvatarImage = (QImageView) findViewById(R.id.id_avatar_image);
        mNameText = (CustomTextView) findViewById(R.id.id_item_title_text);
        mDateTimeText = (CustomTextView) findViewById(R.id.id_item_subtitle_text);
        mPostText = (AutoLinkTextView) findViewById(R.id.id_item_desc_text);
        mContinueReadText = (CustomTextView) findViewById(R.id.id_item_cont_read_text);
        mSharedLayout = (LinearLayout) findViewById(R.id.id_shared_post_layout);
        mPostImageLayout = (LinearLayout) findViewById(R.id.id_post_image_layout);
        mPostImageFrame = (FrameLayout) findViewById(R.id.id_post_image_frame);
        mPostVideoFrame = (FrameLayout) findViewById(R.id.id_post_video_frame);
        mPostImageProgressBar = (ProgressBar) findViewById(R.id.id_image_progress);
        mPostImage = (ImageView) findViewById(R.id.id_item_image);
        mVideoImage = (ImageView) findViewById(R.id.id_item_video_image);
        mPostVideoProgressBar = (ProgressBar) findViewById(R.id.id_video_progress);
        mVideoPlayIcon = (ImageView) findViewById(R.id.id_video_play_image);
        mImageCountText = (CustomTextView) findViewById(R.id.id_image_count_btn);
        mVideoCountText = (CustomTextView) findViewById(R.id.id_video_count_btn);
        mCountLayout = (LinearLayout) findViewById(R.id.id_count_layout);
        mLikeCountText = (CustomTextView) findViewById(R.id.id_item_like_count_text);
        mCommentCountText = (CustomTextView) findViewById(R.id.id_item_comment_count_text);
        mShareCountText = (CustomTextView) findViewById(R.id.id_item_share_count_text);
        mOptionLayout = (LinearLayout) findViewById(R.id.id_option_layout);
        mOptionDivider = findViewById(R.id.id_option_layout_divider);
        CustomTextView postButton = (CustomTextView) findViewById(R.id.id_post_btn);

        // The post is read and then cleared from AppContext so the shared holder does not keep
        // handing out this post.
        mPost = AppContext.get().getPost();
        AppContext.get().setPost(null);

        // The task fragments must exist before any listener below can start a search or a share
        // request.
        initializeTaskFragments();
        populateViews();

        mShareOptionText.setOnClickListener(optionListener);
        mShareOptionIDText.setOnClickListener(idSelectListener);
        postButton.setOnClickListener(postListener);

        mShareDescText.addTextChangedListener(mTextWatcher);

        mMentionedList = new ArrayList<>();
        mUsersListAdapter = new UsersListAdapter(this, R.layout.global_search_item_layout, mMentionedList);
        // When a suggested user is tapped, the partial mention before the cursor is replaced by
        // the full "@username " and the rest of the text is kept.
        mUsersListAdapter.setAdapterListener(new UsersListAdapter.UserMentionedAdapterListener()
        {
            @Override
            public void onUserClicked(User user)
            {
                String postDescription = mShareDescText.getText().toString();

                // The text is split at the cursor: textUpToCursor holds what precedes it and
                // textAfterCursor what follows, the latter staying empty when the cursor is at the
                // end.
                int cursorPosition = mShareDescText.getSelectionEnd();

                String textBeforeCursor = mShareDescText.getText().toString();
                String textUpToCursor = "";
                String textAfterCursor = "";

                if (cursorPosition >= 0)
                {
                    textBeforeCursor = textBeforeCursor.substring(0, cursorPosition);
                    textUpToCursor = textBeforeCursor;

                    if (cursorPosition < postDescription.length())
                    {
                        textAfterCursor = postDescription.substring(cursorPosition, postDescription.length());
                    }
                }

                // Same separator scan as the TextWatcher, so the word found here is the one that
                // started the search.
                String[] termArray = {" ", "\n", "\t", ",", "\"", "'", "\\", "/"};

                String lastWord = textBeforeCursor;

                for (int i = 0; i < termArray.length; i++)
                {
                    String word = termArray[i];

                    int lastindex = lastWord.lastIndexOf(word);

                    if (lastindex != -1)
                    {
                        lastWord = lastWord.substring(lastindex + word.length());
                    }
                }

                Log.e("SETDEBUG", "Last word set : " + lastWord);

                // Example: text "hi @jo there" with the cursor after "@jo" gives textUpToCursor
                // "hi @jo", lastWord "@jo" and textAfterCursor " there"; the rebuilt text is "hi "
                // + "@john " + " there".
                if (!lastWord.isEmpty() && lastWord.startsWith("@") && lastWord.length() >= 2)
                {
                    mShareDescText.setText("");
                    mShareDescText.append(textUpToCursor.substring(0,
                            textUpToCursor.length() - lastWord.length()));
                    // The trailing space after the username leaves the watcher's last word empty
                    // at that point, so inserting the mention does not by itself start another
                    // search.
                    mShareDescText.append("@" + user.getUsername() + " ");
                    mShareDescText.append(textAfterCursor);
                }

                mShareDescText.dismissDropDown();
            }
        });
        // A threshold of 1 lets the dropdown open after a single typed character.
        mShareDescText.setThreshold(1);
        mShareDescText.setAdapter(mUsersListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 708 is the request code navigateToSearchList uses when opening ShareIdSelectActivity.
        if (requestCode == 708)
        {
            // On cancel or missing data the previous id and label stay as they were.
            if (resultCode == RESULT_OK && data != null)
            {
                // The picked id is stored for sharePost and its display name is shown in the id
                // field.
                mShareOptionId = data.getExtras().getLong("intent_share_option_id");
                String optionName = data.getExtras().getString("intent_share_option_name");
                mShareOptionIDText.setText(optionName);
            }
        }
    }

    /**
     * Looks each fragment up by its tag and creates and adds it, with no view container, only when
     * none is found, so a recreated activity keeps using the existing instance.
     */
    private void initializeTaskFragments()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        mSharePostTaskFragment = (SharePostTaskFragment) fragmentManager
                .findFragmentByTag(SHARE_POST_FRAGMENT_TAG);
        if (mSharePostTaskFragment == null)
        {
            mSharePostTaskFragment = new SharePostTaskFragment();
            fragmentManager.beginTransaction()
                    .add(mSharePostTaskFragment, SHARE_POST_FRAGMENT_TAG)
                    .commit();
        }

        mFriendSearchTaskFragment = (FriendSearchTaskFragment) fragmentManager
                .findFragmentByTag(SEARCH_FRAGMENT_TAG);
        if (mFriendSearchTaskFragment == null)
        {
            mFriendSearchTaskFragment = new FriendSearchTaskFragment();
            fragmentManager.beginTransaction()
                    .add(mFriendSearchTaskFragment, SEARCH_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Sets the toolbar and the default timeline target, then fills the preview from mPost. All
     * media views are hidden first so that only the branches that apply show theirs again.
     */
    private void populateViews()
    {
        Resources resources = getResources();

        // setup toolbar
        String title = resources.getString(R.string.share_option_title);
        setupToolbar(title, false, false);

        // Default target is the user's own timeline with no id; setShareOption then hides the id
        // picker row.
        mShareOption = Constants.ShareOption.user;
        mShareOptionId = -1;
        setShareOption();

        if (null != mPost)
        {
            if (mPost.getPostUser() != null)
            {
                User user = mPost.getPostUser();

                // set the profile pic
                mAvatarImage.showImage(user.getAvatarURL());

                // set the user name
                mNameText.setText(user.getCompositeName());
            }

            // set the post time
            CharSequence dateTime = DateTimeUtils
                    .getElapsedTime(this,
                            DateTimeUtils.getDate(mPost.getPostDate(), mPost.getTimeZone()));

            mDateTimeText.setText(dateTime);

            mPostText.setMaxLines(3);

            String postText = AppUtils.getJavaUnEscapedString(mPost.getDescription());

            mPostText.setText(postText);

            // Stays true only when no video or image preview is shown; it decides the bottom
            // padding under the post text further down.
            boolean isTextEmpty = true;

            mAdLayout.setVisibility(View.GONE);
            mContinueReadText.setVisibility(View.GONE);
            mRightArrowImage.setVisibility(View.GONE);
            mImageCountText.setVisibility(View.GONE);
            mVideoCountText.setVisibility(View.GONE);

            // image/video layout
            mPostImageLayout.setVisibility(View.GONE);
            mPostImageFrame.setVisibility(View.GONE);
            mPostVideoFrame.setVisibility(View.GONE);
            mPostVideoProgressBar.setVisibility(View.GONE);
            mVideoImage.setVisibility(View.GONE);
            mPostImage.setVisibility(View.GONE);
            mPostImageProgressBar.setVisibility(View.GONE);
            mVideoPlayIcon.setVisibility(View.GONE);

            // Each media branch sizes its view to the full screen width with a height that keeps
            // the source aspect ratio.
            int imageViewWidth, imageViewHeight;

            // An external video with a non-empty URL takes precedence; the uploaded-video branch
            // runs only when this one does not.
            if (null != mPost.getExtVideo()
                    && null != mPost.getExtVideo().getVideoUrl()
                    && !mPost.getExtVideo().getVideoUrl().isEmpty())
            {
                mPostImageLayout.setVisibility(View.VISIBLE);
                mPostVideoFrame.setVisibility(View.VISIBLE);
                mVideoImage.setVisibility(View.VISIBLE);
                mVideoPlayIcon.setVisibility(View.VISIBLE);

                // load the video preview image
                String imageURL = mPost.getExtVideo().getThumbnailUrl();
                int imageWidth = mPost.getExtVideo().getThumbnailWidth();
                int imageHeight = mPost.getExtVideo().getThumbnailHeight();

                if (!imageURL.isEmpty())
                {
                    // A zero width or height leaves the layout's own size in place, since the
                    // aspect ratio cannot be computed.
                    if (imageWidth != 0 && imageHeight != 0)
                    {
                        imageViewWidth = DeviceUtils.getScreenWidth();
                        // Example: a screen 1080 px wide and a 640x360 thumbnail give a height of
                        // 1080*360/640 = 607 px after truncation.
                        imageViewHeight = getImageHeight(imageViewWidth, imageWidth, imageHeight);

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoImage.getLayoutParams();
                        params.width = imageViewWidth;
                        params.height = imageViewHeight;

                        mVideoImage.setLayoutParams(params);
                    }

                    // The spinner stays visible until one of the Glide listener callbacks hides
                    // it.
                    mPostVideoProgressBar.setVisibility(View.VISIBLE);

                    Glide.with(this)
                            .asBitmap()
                            .load(imageURL)
                            .listener(new RequestListener<Bitmap>()
                            {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                                {
                                    mPostVideoProgressBar.setVisibility(View.GONE);
                                    // Returning false lets Glide go on with its normal failure
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                                {
                                    mVideoImage.setImageBitmap(resource);
                                    mPostVideoProgressBar.setVisibility(View.GONE);
                                    mVideoImage.setBackgroundColor(Color.WHITE);
                                    // Returning true tells Glide the resource is handled, which is
                                    // why the bitmap is set on the view here by hand.
                                    return true;
                                }
                            })
                            .into(mVideoImage);
                }

                isTextEmpty = false;
            }
            else if (null != mPost.getPostVideos() && !mPost.getPostVideos().isEmpty()
                    && null != mPost.getPostVideos().get(0))
            {
                mPostImageLayout.setVisibility(View.VISIBLE);
                mPostVideoFrame.setVisibility(View.VISIBLE);
                mVideoImage.setVisibility(View.VISIBLE);
                mVideoPlayIcon.setVisibility(View.VISIBLE);

                // load the video preview image
                String imageURL = mPost.getPostVideos().get(0).getThumbnail();
                int imageWidth = mPost.getPostVideos().get(0).getThumbnailWidth();
                int imageHeight = mPost.getPostVideos().get(0).getThumbnailHeight();

                if (!imageURL.isEmpty())
                {
                    if (imageWidth != 0 && imageHeight != 0)
                    {
                        imageViewWidth = DeviceUtils.getScreenWidth();
                        imageViewHeight = getImageHeight(imageViewWidth, imageWidth, imageHeight);

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoImage.getLayoutParams();
                        params.width = imageViewWidth;
                        params.height = imageViewHeight;

                        mVideoImage.setLayoutParams(params);
                    }

                    mPostVideoProgressBar.setVisibility(View.VISIBLE);

                    Glide.with(this)
                            .asBitmap()
                            .load(imageURL)
                            .listener(new RequestListener<Bitmap>()
                            {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                                {
                                    mPostVideoProgressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                                {
                                    mVideoImage.setImageBitmap(resource);
                                    mPostVideoProgressBar.setVisibility(View.GONE);
                                    mVideoImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mVideoImage);
                }

                isTextEmpty = false;
            }

            // Checked independently of the video branches, so a post with both a video and images
            // shows both frames.
            if (null != mPost.getPostImages() && !mPost.getPostImages().isEmpty()
                    && null != mPost.getPostImages().get(0))
            {
                Post.PostImage postImage = mPost.getPostImages().get(0);

                mPostImageLayout.setVisibility(View.VISIBLE);
                mPostImageFrame.setVisibility(View.VISIBLE);
                mPostImage.setVisibility(View.VISIBLE);

                String imageURL = postImage.getThumbnailUrl();
                int imageWidth = postImage.getWidth();
                int imageHeight = postImage.getHeight();

                // The badge counts the images not shown; e.g. four images give "+3".
                if (mPost.getPostImages().size() > 1)
                {
                    mImageCountText.setVisibility(View.VISIBLE);
                    mImageCountText.setText("+" + (mPost.getPostImages().size() - 1));
                }

                if (!imageURL.isEmpty())
                {
                    if (imageWidth != 0 && imageHeight != 0)
                    {
                        imageViewWidth = DeviceUtils.getScreenWidth();
                        imageViewHeight = getImageHeight(imageViewWidth, imageWidth, imageHeight);

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPostImage.getLayoutParams();
                        params.width = imageViewWidth;
                        params.height = imageViewHeight;

                        mPostImage.setLayoutParams(params);
                    }

                    mPostImageProgressBar.setVisibility(View.VISIBLE);

                    Glide.with(this)
                            .asBitmap()
                            .load(imageURL)
                            .listener(new RequestListener<Bitmap>()
                            {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                                {
                                    mPostImageProgressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                                {
                                    mPostImage.setImageBitmap(resource);
                                    mPostImageProgressBar.setVisibility(View.GONE);
                                    mPostImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mPostImage);
                }

                isTextEmpty = false;
            }

            // count layout
            int likeCount = mPost.getLikesCount();
            int commentCount = mPost.getCommentsCount();
            int shareCount = mPost.getSharesCount();

            // The count row appears only when at least one of likes, comments or shares is
            // positive.
            if (likeCount > 0 || commentCount > 0 || shareCount > 0)
            {
                mCountLayout.setVisibility(View.VISIBLE);

                // set the like count
                if (likeCount > 0)
                {
                    mLikeCountText.setVisibility(View.VISIBLE);
                    mLikeCountText.setText(mPost.getLikesCount() + " "
                            + resources.getQuantityString(
                            R.plurals.newsfeed_item_like_count, mPost.getLikesCount()));
                }
                else
                {
                    mLikeCountText.setVisibility(View.GONE);
                }

                // set the comments count
                if (commentCount > 0)
                {
                    mCommentCountText.setVisibility(View.VISIBLE);
                    mCommentCountText.setText(mPost.getCommentsCount() + " "
                            + resources.getQuantityString(
                            R.plurals.newsfeed_item_comment_count, mPost.getCommentsCount()));

                    // The comment count centres when a like count sits to its left, and otherwise
                    // starts at the left edge.
                    if (likeCount > 0)
                    {
                        // align center
                        mCommentCountText.setGravity(Gravity.CENTER);
                    }
                    else
                    {
                        // align left
                        mCommentCountText.setGravity(Gravity.START);
                    }
                }
                else
                {
                    mCommentCountText.setVisibility(View.GONE);
                }

                // set the shares count
                if (shareCount > 0)
                {
                    mShareCountText.setVisibility(View.VISIBLE);
                    mShareCountText.setText(mPost.getSharesCount() + " "
                            + resources.getQuantityString(
                            R.plurals.newsfeed_item_share_count, mPost.getSharesCount()));

                    // The share count goes right when both other counts are shown, centres after
                    // one of them, and starts left when it is alone; e.g. 0 likes, 2 comments and
                    // 5 shares give centred shares.
                    if (likeCount > 0 && commentCount > 0)
                    {
                        // align right
                        mShareCountText.setGravity(Gravity.END);
                    }
                    else if (likeCount > 0 || commentCount > 0)
                    {
                        // align center
                        mShareCountText.setGravity(Gravity.CENTER);
                    }
                    else
                    {
                        // align left
                        mShareCountText.setGravity(Gravity.START);
                    }
                }
                else
                {
                    mShareCountText.setVisibility(View.GONE);
                }
            }
            else
            {
                mCountLayout.setVisibility(View.GONE);
            }

            // Without any media below it, the post text gets 16 dp of bottom padding.
            if (isTextEmpty)
            {
                mPostText.setPadding(0, 0, 0, (int) AppUtils.dp2px(resources, 16));
            }
            else
            {
                mPostText.setPadding(0, 0, 0, 0);
            }
        }

        // These three views are hidden even when mPost is null, since the preview never shows a
        // nested shared post or the action row.
        mSharedLayout.setVisibility(View.GONE);
        mOptionLayout.setVisibility(View.GONE);
        mOptionDivider.setVisibility(View.GONE);
    }

    /**
     * Scales the image height to the given view width while keeping the aspect ratio.
     */
    private int getImageHeight(int viewWidth, int imageWidth, int imageHeight)
    {
        AppUtils.longInfo("View Width: " + viewWidth);
        AppUtils.longInfo("Image Width: " + imageWidth);
        AppUtils.longInfo("Image Height: " + imageHeight);

        // A zero width returns 0 instead of dividing by zero.
        if (imageWidth == 0)
        {
            return 0;
        }

        // The multiplication is done in long so that large dimensions cannot overflow int before
        // the division.
        return (int) ((long) imageHeight * viewWidth / imageWidth);
    }

    /**
     * Updates the option label and shows the id picker row only for friend, group or page. The
     * picked name is cleared here, but mShareOptionId is left for the caller to reset.
     */
    private void setShareOption()
    {
        Resources resources = getResources();

        mShareOptionIDText.setText("");

        if (!mShareOption.equals(Constants.ShareOption.user))
        {
            mShareOptionIDText.setVisibility(View.VISIBLE);
            mShareOptionDivider.setVisibility(View.VISIBLE);

            if (mShareOption.equals(Constants.ShareOption.friend))
            {
                mShareOptionText.setText(resources.getString(R.string.share_option_friend));
                mShareOptionIDText.setHint(resources.getString(R.string.share_option_friend_hint));
            }
            else if (mShareOption.equals(Constants.ShareOption.group))
            {
                mShareOptionText.setText(resources.getString(R.string.share_option_group));
                mShareOptionIDText.setHint(resources.getString(R.string.share_option_group_hint));
            }
            else if (mShareOption.equals(Constants.ShareOption.page))
            {
                mShareOptionText.setText(resources.getString(R.string.share_option_page));
                mShareOptionIDText.setHint(resources.getString(R.string.share_option_page_hint));
            }
        }
        else
        {
            mShareOptionText.setText(resources.getString(R.string.share_option_timeline));

            mShareOptionIDText.setHint("");
            mShareOptionIDText.setVisibility(View.GONE);
            mShareOptionDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the dialog that lists the share targets.
     */
    View.OnClickListener optionListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showShareOptions();
        }
    };

    /**
     * Opens the picker for the friend, group or page id.
     */
    View.OnClickListener idSelectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            navigateToSearchList();
        }
    };

    /**
     * Friend, group and page shares require a picked id (mShareOptionId >= 0) and show an
     * option-specific error otherwise; a timeline share, or any other option, goes straight to
     * sharePost.
     */
    View.OnClickListener postListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mShareOption.equals(Constants.ShareOption.friend))
            {
                if (mShareOptionId < 0)
                {
                    showDismissiveAlerts(getResources()
                            .getString(R.string.share_friend_empty_error));
                }
                else
                    sharePost();
            }
            else if (mShareOption.equals(Constants.ShareOption.group))
            {
                if (mShareOptionId < 0)
                {
                    showDismissiveAlerts(getResources()
                            .getString(R.string.share_group_empty_error));
                }
                else
                    sharePost();
            }
            else if (mShareOption.equals(Constants.ShareOption.page))
            {
                if (mShareOptionId < 0)
                {
                    showDismissiveAlerts(getResources()
                            .getString(R.string.share_page_empty_error));
                }
                else
                    sharePost();
            }
            else
                sharePost();
        }
    };

    /**
     * Called for each qualifying keystroke, so a new search starts every time the mention text
     * changes while connected.
     */
    private void sendRequestToGetFriendsList(String description)
    {
        // When isConnected reports no connection, no request is sent.
        if (!isConnected(true))
        {
            return;
        }

        mFriendSearchTaskFragment.start(description);
    }

    @Override
    public void onFriendsSearchSuccess(ArrayList<User> usersList)
    {
        // The list contents are replaced in place, then the adapter is notified so the dropdown
        // shows the new results.
        mMentionedList.clear();

        mMentionedList.addAll(usersList);
        mUsersListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsSearchFailed(WebResponse response)
    {
        // Only a session timeout is reported to the user; other search failures leave the current
        // suggestions unchanged.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut))
        {
            showSessionOutError(response.getMessage());
        }
    }

    /**
     * Shows the share targets from R.array.share_options; the tapped index is mapped through
     * ShareOption.fromInt, so the array order must match those values.
     */
    private void showShareOptions()
    {
        final String options[] = getResources().getStringArray(R.array.share_options);

        AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mShareOption = Constants.ShareOption.fromInt(which);

                // Any id chosen earlier belonged to the previous option, so it is cleared before
                // the view is refreshed.
                mShareOptionId = -1;

                setShareOption();
            }
        });
        builder.show();
    }

    /**
     * Builds the request body and starts the share through the task fragment; the progress dialog
     * opened here is closed only by the two share callbacks.
     */
    private void sharePost()
    {
        // With no post or no connection it returns before the progress dialog is opened.
        if (mPost == null || !isConnected(true))
        {
            return;
        }

        showProgressDialog();

        // The trimmed description is escaped before it is placed in the JSON body.
        String description = AppUtils.getJavaEscapedString(
                mShareDescText.getText().toString().trim());

        JSONObject data = new JSONObject();

        try
        {
            // A timeline share adds neither share_option nor id, so its body holds only the
            // description.
            if (mShareOption.equals(Constants.ShareOption.friend))
            {
                data.put("share_option", "friend");
                data.put("id", mShareOptionId);
            }
            else if (mShareOption.equals(Constants.ShareOption.group))
            {
                data.put("share_option", "group");
                data.put("id", mShareOptionId);
            }
            else if (mShareOption.equals(Constants.ShareOption.page))
            {
                data.put("share_option", "page");
                data.put("id", mShareOptionId);
            }

            data.put("description", description);
        }
        catch (JSONException e)
        {
            // A JSON error is only logged, and the request is still started with whatever fields
            // were added.
            e.printStackTrace();
        }

        mSharePostTaskFragment.start(data, mPost.getPostId());
    }

    @Override
    public void onSharePostSuccess(String message)
    {
        // The dialog is hidden first so the alert is not shown underneath it.
        hideProgressDialog();
        showDismissiveAlerts(message, true);
    }

    @Override
    public void onSharePostFailed(WebResponse response)
    {
        hideProgressDialog();

        // A session timeout and a plain error show messages; any other response code only closes
        // the progress dialog.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut))
        {
            showSessionOutError(response.getMessage());
        }
        else if (response.getResponseCode().equals(WebResponse.ResponseCode.error))
        {
            showDismissiveAlerts(response.getMessage());
        }
    }

    private void navigateToSearchList()
    {
        // The current option is passed as an int so the picker knows which kind of id to list; the
        // result arrives in onActivityResult under the same code 708.
        Intent selectIntent = new Intent(ShareActivity.this, ShareIdSelectActivity.class);
        selectIntent.putExtra("intent_share_option", mShareOption.toInt());
        startActivityForResult(selectIntent, 708);
    }
}
