package com.galterel.yudu.webservice;

import android.os.AsyncTask;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.PostMedia;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.utils.SessionUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to one URL. The send methods run on an AsyncTask and report to the listener on
 * the main thread. sendHttpRequest and the upload methods block, so call them off the main thread.
 * Each send overwrites mHttpMethod and mListener, so one instance carries one request at a time.
 */
public class WebService {
    /**
     * Chunk size, in bytes, for copying a file into the request body.
     */
    private static final int OPTIMAL_BUFFERSIZE = 8096;
    private String mUrl;
    private String mHttpMethod;
    /**
     * Used for both connect and read: 60000 ms is one minute each.
     */
    private static final int TIMEOUT_MILLISECONDS = 60000;
    private APIListener mListener = null;

    /**
     * Default constructor with server Url.
     *
     * @param urlString server url.
     */
    public WebService(String urlString) {
        // With this constructor mHttpMethod stays null until a send method sets it. The blocking
        // upload methods use it as is, so call them on an instance built with the two-argument
        // constructor.
        mUrl = urlString.replaceFirst("^https?://[^/]+", AppContext.get().getString(R.string.api_server));
    }

    public WebService(String urlString, String httpMethod) {
        mUrl = urlString.replaceFirst("^https?://[^/]+", AppContext.get().getString(R.string.api_server));
        mHttpMethod = httpMethod;
    }

    /**
     * This method will initiiate POST web request and gives response back.
     *
     * @param postData post Data
     * @param listener api listener
     */
    public void sendPostRequest(JSONObject postData, APIListener listener) {
        mHttpMethod = "POST";
        mListener = listener;
        new APITask().execute(postData);
    }

    /**
     * This method will initiate GET web request and gives resposne back.
     *
     * @param listener API Listener
     */
    public void sendGetRequest(APIListener listener) {
        mHttpMethod = "GET";
        mListener = listener;
        // The cast selects the varargs call with one null element. doInBackground then passes null
        // on, and sendHttpRequest treats that as no body.
        new APITask().execute((JSONObject) null);
    }

    /**
     * This method will initiate DELETE web request and gives response back.
     *
     * @param postData post data
     * @param listener api listener
     */
    public void sendDeleteRequest(JSONObject postData, APIListener listener) {
        mHttpMethod = "DELETE";
        mListener = listener;
        new APITask().execute(postData);
    }


    /**
     * This method will initiate PUT request.
     *
     * @param postData postData
     * @param listener APIListener
     */
    public void sendPutRequest(JSONObject postData, APIListener listener) {
        mListener = listener;
        mHttpMethod = "PUT";
        new APITask().execute(postData);
    }

    /**
     * Uploads a service image together with form fields.
     *
     * @param params form fields sent with the image
     * @param imagepath path of the image
     * @param listener api listener
     */
    public void startImageUpload(HashMap<String, Object> params, String imagepath, APIListener listener) {
        mListener = listener;
        // The task builds its own POST WebService, so this instance's mHttpMethod is not used for
        // the upload.
        new ServceImageUploadTask(mUrl, imagepath, params).execute();
    }

