/*
 * Sends business-page requests to the remote API and turns their JSON replies into WebResponse
 * objects delivered through LiveData. Each public request method creates a fresh MutableLiveData
 * and WebService, then sends a GET, a POST or an image upload. In the listener's onLoad it either
 * passes a non-success response through unchanged or hands the raw body to a matching parse method
 * and posts that result instead. The parsers read the body's "data" object and store a typed
 * result (Page, Boolean, image URL string or the data JSONObject itself) as the response object.
 * Callers get the LiveData at once and must observe it, because the value arrives only after the
 * request completes.
 */
package com.galterel.yudu.Repo;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so each request keeps its state in its own LiveData and WebService, and
 * subclasses inherit these helpers unchanged.
 */
public abstract class BaseRepository {

    /**
     * Parses success api response.
     *
     * @param response raw string response
     * @return {@link WebResponse}
     */
    public WebResponse parseSucessResponse(String response) {

        // Created before parsing so the catch block can put the error code and message on the same
        // object.
        WebResponse webResponse = new WebResponse();

        try {

            JSONObject jsonBase = new JSONObject(response);

            // Success is set before any field is read; if a later getString throws, the catch
            // overwrites it with error.
            webResponse.setResponseCode(WebResponse.ResponseCode.success);

            // isNull is checked first so that a JSON null message is stored as an empty string.
            if (jsonBase.has("message")) {
                webResponse.setMessage(jsonBase.isNull("message") ? "" : jsonBase.getString("message"));
            }

            // optJSONObject gives null when data is missing or is not an object, so such a body
            // still counts as success and keeps only the top-level message.
            JSONObject jsonData = jsonBase.optJSONObject("data");
            if (jsonData != null) {

                webResponse.setResponseObject(jsonData);

                // A message inside data replaces the top-level one; for example
                // {"message":"ok","data":{"message":"Saved"}} ends with the message Saved.
                if (jsonData.has("message")) {
                    webResponse.setMessage(jsonData.isNull("message") ? "" : jsonData.getString("message"));
                }
            }
            return webResponse;

        } catch (JSONException e) {
            e.printStackTrace();

            webResponse.setResponseCode(WebResponse.ResponseCode.error);
            // The error text is read from the app's string resources through AppContext, so this
            // path needs the application context to be available.
            webResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
        }

        return webResponse;
    }

