/*
 * Runs uploads of new posts, profile avatar and cover images, and image comments and replies off
 * the main thread for a client that binds to this service. A client binds, reaches the instance
 * through LocalBinder.getService, registers its listeners, and then calls a start method. Each
 * start method builds an endpoint URL and parameters and executes one AsyncTask. The task sends
 * the request through WebService in doInBackground and counts it a success only when the response
 * code is success and the body carries a "data" object. onPostExecute then reports to whichever
 * listener is set at that moment: post and profile-image results go to ServiceListener, and
 * comment and reply results go to ServiceCommentListener along with the image type.
 */
package com.galterel.yudu.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.PostMedia;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUploadService extends Service {
    /**
     * Holds one listener at a time, so each set call replaces the last one. Tasks read this field
     * only when they finish, so a task started under one listener reports to whatever listener is
     * set on completion, or to no one if it is null.
     */
    private ServiceListener mServiceListener;
    private ServiceCommentListener mServiceCommentListener;
    /**
     * The binder is recreated in onCreate, and onBind returns that instance. Every client that
     * binds gets the same binder and so the same service object.
     */
    private IBinder mLocalBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBinder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLocalBinder;
    }

    /**
     * Method to upload a new Post.
     *
     * @param postAttributes Hashmap containing attributes of the Post.
     * @param postMediaes    ArrayList containing all the PostMediaes.
     */
    public void startNewPostUpload(HashMap<String, Object> postAttributes, ArrayList<PostMedia> postMediaes) {
        // The attribute map and media list are passed by reference, so the caller should not
        // change them while the background request may still be reading them.
        PostTask newPostTask = new PostTask(postAttributes, postMediaes);
        newPostTask.execute();
    }

    /**
     * Method to upload Avatar Image of the User.
     *
     * @param userId    User Id of the User whose avatar image is being uploaded.
     * @param imagePath Image Path.
     */
    public void startProfileImageUpload(long userId, String imagePath) {
        // 603 is the value ProfileImageTask compares against to route results to the avatar
        // callbacks.
        int imageType = 603;
        // The user id is appended to the path, so the server identifies the target user from the
        // URL rather than from a form field.
        String serverUrl = "https://social-app.example/mobileapi/v1/profile/avatar/" + userId;
        ProfileImageTask profileImageTask = new ProfileImageTask(imageType, serverUrl, imagePath);
        profileImageTask.execute();
    }

    /**
     * Method to upload Cover Image of the User.
     *
     * @param userId    User Id of the User whose cover image is being uploaded.
     * @param imagePath Image Path.
     */
    public void startCoverImageUpload(long userId, String imagePath) {
        // 604 is the value that routes ProfileImageTask results to the cover callbacks. A type
        // other than 603 or 604 would finish with no callback at all.
        int imageType = 604;
        String serverUrl = "https://social-app.example/mobileapi/v1/profile/cover/" + userId;
        ProfileImageTask coverImageTask = new ProfileImageTask(imageType, serverUrl, imagePath);
        coverImageTask.execute();
    }

    /**
     * Method to upload Comment with image.
     *
     * @param postId      Post Id of the Post on which comment is being added.
     * @param description Description of the Comment.
     * @param imagePath   Image path of Comment.
     */
    public void startCommentWithImageUpload(long postId, String description, String imagePath) {
        // 701 is not read by the task itself; it is passed back unchanged to
        // ServiceCommentListener so the listener can tell a comment result from a reply result.
        int imageType = 701;
        String serverUrl = "https://social-app.example/mobileapi/v1/comment";
        HashMap<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("description", description);
        CommentImageTask commentImageTask = new CommentImageTask(imageType, serverUrl, params, imagePath);
        commentImageTask.execute();
    }

    /**
     * Method to upload Reply on a Comment.
     *
     * @param commentId              Comment Id of the Comment being replied to.
     * @param postId                 Post Id of Post on which Comment is being added.
     * @param replyCommentId         Id of the Reply being replied to, or -1 if none.
     *                               When set, commentId is sent as the parent comment id.
     * @param commentReplyReplyOrder Description of Reply.
     * @param imagePath              Image path of Reply.
     */
    public void startReplyWithImageUpload(long commentId, long postId, long replyCommentId, String commentReplyReplyOrder, String imagePath) {
        // The reply type is echoed to the same listener as comments, where it is told apart only
        // by this value.
        int imageType = 702;
        String id;
        // The URL targets the reply being answered when there is one, otherwise the comment. For
        // example, commentId 42 with replyCommentId -1 posts to .../comment/42 with no parent id.
        // With replyCommentId 77, it posts to .../comment/77 and sends parent_comment_id 42.
        if (replyCommentId != -1) {
            id = String.valueOf(replyCommentId);
        } else {
            id = String.valueOf(commentId);
        }
        String serverUrl = "https://social-app.example/mobileapi/v1/comment/" + id;

        HashMap<String, Object> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("description", commentReplyReplyOrder);

        // The parent id is sent only in the nested case, because then the URL no longer names the
        // top-level comment.
        if (replyCommentId != -1) {
            params.put("parent_comment_id", commentId);
        }

        ReplyImageTask replyImageTask = new ReplyImageTask(imageType, serverUrl, params, imagePath);
        replyImageTask.execute();
    }

    /**
     * Method to set activities ServiceListener instance.
     *
     * @param serviceListener Interface listener.
     */
    public void setServiceListener(ServiceListener serviceListener) {
        mServiceListener = serviceListener;
    }

    /**
     * Method to set Comment ServiceListener instance.
     *
     * @param serviceCommentListener Comment Interface listener.
     */
    public void setServiceCommentListener(ServiceCommentListener serviceCommentListener) {
        mServiceCommentListener = serviceCommentListener;
    }

    /**
     * Interface to provide callbacks to the Activities.
     */
    public interface ServiceListener {
        void onNewPostSuccess();

        void onNewPostFailed(WebResponse webResponse);

        void onAvatarImageSuccess(String imageUrl);

        void onAvatarImageFailed(WebResponse webResponse);

        void onCoverImageSuccess(String imageUrl);

        void onCoverImageFailed(WebResponse webResponse);
    }

    /**
     * Interface for Comments and Replies or in more general words Image Uploads.
     */
    public interface ServiceCommentListener {
        void onCommentImageSuccess(int imageType, String imageUrl);

        void onCommentImageFailed(int imageType, WebResponse webResponse);
    }

    /**
     * Returns the outer instance directly, so callers invoke the start and set methods on the same
     * object the tasks report through. This binder type is meaningful only to clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public PostUploadService getService() {
            return PostUploadService.this;
        }
    }

    /**
     * Uploads a post and reports only success or failure. Nothing from the response body is kept
     * beyond checking that it has a "data" object.
     */
    private class PostTask extends AsyncTask<JSONObject, Void, Boolean> {
        private HashMap<String, Object> mObject;
        private ArrayList<PostMedia> mPostMediaList;
        private WebResponse mWebResponse;

        PostTask(HashMap<String, Object> object, ArrayList<PostMedia> postMediaes) {
            mObject = object;
            mPostMediaList = postMediaes;
        }

        @Override
        protected Boolean doInBackground(JSONObject... objects) {
            // Runs on the background thread, so WebService may block here. mWebResponse is kept so
            // onPostExecute can pass it to the failure callback.
            mWebResponse = new WebService("https://social-app.example/mobileapi/v1/post", "POST")
                    .newPostUploadRequest(mObject, mPostMediaList);
            // parseResponse runs only when the server reported success, because of the
            // short-circuit. Its error rewriting therefore only turns a reported success with a
            // malformed body into a failure.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) &&
                    parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Runs on the main thread after doInBackground. With no listener set, the result is
            // dropped silently.
            if (mServiceListener != null) {
                if (status) {
                    mServiceListener.onNewPostSuccess();
                } else {
                    // On failure the listener receives the WebResponse: either as WebService
                    // returned it, or with the error code and localized message set by
                    // parseResponse.
                    mServiceListener.onNewPostFailed(mWebResponse);
                }
            }
        }

        /**
         * Parsing Response.
         *
         * @param response String response from the server.
         * @return status.
         */
        private boolean parseResponse(String response) {
            // Rewrites mWebResponse instead of throwing. The failure callback then carries a
            // readable message even though the transport itself succeeded.
            JSONObject data = null;
            try {
                data = new JSONObject(response).getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                // The message string is looked up through the application context, because this
                // inner class holds no Context of its own.
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (data == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            return true;
        }
    }

    /**
     * Task to update user's profile image.
     */
    private class ProfileImageTask extends AsyncTask<JSONObject, Void, Boolean> {
        private int mImageType;
        private String mServerUrl, mImagePath, mImageUrl;
        private WebResponse mWebResponse;

        ProfileImageTask(int imageType, String serverUrl, String imagePath) {
            mImageType = imageType;
            mServerUrl = serverUrl;
            mImagePath = imagePath;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // One WebService call handles both avatar and cover uploads; they differ only in the
            // URL and in which callback pair onPostExecute picks.
            mWebResponse = new WebService(mServerUrl, "POST")
                    .profileImageUpload(mImagePath);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) &&
                    parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (mServiceListener != null) {
                // Checks the type first, then the status, so avatar and cover outcomes reach
                // separate callbacks. Both success callbacks receive mImageUrl as parseResponse
                // set it.
                if (mImageType == 603) {
                    if (status) {
                        mServiceListener.onAvatarImageSuccess(mImageUrl);
                    } else {
                        mServiceListener.onAvatarImageFailed(mWebResponse);
                    }
                } else if (mImageType == 604) {
                    if (status) {
                        mServiceListener.onCoverImageSuccess(mImageUrl);
                    } else {
                        mServiceListener.onCoverImageFailed(mWebResponse);
                    }
                }
            }
        }

        /**
         * Parsing Response.
         *
         * @param response String response from the server.
         * @return status.
         */
        private boolean parseResponse(String response) {
            JSONObject data = null;
            try {
                data = new JSONObject(response).getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (data == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            // isNull is true both for a JSON null and for a missing key, so either case yields ""
            // rather than null. If reading the value throws, mImageUrl stays null but the method
            // still returns true, and the success callback receives null.
            try {
                mImageUrl = data.isNull("image_url") ? "" : data.getString("image_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Task to upload Comment with image.
     */
    private class CommentImageTask extends AsyncTask<JSONObject, Void, Boolean> {
        private int mImageType;
        private String mServerUrl, mImagePath;
        private String mImageUrl;
        private HashMap<String, Object> mParams;
        private WebResponse mWebResponse;

        CommentImageTask(int imageType, String serverUrl, HashMap<String, Object> params, String imagePath) {
            mImageType = imageType;
            mParams = params;
            mServerUrl = serverUrl;
            mImagePath = imagePath;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // The parameter map, holding post_id and description, goes with the image in one POST
            // built by commentImageUpload.
            mWebResponse = new WebService(mServerUrl, "POST")
                    .commentImageUpload(mImagePath, mParams);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) &&
                    parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Reports to the comment listener, not ServiceListener, and passes back the image type
            // given at construction (701 from startCommentWithImageUpload).
            if (mServiceCommentListener != null) {
                if (status) {
                    mServiceCommentListener.onCommentImageSuccess(mImageType, mImageUrl);
                } else {
                    mServiceCommentListener.onCommentImageFailed(mImageType, mWebResponse);
                }
            }
        }

        /**
         * Parsing Response.
         *
         * @param response String response from the server.
         * @return status.
         */
        private boolean parseResponse(String response) {
            JSONObject data = null;
            try {
                data = new JSONObject(response).getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (data == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            try {
                // As in ProfileImageTask, a null or missing image_url gives "", and a read failure
                // leaves mImageUrl null while still counting as success.
                mImageUrl = data.isNull("image_url") ? "" : data.getString("image_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Task to upload Comment/Reply with image.
     */
    private class ReplyImageTask extends AsyncTask<JSONObject, Void, Boolean> {
        private int mImageType;
        private String mServerUrl, mImagePath;
        private String mImageUrl;
        private HashMap<String, Object> mParams;
        private WebResponse mWebResponse;

        ReplyImageTask(int imageType, String serverUrl, HashMap<String, Object> params, String imagePath) {
            mImageType = imageType;
            mServerUrl = serverUrl;
            mParams = params;
            mImagePath = imagePath;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // The URL already names the comment or reply being answered, so the body only adds
            // post_id, description and the optional parent id.
            mWebResponse = new WebService(mServerUrl, "POST")
                    .commentImageUpload(mImagePath, mParams);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) &&
                    parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (mServiceCommentListener != null) {
                if (status) {
                    // Passes 702 back, so a listener shared with comments can tell which kind of
                    // upload finished.
                    mServiceCommentListener.onCommentImageSuccess(mImageType, mImageUrl);
                } else {
                    mServiceCommentListener.onCommentImageFailed(mImageType, mWebResponse);
                }
            }
        }

        /**
         * Parsing Response.
         *
         * @param response String response from the server.
         * @return status.
         */
        private boolean parseResponse(String response) {
            JSONObject data = null;
            try {
                data = new JSONObject(response).getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (data == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            try {
                // A null or missing image_url gives "". If the read throws, mImageUrl stays null,
                // yet the reply is still reported as a success.
                mImageUrl = data.isNull("image_url") ? "" : data.getString("image_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
    }
}
