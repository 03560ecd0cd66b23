/*
 * Edits an existing comment whose ID and text arrive in the intent. It shows the current user's
 * avatar and name beside an editable copy of the text, and sends the trimmed new text through a
 * retained task fragment. The text is unescaped with AppUtils for display and escaped again before
 * sending. On success the activity returns RESULT_OK to its caller and finishes; on failure it
 * stays open and shows the server's message.
 */
package com.galterel.yudu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.CommentEditTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

/**
 * 
 * Edit comment activity to post a comment to server 
 *
 */
public class CommentEditActivity extends BaseActivity implements CommentEditTaskFragment.CommentEditTaskCallbacks 
{
	private static final String COMMENT_EDIT_FRAGMENT_TAG = "comment_edit_fragment_tag";
	
	// * Member Views * //
	private QImageView mAvatarImage;
	private CustomTextView mNameText;
	private CustomEditText mCommentText;
	
	// * Member Veriables * //
	private long mCommentId;
	private String mComment;
	
	// * Task Fragments * //
	private CommentEditTaskFragment mCommentEditTaskFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_edit);
		
		// Initialize views
		FrameLayout toolbarContainer = (FrameLayout) findViewById(R.id.id_toolbar_container);
		CustomTextView cancelBtn = (CustomTextView) findViewById(R.id.id_cancel_text);
		CustomTextView postBtn = (CustomTextView) findViewById(R.id.id_post_text);
		mAvatarImage = (QImageView) findViewById(R.id.id_avatar_image);
		mNameText = (CustomTextView) findViewById(R.id.id_item_title_text);
		mCommentText = (CustomEditText) findViewById(R.id.id_new_post_text);
		
		if (getIntent().getExtras() != null) {
			// A missing ID extra gives -1 and a missing text extra gives an empty string; with no
			// extras at all the fields keep 0 and null.
			mCommentId = getIntent().getExtras().getLong("intent_comment_id", -1);
			mComment = getIntent().getExtras().getString("intent_comment", "");
		}
		
		initializeTaskFragments();
		setToolbarheight(toolbarContainer);
		updateViews();
		
		// Set listeners
		cancelBtn.setOnClickListener(backListener);
		postBtn.setOnClickListener(postListener);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The keyboard is requested on every resume, not only when the screen first opens.
		showKeyboard(mCommentText);
	}
	
	/**
	 *  Initialize task fragment objects
	 */
	private void initializeTaskFragments()
	{
		// Get the retained fragment of the activity
		FragmentManager fragmentManager = getSupportFragmentManager();
		mCommentEditTaskFragment = (CommentEditTaskFragment) fragmentManager.findFragmentByTag(COMMENT_EDIT_FRAGMENT_TAG);
		// Looking the fragment up by tag first keeps a single task fragment across activity
		// recreation.
		if(mCommentEditTaskFragment == null)
		{
			mCommentEditTaskFragment = new CommentEditTaskFragment();
			fragmentManager.beginTransaction().add(mCommentEditTaskFragment, COMMENT_EDIT_FRAGMENT_TAG).commit();
		}
	}
	
	/**
	 * Update views with the data from model 
	 */
	private void updateViews()
	{
		// Avatar and name are filled only when a user is stored in AppContext; otherwise those
		// views keep their layout defaults.
		if(AppContext.get().getUser_2() != null)
		{
			User user = AppContext.get().getUser_2();
			mAvatarImage.showImage(user.getAvatarURL());
			mNameText.setText(user.getCompositeName());
		}
		
		mCommentText.setText(AppUtils.getJavaUnEscapedString(mComment));
		// Puts the cursor after the last character of the unescaped text, e.g. a 12-character
		// comment places it at index 12, so typing continues at the end.
		mCommentText.setSelection(AppUtils.getJavaUnEscapedString(mComment).length());
	}
	
	/**
	 * Sending comment edit request to server
	 * 
	 * @param comment - Comment to be posted
	 */
	private void sendEditRequest(String comment) 
	{
		if(!isConnected(true)) return;
		
		showProgressDialog();
		// The text is escaped before sending, the reverse of the unescaping done for display in
		// updateViews.
		mCommentEditTaskFragment.start(mCommentId, AppUtils.getJavaEscapedString(comment));
	}
	
	@Override
	public void onCommentEditSuccess()
	{
		hideProgressDialog();
		
		// RESULT_OK tells the caller the edit was saved; leaving through the cancel button goes
		// through onBackPressed and sets no result here.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	public void onCommentEditFailed(WebResponse webResponse)
	{
		hideProgressDialog();
		// Only sessionOut and error codes show a message; other codes just close the progress
		// dialog and leave the editor open.
		if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
			showSessionOutError(webResponse.getMessage());
		}else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
			showDismissiveAlerts(webResponse.getMessage());
		}
	}
	
	// * Listeners * //
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	View.OnClickListener postListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			String comment = mCommentText.getText().toString().trim();
			
			// A blank or whitespace-only comment is ignored without any message, and nothing is
			// sent.
			if(comment.isEmpty()){
				return;
			}
			
			sendEditRequest(comment);
		}
	};
}