    /**
     * Creates a request to get business profile details.
     *
     * @param pageId business page id
     * @return {@link WebResponse} live data
     */
    public MutableLiveData<WebResponse> getBusinessAbout(long pageId) {

        // Returned before the request finishes; the listener posts the value into it later.
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        String url = "https://bizpages.example/mobileapi/v1/about/" + pageId;

        Log.e("DEBUG", "url is " + url);

        WebService webService = new WebService(url);

        webService.sendGetRequest(new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse response) {

                // Only success bodies are parsed; any other code is forwarded as is, so the caller
                // sees WebService's own error code and message.
                if (response.getResponseCode().equals(WebResponse.ResponseCode.success)) {

                    WebResponse parsedResponse = parseAboutSectionResponse(response.getResponse());
                    // postValue can be called from any thread, and LiveData delivers the value to
                    // observers on the main thread.
                    liveData.postValue(parsedResponse);
                } else {
                    liveData.postValue(response);
                }
            }
        });

        return liveData;
    }

    /**
     * Parse the business profile details api response.
     *
     * @param response json response
     * @return {@link WebResponse}
     */
    public WebResponse parseAboutSectionResponse(String response) {

        WebResponse webResponse = new WebResponse();

        try {
            JSONObject baseObject = new JSONObject(response);
            // getJSONObject throws when data is missing or is not an object, and the catch then
            // returns WebResponse.mInvalid.
            JSONObject dataObject = baseObject.getJSONObject("data");

            if (dataObject == null) {
                return WebResponse.mInvalid;
            }

            // A null Page from the parser is treated the same as malformed JSON.
            Page page = Page.parseMainBusinessPageObject(dataObject);

            if (page == null) {
                return WebResponse.mInvalid;
            }

            // On success the response object is the parsed Page, and no message is set.
            webResponse.setResponseObject(page);
            webResponse.setResponseCode(WebResponse.ResponseCode.success);

        } catch (JSONException e) {
            e.printStackTrace();
            return WebResponse.mInvalid;
        }

        return webResponse;
    }

    /**
     * Sends business like request.
     *
     * @param pageId page id of the business
     * @return live data
     */
    public MutableLiveData<WebResponse> sendPageLikeRequest(long pageId) {

        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        String url = "https://bizpages.example/mobileapi/v1/page-like/" + pageId;

        WebService webService = new WebService(url);

        // The body is null, so the page id in the URL is the only input the server receives.
        webService.sendPostRequest(null, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse response) {

                if (response.getResponseCode().equals(WebResponse.ResponseCode.success)) {

                    // The response object becomes the Boolean like_status; for example
                    // {"data":{"like_status":true}} gives true.
                    WebResponse parsedResponse = parseLikeResponse(response.getResponse());
                    liveData.postValue(parsedResponse);

                } else {
                    liveData.postValue(response);
                }
            }
        });

        return liveData;
    }

    /**
     * Parses like request api response.
     *
     * @param response json response
     * @return {@link WebResponse}
     */
    private WebResponse parseLikeResponse(String response) {

        WebResponse webResponse = new WebResponse();

        try {

            JSONObject baseObject = new JSONObject(response);
            JSONObject dataObject = baseObject.getJSONObject("data");

            // getBoolean throws when like_status is absent or not a boolean, so the caller gets an
            // error response rather than a default of false.
            boolean likeStatus = dataObject.getBoolean("like_status");

            webResponse.setResponseCode(WebResponse.ResponseCode.success);
            webResponse.setResponseObject(likeStatus);

        } catch (JSONException e) {
            e.printStackTrace();

            webResponse.setResponseCode(WebResponse.ResponseCode.error);
            webResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));

        }

        return webResponse;
    }

    /**
     * Sends page report request to backend.
     *
     * @param pageId page id
     * @return live data
     */
    public MutableLiveData<WebResponse> sendPageReportRequest(long pageId) {

        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        String url = "https://bizpages.example/mobileapi/v1/report/" + pageId;

        Log.e("DEBUG", "url is " + url);

        WebService webService = new WebService(url);
        webService.sendPostRequest(null, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse response) {

                if (response.getResponseCode().equals(WebResponse.ResponseCode.success)) {

                    // The response object becomes the Boolean report_status read by
                    // parseReportResponse.
                    WebResponse parsedResponse = parseReportResponse(response.getResponse());
                    liveData.postValue(parsedResponse);

                } else {
                    liveData.postValue(response);
                }
            }
        });

        return liveData;

    }

    /**
     * Parses report response from the server.
     *
     * @param response json response
     * @return {@link WebResponse} holding the report status.
     */
    private WebResponse parseReportResponse(String response) {

        WebResponse webResponse = new WebResponse();

        try {

            JSONObject baseObject = new JSONObject(response);
            JSONObject dataObject = baseObject.getJSONObject("data");

            // As with like_status, a missing or non-boolean report_status leads to the error
            // response.
            boolean reportStatus = dataObject.getBoolean("report_status");

            webResponse.setResponseCode(WebResponse.ResponseCode.success);
            webResponse.setResponseObject(reportStatus);

        } catch (JSONException e) {
            e.printStackTrace();

            webResponse.setResponseCode(WebResponse.ResponseCode.error);
            webResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));

        }

        return webResponse;
    }

    /**
     * Creates an add or update service request with an image.
     *
     * @param pageId       business page id
     * @param services     {@link Services}
     * @param servicePhoto image path
     * @param isUpdate     true to update the existing service,
     *                     false to create a new one on the page
     * @return {@link WebResponse} live data.
     */
    public MutableLiveData<WebResponse> addServiceWithImage(Long pageId, Services services, String servicePhoto, boolean isUpdate) {
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        String url;
        // An update addresses the service by its own id and ignores pageId; for example, service
        // id 42 gives .../page_service/42/update. A create uses pageId instead.
        if (isUpdate) {
            url = "https://bizpages.example/mobileapi/v1/page_service/" + services.getServiceId() + "/update";
        } else {
            url = "https://bizpages.example/mobileapi/v1/page_service/" + pageId + "/create";
        }

        Log.e("DEBUG", "url is " + url);

        // These are the same five fields that editBusinessServices sends, passed as upload
        // parameters together with the file at servicePhoto.
        HashMap<String, Object> params = new HashMap<>();

        params.put("service_name", services.getServiceName());
        params.put("price", services.getServicePrice());
        params.put("description", services.getServiceDesc());
        params.put("duration", services.getServiceDuration());
        params.put("service_status", services.getServiceStatus());

        WebService webService = new WebService(url);

        webService.startImageUpload(params, servicePhoto, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse response) {

                if (response.getResponseCode().equals(WebResponse.ResponseCode.success)) {

                    // parseImageResponse sets the response code on both its success and error
                    // paths.
                    WebResponse parsedResponse = parseImageResponse(response.getResponse());

                    liveData.postValue(parsedResponse);
                } else {
                    liveData.postValue(response);
                }
            }
        });

        return liveData;

    }

    /**
     * Parses image json response and returns {@link WebResponse}
     *
     * @param response json response
     * @return {@link WebResponse} contains image url in response object.
     */
    private WebResponse parseImageResponse(String response) {

        WebResponse webResponse = new WebResponse();

        try {
            JSONObject baseObject = new JSONObject(response);
            JSONObject dataObject = baseObject.getJSONObject("data");

            // A missing image_url throws and yields the error response, while an explicit JSON
            // null gives an empty string.
            String imageUrl = dataObject.isNull("image_url") ? "" : dataObject.getString("image_url");
            webResponse.setResponseObject(imageUrl);
            webResponse.setResponseCode(WebResponse.ResponseCode.success);

        } catch (JSONException e) {
            e.printStackTrace();

            webResponse.setResponseCode(WebResponse.ResponseCode.error);
            webResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));

        }

        return webResponse;
    }


    /**
     * Creates an edit business services request.
     *
     * @param pageId       page id
     * @param services     {@link Services} object
     * @return live data {@link WebResponse}
     */
    public MutableLiveData<WebResponse> editBusinessServices(Long pageId, Services services) {

        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        // pageId is not used here; the service's own id selects the record to update.
        String url = "https://bizpages.example/mobileapi/v1/page_service/" + services.getServiceId() + "/update";

        Log.e("DEBUG", "url is " + url);

        // Sent as a JSON body. The reply is read by parseSucessResponse, so the response object is
        // the reply's data JSONObject, if it has one.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("service_name", services.getServiceName());
            jsonObject.put("price", services.getServicePrice());
            jsonObject.put("description", services.getServiceDesc());
            jsonObject.put("duration", services.getServiceDuration());
            jsonObject.put("service_status", services.getServiceStatus());

        } catch (JSONException e) {
            e.printStackTrace();
            liveData.postValue(WebResponse.mInvalid);
        }

        WebService webService = new WebService(url);

        webService.sendPostRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse response) {

                if (response.getResponseCode().equals(WebResponse.ResponseCode.success)) {

                    WebResponse parsedResponse = parseSucessResponse(response.getResponse());
                    liveData.postValue(parsedResponse);
                } else {
                    liveData.postValue(response);
                }
            }
        });

        return liveData;


    }

    /**
     * Changes the service status on display.
     *
     * @param services {@link Services}
     * @param show     boolean status
     * @return {@link WebResponse}
     */
    public MutableLiveData<WebResponse> changeShowService(Services services, boolean show) {

        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        // Reuses the service update endpoint with a body holding only service_status, so the other
        // service fields are not sent.
        String url = "https://bizpages.example/mobileapi/v1/page_service/" + services.getServiceId() + "/update";

        Log.e("DEBUG", "url is " + url);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("service_status", show);
        } catch (JSONException e) {
            e.printStackTrace();
            liveData.postValue(WebResponse.mInvalid);
        }

        WebService webService = new WebService(url);

        webService.sendPostRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse response) {

                if (response.getResponseCode().equals(WebResponse.ResponseCode.success)) {

                    WebResponse parsedResponse = parseSucessResponse(response.getResponse());
                    liveData.postValue(parsedResponse);
                } else {
                    liveData.postValue(response);
                }
            }
        });

        return liveData;
    }

}
