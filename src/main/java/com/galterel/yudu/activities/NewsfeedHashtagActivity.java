/*
 * Shows posts for one hashtag by hosting a NewsFeedFragment under the tag
 * "fragment_tag_feed_hashtag". It acts as the callback target for seven task fragment interfaces
 * covering hashtag posts, notify, like, delete, report, unshare and link lookups. Most callbacks
 * follow one pattern: show any session-out or error alert, find the fragment by tag, pass the
 * result on, then hide the progress dialog. The progress dialog is hidden only when the fragment
 * is found. The loaded posts live in the public mPostList, and mPostsPagination and mHashtag are
 * public fields as well.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.fragments.NewsFeedFragment;
import com.galterel.yudu.taskfragments.GetHashtagPostsTaskFragment;
import com.galterel.yudu.taskfragments.PostDeleteTaskFragment;
import com.galterel.yudu.taskfragments.PostLikeTaskFragment;
import com.galterel.yudu.taskfragments.PostNotifyTaskFragment;
import com.galterel.yudu.taskfragments.PostReportTaskFragment;
import com.galterel.yudu.taskfragments.UnsharePostTaskFragment;
import com.galterel.yudu.taskfragments.YuduLinkTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class NewsfeedHashtagActivity extends BaseActivity implements GetHashtagPostsTaskFragment.GetHashtagPostsTaskCallbacks,
																		PostNotifyTaskFragment.PostNotifyTaskCallbacks,
																		PostLikeTaskFragment.PostLikeCallbacks,
																		PostDeleteTaskFragment.DeletePostTaskCallbacks,
                                                                        PostReportTaskFragment.PostReportTaskCallbacks,
																		UnsharePostTaskFragment.UnSharePostTaskCallbacks,
																		YuduLinkTaskFragment.YuduLinkTaskCallbacks {

	private CustomTextView mNoResultsTextView;
    public ArrayList<Post> mPostList;
    public Pagination mPostsPagination = new Pagination();
	public String mHashtag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsfeed_hashtag);

		// Returning here leaves mPostList and mNoResultsTextView null for this instance.
		if(!AppContext.get().mFlagSetFromActivity) {
			return;
		}

		mNoResultsTextView = (CustomTextView) findViewById(R.id.id_no_results_textview);
        mPostList = new ArrayList<>();

        // If extras exist but lack "intent_hashtag", Bundle.getString returns null, so mHashtag
        // can be null rather than empty.
        mHashtag = "";
		if(getIntent() != null && getIntent().getExtras() != null) {
			mHashtag = getIntent().getExtras().getString("intent_hashtag");
		}
        mNoResultsTextView.setText(getResources().getString(R.string.no_feed_text));
        // The "no feed" label stays hidden until a load result decides whether it is needed.
        mNoResultsTextView.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
		NewsFeedFragment newsFeedFragment = NewsFeedFragment.newInstance();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace puts a new fragment in the container on every onCreate. Every callback below
		// finds it through this tag.
		transaction.replace(R.id.id_fragment_container, newsFeedFragment, "fragment_tag_feed_hashtag");
		transaction.commit();

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results with request code 712 or 701 are handled; all others are ignored
		// here.
		if(requestCode == 712 && resultCode == RESULT_OK) {

			NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
			if(fragment != null) {
				fragment.refreshTimeline();
			}

		} else if(requestCode == 701 && resultCode == RESULT_OK) {

            NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
			if(fragment != null) {

				// A post stored in AppContext is treated as a handoff. It is removed from the feed
				// and then set to null so it is not handled twice. Without one, the whole timeline
				// is refreshed.
				if (AppContext.get().getPost() != null) {

					fragment.deletePost(AppContext.get().getPost());
					AppContext.get().setPost(null);
				} else {
					fragment.refreshTimeline();
				}
			}
		}
    }

    @Override
    public void onHashtagTimeLineSuccess(ArrayList<Post> posts, boolean deleteExisting) {
        // deleteExisting replaces the list instead of appending to it. For example, 10 loaded
        // posts plus 5 new ones give 15 when it is false and 5 when it is true.
        if(deleteExisting) {
            mPostList.clear();
        }
        mPostList.addAll(posts);

        // Visibility depends on the combined list, so a page with no posts after earlier ones
        // keeps the label hidden.
        if(mPostList.isEmpty()) {
            mNoResultsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoResultsTextView.setVisibility(View.GONE);
        }

        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onHashtagTimeLineSuccess(deleteExisting);
            hideProgressDialog();
        }
    }

    @Override
    public void onHashtagTimeLineFailure(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        // A failed load keeps the posts already shown; the label appears only if nothing has been
        // loaded.
        if (mPostList.isEmpty()) {
            mNoResultsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoResultsTextView.setVisibility(View.GONE);
        }

        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onHashtagTimeLineFailure();
            hideProgressDialog();
        }
    }

    @Override
    public void onNotifyPostSuccess(Post post) {
        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onNotifyPostSuccess(post);
            hideProgressDialog();
        }
    }

    @Override
    public void onNotifyPostFailed(WebResponse response, Post post) {
        // Only session-out gets an alert here; an error code is passed to the fragment without a
        // message.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        }

        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onNotifyPostFailed(post);
            hideProgressDialog();
        }
    }

    @Override
    public void onPostLikeSuccess(Post post) {
        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onPostLikeSuccess(post);
            hideProgressDialog();
        }
    }

    @Override
    public void onPostLikeFailed(Post post, WebResponse response) {
        // As with notify, only session-out gets an alert, and the fragment still receives the
        // post.
        if(response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        }

        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onPostLikeFailed(post);
            hideProgressDialog();
        }
    }

    @Override
    public void onReportPostSuccess(Post post, String message) {
        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onReportPostSuccess(post);
            hideProgressDialog();
        }
    }

    @Override
    public void onReportPostFailed(Post post, WebResponse response) {
        // Report, delete, unshare and link failures alert on both sessionOut and error before
        // passing the post on.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }

        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onReportPostFailed(post);
            hideProgressDialog();
        }
    }

    @Override
    public void onDeletePostSuccess(Post post, String message) {
        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onDeletePostSuccess(post);
            hideProgressDialog();
        }
    }

    @Override
    public void onDeletePostFailed(Post post, WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }

        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            fragment.onDeletePostFailed(post);
            hideProgressDialog();
        }
    }

	@Override
	public void onUnShareSuccess(Post post, String message) {
		NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
		if(fragment != null) {
			// The server's unshare message is shown only when the fragment is found.
			showDismissiveAlerts(message);
			fragment.onUnShareSuccess(post);
			hideProgressDialog();
		}
	}

	@Override
	public void onUnShareFailed(Post post, WebResponse response) {
		if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
			showSessionOutError(response.getMessage());
		} else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {

			showDismissiveAlerts(response.getMessage());
		}

		NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
		if(fragment != null) {
			fragment.onUnShareFailed(post);
			hideProgressDialog();
		}
	}

	@Override
	public void onYuduLinkSuccess(String linkType, Profile.ProfileType pageType, long pageID) {
        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if(fragment != null) {
            // Here the progress dialog is hidden before the result is passed on, the reverse of
            // the other callbacks.
            hideProgressDialog();
            fragment.onYuduLinkSuccess(linkType, pageType, pageID);
        }
    }

	@Override
	public void onYuduLinkFailed(String yuduLink, WebResponse webResponse) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        NewsFeedFragment fragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_feed_hashtag");
        if (fragment != null) {
            hideProgressDialog();
            // The fragment receives the link string that failed rather than the response.
            fragment.onYuduLinkFailed(yuduLink);
        }
    }
}
