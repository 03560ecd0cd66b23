package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained headless fragment that loads the unread message count of each chat into
 * AppContext's unread chat map (friend user id to count) and then tells the host.
 */
public class GetChatCountTaskFragment extends Fragment {

    private GetChatCountTaskCallbacks mTaskCallbacks;

    public interface GetChatCountTaskCallbacks {
        void onGetChatCountSuccess();
        void onGetChatCountFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof GetChatCountTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (GetChatCountTaskCallbacks) context;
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

    public void start() {
        new ChatCountTask().execute();
    }

    private class ChatCountTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private HashMap<Long, Integer> mUnreadCounts = new HashMap<>();

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            WebService ws = new WebService("https://api.app-backend.example/mobileapi/v1/chat/unread-count", "GET");
            mWebResponse = ws.sendHttpRequest(null);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The shared map is replaced on the main thread, where it is read.
            if (result) {
                AppContext.get().getUnreadChatCount().clear();
                AppContext.get().getUnreadChatCount().putAll(mUnreadCounts);
            }
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onGetChatCountSuccess();
                } else {
                    mTaskCallbacks.onGetChatCountFailed(mWebResponse);
                }
            }
        }

        /**
         * Reads data.unread_chats[{user_id, count}]; entries without a positive count are left
         * out, so a user appears in the map only with unread messages.
         */
        private boolean parseResponse(String response) {
            JSONArray chatsArr;
            try {
                chatsArr = new JSONObject(response).getJSONObject("data").getJSONArray("unread_chats");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            for (int i = 0; i < chatsArr.length(); i++) {
                JSONObject chatObj = chatsArr.optJSONObject(i);
                if (chatObj != null && !chatObj.isNull("user_id") && chatObj.optInt("count") > 0) {
                    mUnreadCounts.put(chatObj.optLong("user_id"), chatObj.optInt("count"));
                }
            }
            return true;
        }
    }
}