    /**
     * This method will iniitate  web call for post video+image+description.
     *
     * @param params form fields
     * @param mediaUrls post media
     * @return webResponse
     */
    public WebResponse newPostUploadRequest(HashMap<String, Object> params,
                                            ArrayList<PostMedia> mediaUrls) {

        // Show log for request...
        AppUtils.longInfo("Request : " + mUrl);

        String tempResponse = "";
        DataOutputStream outputStream;
        // The boundary comes from the current time, e.g. "*****1700000000000*****". It must not
        // appear inside any part's bytes.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        HttpURLConnection urlConnection;
        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setReadTimeout(TIMEOUT_MILLISECONDS);
            urlConnection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            // Taken from the instance as set, so it must be a method that carries a body.
            urlConnection.setRequestMethod(mHttpMethod);
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            urlConnection.addRequestProperty("Accept", "application/json");
            /*
             * get authorization token from session
             * and add it in header param
             */
            String loginToken = SessionUtils.getInstance().getLoginToken(AppContext.get());
            // A null or empty token sends no Authorization header, so the request goes out without
            // credentials.
            if (loginToken != null && !loginToken.isEmpty()) {
                urlConnection.addRequestProperty("Authorization", "Bearer " + loginToken);
            }

            // Opening the output stream connects, so every header must be set above this line.
            outputStream = new DataOutputStream(urlConnection.getOutputStream());

            // Write post..
            if (params != null) {
                AppUtils.longInfo("Request params: " + params.toString());
                // Each field becomes one part: a boundary line, a Content-Disposition header
                // naming the key, a blank line, then the value as text. String.valueOf turns a
                // null value into "null". The value goes out as UTF-8; writeBytes keeps only the low
                // byte of each char, so keys are expected to be ASCII.
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    outputStream.writeBytes("--" + boundary + "\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                    outputStream.writeBytes("\r\n");
                    outputStream.write(String.valueOf(value).getBytes("UTF-8"));
                    outputStream.writeBytes("\r\n");
                }
            }

            // Write post images
            if (mediaUrls != null && mediaUrls.size() > 0) {
                for (int i = 0; i < mediaUrls.size(); i++) {
                    PostMedia postMedia = mediaUrls.get(i);
                    if (postMedia != null && postMedia.getMediaUrl() != null) {

                        AppUtils.longInfo("***URL : " + postMedia.getMediaUrl());
                        // Photos go under post_images_upload[] as image<i>.jpg. Any other media
                        // type goes under post_video_upload as video<i>.mp4; index 2, for example,
                        // gives video2.mp4. Null entries and entries without a URL are skipped but
                        // still use up their index.
                        if (postMedia.getMediaType() == Constants.MediaType.mediaTypePhoto.getValue()) {
                            File postImage = new File(postMedia.getMediaUrl());
                            outputStream.writeBytes("--" + boundary + "\r\n");
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "post_images_upload[]" + "\";" +
                                    " filename=\"" + "image" + i + ".jpg\"\r\n");
                            outputStream.writeBytes("\r\n");

                            FileInputStream inputStream = new FileInputStream(postImage);

                            int bytesRead;
                            byte[] dataBuffer = new byte[OPTIMAL_BUFFERSIZE];
                            bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length);
                            // read returns -1 at end of file, and the loop stops on any count that
                            // is not positive.
                            while (bytesRead > 0) {
                                outputStream.write(dataBuffer, 0, bytesRead);
                                bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length);
                            }

                            outputStream.writeBytes("\r\n");

                            inputStream.close();
                        } else {
                            File postImage = new File(postMedia.getMediaUrl());
                            outputStream.writeBytes("--" + boundary + "\r\n");
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "post_video_upload"
                                    + "\"; filename=\"video" + i + ".mp4\"\r\n");
                            outputStream.writeBytes("\r\n");

                            FileInputStream inputStream = new FileInputStream(postImage);

                            int bytesRead;
                            byte[] dataBuffer = new byte[OPTIMAL_BUFFERSIZE];
                            bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length);
                            while (bytesRead > 0) {
                                outputStream.write(dataBuffer, 0, bytesRead);
                                bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length);
                            }

                            outputStream.writeBytes("\r\n");

                            inputStream.close();
                        }
                    }
                }
            }
            // One closing delimiter ends the body, after the last part.
            outputStream.writeBytes("--" + boundary + "--\r\n");

            // Read response
            int responseCode = urlConnection.getResponseCode();
            // Only HTTP 200 reads the normal stream. Any other status reads the error stream, and
            // that body still goes through verifyResultAndReturnResponse, so the server's error
            // JSON is parsed too.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                tempResponse = getStringFromInputStream(urlConnection.getInputStream());
            } else {
                tempResponse = getStringFromInputStream(urlConnection.getErrorStream());
            }

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // Any failure, including a null error stream, leaves tempResponse empty. Parsing then
            // turns it into an error response with the generic invalid-response message.
            e.printStackTrace();
        }

        // Show log..
        AppUtils.longInfo("Response : " + tempResponse);

        return verifyResultAndReturnResponse(tempResponse);
    }

    /**
     * This method will iniitate  web call for post Comment+image.
     *
     * @param commentImage commnt image
     * @param params       commnt params
     * @return webResponse
     */
    public WebResponse commentImageUpload(String commentImage, HashMap<String, Object> params) {
        return multipartUpload(params, commentImage, "comment_images_upload");
    }

    /**
     * This method will iniitate  web call for post service+image.
     *
     * @param serviceImagePath service image
     * @param params           service params
     * @return webResponse
     */
    public WebResponse serviceImageUpload(String serviceImagePath, HashMap<String, Object> params) {
        return multipartUpload(params, serviceImagePath, "service_photo");
    }

    /**
     * @param profileImagePath profile image path
     * @return webResponse
     */
    public WebResponse profileImageUpload(String profileImagePath) {
        // No form fields, only the image part under the name "image".
        return multipartUpload(null, profileImagePath, "image");
    }


    public WebResponse locationWithImageUploade(HashMap<String, Object> params, String locationImagePath) {
        return multipartUpload(params, locationImagePath, "image");
    }

    /**
     * This method will iniitate  web call for form fields plus a single image.
     *
     * @param params       form fields
     * @param mediaUrls    path of the image
     * @param imageKeyName form field name of the image
     * @return webResponse
     */
    private WebResponse multipartUpload(HashMap<String, Object> params,
                                        String mediaUrls, String imageKeyName) {

        // Show log for request...
        AppUtils.longInfo("Request : " + mUrl);

        String tempResponse = "";
        DataOutputStream outputStream;
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        HttpURLConnection urlConnection;
        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setReadTimeout(TIMEOUT_MILLISECONDS);
            urlConnection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            urlConnection.setRequestMethod(mHttpMethod);
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            urlConnection.addRequestProperty("Accept", "application/json");

            // X-App-Version is sent only when it is known.
            String appVersion = DeviceUtils.getAppVersion();
            if (appVersion != null) {
                urlConnection.addRequestProperty("X-App-Version", appVersion);
            }
            /*
             * get authorization token from session
             * and add it in header param
             */
            String loginToken = SessionUtils.getInstance().getLoginToken(AppContext.get());
            if (loginToken != null && !loginToken.isEmpty()) {
                urlConnection.addRequestProperty("Authorization", "Bearer " + loginToken);
            }

            outputStream = new DataOutputStream(urlConnection.getOutputStream());

            // Write post..
            if (params != null) {
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    outputStream.writeBytes("--" + boundary + "\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                    outputStream.writeBytes("\r\n");
                    outputStream.write(String.valueOf(value).getBytes("UTF-8"));
                    outputStream.writeBytes("\r\n");
                }
            }


            // The image part is written only for a non-empty path. Its filename is the key plus
            // ".jpg", e.g. "service_photo.jpg", whatever the file really holds.
            if (mediaUrls != null && !mediaUrls.isEmpty()) {

                File postImage = new File(mediaUrls);
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + imageKeyName + "\"; filename=\"" + imageKeyName + ".jpg\"\r\n");
                outputStream.writeBytes("\r\n");

                FileInputStream inputStream = new FileInputStream(postImage);

                int bytesRead;
                byte[] dataBuffer = new byte[OPTIMAL_BUFFERSIZE];
                bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length);
                while (bytesRead > 0) {
                    outputStream.write(dataBuffer, 0, bytesRead);
                    bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length);
                }

                outputStream.writeBytes("\r\n");

                inputStream.close();

            }
            // One closing delimiter ends the body, after the last part.
            outputStream.writeBytes("--" + boundary + "--\r\n");

            // Read response
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                tempResponse = getStringFromInputStream(urlConnection.getInputStream());
            } else {
                tempResponse = getStringFromInputStream(urlConnection.getErrorStream());
            }

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show log..
        AppUtils.longInfo("Response : " + tempResponse);

        return verifyResultAndReturnResponse(tempResponse);
    }

    /**
     * Method will make a web request and returns WebResponse
     *
     * @param postData post Data
     * @return WebResponse
     */
    public WebResponse sendHttpRequest(JSONObject postData) {

        // Show log for request...
        AppUtils.longInfo("Request : " + mUrl);

        if (postData != null) {
            AppUtils.longInfo("Request Params : " + postData.toString());
        }

        HttpURLConnection myConnection;
        String tempResponse = "";
        try {
            URL url = new URL(mUrl);
            myConnection = (HttpURLConnection) url.openConnection();
            myConnection.addRequestProperty("Content-Type", "application/json");
            myConnection.addRequestProperty("Accept", "application/json");

            myConnection.setReadTimeout(TIMEOUT_MILLISECONDS);
            myConnection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            String appVersion = DeviceUtils.getAppVersion();
            if (appVersion != null) {
                myConnection.addRequestProperty("X-App-Version", appVersion);
            }

            myConnection.setRequestMethod(mHttpMethod);

            /**
             * get authorization token from session
             * and add it in header param
             */
            String loginToken = SessionUtils.getInstance().getLoginToken(AppContext.get());
            if (loginToken != null && !loginToken.isEmpty()) {
                myConnection.addRequestProperty("Authorization", "Bearer " + loginToken);
            }

            // Write post data..
            if (postData != null) {
                // A body is written only when postData is not null, so GET calls open no output
                // stream.
                myConnection.setDoOutput(true);
                DataOutputStream request = new DataOutputStream(myConnection.getOutputStream());
                // The JSON text is encoded as UTF-8 bytes, so non-ASCII values survive here.
                request.write(postData.toString().getBytes("UTF-8"));
                request.flush();
                request.close();
            }

            // Read response
            int responseCode = myConnection.getResponseCode();
            // The same rule as the uploads applies: non-200 bodies come from the error stream and
            // are parsed the same way.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                tempResponse = getStringFromInputStream(myConnection.getInputStream());
            } else {
                tempResponse = getStringFromInputStream(myConnection.getErrorStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show log..
        AppUtils.longInfo("Response : " + tempResponse);

        return verifyResultAndReturnResponse(tempResponse);
    }

    /**
     * Method will convert inputstream to string
     *
     * @param is inputStream
     * @return String
     * @throws IOException exception
     */
    private String getStringFromInputStream(InputStream is) throws IOException {
        final char[] buffer = new char[4096];
        // Reads the whole stream into memory as UTF-8. A null stream throws, and the caller's
        // catch turns that into an empty response.
        final Reader reader = new InputStreamReader(is, "UTF8");
        final Writer writer = new StringWriter();

        int n;
        while (-1 != (n = reader.read(buffer))) {
            writer.write(buffer, 0, n);
        }

        return writer.toString();
    }

    /**
     * This method will check server response is valid response or invalid response.
     * If response is valid, it will parse response json data and gives web response
     * back.
     *
     * @param strResponse server response
     */
    private WebResponse verifyResultAndReturnResponse(String strResponse) {


        // The response code stays null if "status" is none of the three known strings. Callers
        // then get a WebResponse with no code and no message.
        WebResponse apiResponse = new WebResponse();

        /**
         * *
         * here we are gettting the status key value from server response.
         * Based on status, we will create WebResponse instance. we can get
         * message from error message from response.
         */

        try {

            JSONObject object = new JSONObject(strResponse);
            // A missing "status" throws and ends in the error branch below.
            String status = object.getString("status");
            // Only success and sessionOut keep the raw body in response. error keeps just the
            // message and error code.
            if (status.equals(WebResponse.ResponseCode.success.toString())) {

                apiResponse.setResponseCode(WebResponse.ResponseCode.success);
                if (object.isNull("message"))
                    apiResponse.setMessage("");
                else
                    apiResponse.setMessage(object.getString("message"));
                apiResponse.setResponse(strResponse);
            } else if (status.equals(WebResponse.ResponseCode.error.toString())) {
                apiResponse.setResponseCode(WebResponse.ResponseCode.error);
                String completeErrorMessage = getCompleteErrorMessage(object);
                apiResponse.setMessage(completeErrorMessage);

                // A missing or null error_code becomes 0. A non-numeric value throws, and the
                // catch below replaces the parsed message with the generic one.
                if (object.isNull("error_code"))
                    apiResponse.setErrorCode(0);
                else
                    apiResponse.setErrorCode(object.getInt("error_code"));
            } else if (status.equals(WebResponse.ResponseCode.sessionOut.toString())) {
                apiResponse.setResponseCode(WebResponse.ResponseCode.sessionOut);

                if (object.isNull("message"))
                    apiResponse.setMessage(AppContext.get().getResources().getString(R.string.api_session_out_response));
                else
                    apiResponse.setMessage(object.getString("message"));

                apiResponse.setResponse(strResponse);
            }
        } catch (JSONException e) {

            // Any parse failure, including the empty body left by a failed connection, becomes an
            // error with the generic invalid-response text.
            apiResponse.setResponseCode(WebResponse.ResponseCode.error);
            apiResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));

        }

        return apiResponse;
    }

    /**
     * will return the message should be set to web response based on status
     *
     * @param object json response object
     * @return msg
     */
    private String getCompleteErrorMessage(JSONObject object) {
        // Builds the error text from "errors". Every string in each array value is appended after
        // a newline, and non-array values are skipped. For example,
        // {"errors":{"email":["Taken"],"name":["Too short"]}} gives "\nTaken\nToo short", keeping
        // the leading newline. With no array text it falls back to "message", and if that is blank
        // too, to the generic invalid-response string.
        StringBuilder errorMsg = new StringBuilder();
        try {
            String message;
            if (object.isNull("message"))
                message = "";
            else
                message = object.getString("message");

            JSONObject errorObj = object.optJSONObject("errors");
            if (errorObj != null) {
                Iterator<?> keys = errorObj.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (errorObj.get(key) instanceof JSONArray) {
                        JSONArray msgArr = errorObj.getJSONArray(key);
                        for (int index = 0; index < msgArr.length(); index++) {
                            errorMsg.append("\n").append(msgArr.getString(index));
                        }

                    }
                }

                if (errorMsg.toString().trim().isEmpty()) {
                    errorMsg.append(message);
                }

            } else {
                errorMsg.append(message);
            }
        } catch (JSONException e) {
            // A JSONException keeps whatever text was appended before it.
            e.printStackTrace();
        }

        String msg = errorMsg.toString();
        if (msg.trim().length() == 0) {
            msg = AppContext.get().getResources().getString(R.string.api_invalid_response);
        }
        return msg;
    }

    /**
     * Single callback for APIs(Get/Post) listener.
     *
     */
    public static abstract class APIListener {
        /**
         * Called on the main thread from onPostExecute, once per request.
         */
        protected abstract void onLoad(WebResponse apiResponse);
    }

    /**
     * Call service for GET/POST calls.
     */
    private class APITask extends AsyncTask<JSONObject, Void, WebResponse> {
        @Override
        protected void onPostExecute(WebResponse apiResponse) {

            // mListener is read when the task finishes, so a later send on the same instance also
            // redirects this result.
            if (mListener != null)
                mListener.onLoad(apiResponse);

        }

        @Override
        protected WebResponse doInBackground(JSONObject... postData) {
            // Only the first argument is used, and the send methods always pass exactly one.
            return sendHttpRequest(postData[0]);
        }
    }

    /**
     * Uploads a service image in the background.
     */
    private class ServceImageUploadTask extends AsyncTask<JSONObject, Void, WebResponse> {
        /**
         * Keeps its own URL, path and params because the upload runs on a separate POST
         * WebService. Only mListener is shared with the outer instance.
         */
        private String mServerUrl;
        private String mImagePath;
        private HashMap<String, Object> mParams;
        private WebResponse mWebResponse;

        ServceImageUploadTask(String serverUrl, String imagePath,
                              HashMap<String, Object> params) {
            mServerUrl = serverUrl;
            mImagePath = imagePath;
            mParams = params;
        }

        @Override
        protected WebResponse doInBackground(JSONObject... uploadData) {
            // Upload the service image...
            WebService webService = new WebService(mServerUrl, "POST");
            // Sends the params as form fields and the image under "service_photo".
            mWebResponse = webService.serviceImageUpload(mImagePath,
                    mParams);

            return mWebResponse;
        }

        @Override
        protected void onPostExecute(WebResponse jsonResponse) {
            super.onPostExecute(jsonResponse);

            if (mListener != null)
                mListener.onLoad(jsonResponse);
        }
    }

}
