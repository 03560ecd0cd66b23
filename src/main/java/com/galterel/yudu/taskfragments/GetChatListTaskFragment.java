package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained headless fragment that loads one page of the users the current user chats with.
 */
public class GetChatListTaskFragment extends Fragment {

    private ChatListTaskCallbacks mTaskCallbacks;

    public interface ChatListTaskCallbacks {
        /**
         * clearOldData is true for the first page, which replaces the list.
         */
        void onChatListTaskSuccess(ArrayList<User> chatList, boolean clearOldData);
        void onChatListTaskFailed(WebResponse errorResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ChatListTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (ChatListTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    /**
     * A refresh or a null pagination loads page 1, otherwise the page after the current one;
     * pagination is updated in place from the reply.
     */
    public void start(Pagination pagination, boolean isRefresh) {
        new ChatListTask(pagination, isRefresh).execute();
    }

    private class ChatListTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private Pagination mPagination;
        private int mPage;
        private ArrayList<User> mChatList;

        ChatListTask(Pagination pagination, boolean isRefresh) {
            mPagination = pagination;
            mPage = (!isRefresh && mPagination != null) ? mPagination.getCurrentPage() + 1 : 1;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://api.trail-social.example/mobileapi/v1/chat/threads?page=" + mPage;
            mWebResponse = (new WebService(url, "GET")).sendHttpRequest(null);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onChatListTaskSuccess(mChatList, mPage == 1);
                } else {
                    mTaskCallbacks.onChatListTaskFailed(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String response) {
            JSONArray usersArr;
            try {
                JSONObject dataObj = new JSONObject(response).getJSONObject("data");
                usersArr = dataObj.getJSONArray("users");
                if (mPagination != null) {
                    mPagination.updateForJSONObject(dataObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            mChatList = new ArrayList<>();
            for (int i = 0; i < usersArr.length(); i++) {
                JSONObject userObj = usersArr.optJSONObject(i);
                if (userObj != null) {
                    mChatList.add(User.parseMainUserObject(userObj));
                }
            }
            return true;
        }
    }
}
