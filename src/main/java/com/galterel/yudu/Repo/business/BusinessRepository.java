/*
 * Wraps the business-page web endpoints: editing a page's about text, contact details and general
 * or page info, listing and changing page editors, listing and deleting services, searching
 * friends and fetching country codes. Each public method builds an optional JSON body, hands it
 * with a URL to a new WebService, and returns a fresh MutableLiveData at once; the APIListener
 * fills it later through postValue. In most methods a success response code sends the raw body
 * through a parser, either a private one below or one inherited from BaseRepository, and the
 * parsed WebResponse is posted. Any other code posts the service's own response unchanged. This
 * class declares no fields, so its calls share no state here and can be issued in any order.
 */
package com.galterel.yudu.Repo.business;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.galterel.yudu.R;
import com.galterel.yudu.Repo.BaseRepository;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.CountryCode;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method allocates its own LiveData and WebService per call, so one instance can be reused
 * for any number of requests.
 */
public class BusinessRepository extends BaseRepository {
    /**
     * Edit business about
     *
     * @param Id    id of the business
     * @param about about to be updated on the business
     * @return WebResponse
     */
    public MutableLiveData<WebResponse> editBusinessAbout(long Id, String about) {
        // Observers see nothing until onLoad posts a value; postValue is used because the listener
        // may run off the main thread.
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put removes the mapping when given null, so a null about sends a body
            // without an about key rather than an explicit null.
            jsonObject.put("about", about);
        } catch (JSONException e) {
            e.printStackTrace();
            liveData.postValue(WebResponse.mInvalid);
        }

        String url = "https://app.example/mobileapi/v1/update/" + Id;
        // Logs the id-bearing URL at error priority on every call.
        Log.e("DEBUG", "url is " + url);

        WebService webService = new WebService(url);
        webService.sendPutRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                // Only a success code is parsed; error responses from WebService pass through so
                // the observer keeps their code and message.
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    // The inherited success parser turns the body into the WebResponse that
                    // observers receive in place of the raw one.
                    WebResponse webResponse = parseSucessResponse(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });
        return liveData;
    }

    /**
     * Sends phone, address, email and website together in one PUT to the same update path used for
     * the about text. A null argument drops that key from the body because put removes a mapping
     * given null, so the server receives only the non-null fields.
     */
    public MutableLiveData<WebResponse> editBusinessContact(long Id, String number, String email, String website, String address) {
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", number);
            jsonObject.put("address", address);
            jsonObject.put("email", email);
            jsonObject.put("website", website);
        } catch (JSONException e) {
            e.printStackTrace();
            liveData.postValue(WebResponse.mInvalid);
        }

        String url = "https://app.example/mobileapi/v1/update/" + Id;
        Log.e("DEBUG", "url is " + url);

        WebService webService = new WebService(url);
        webService.sendPutRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    WebResponse webResponse = parseSucessResponse(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });
        return liveData;
    }

    /**
     * Fetches one page of a business's services; for id 12 and page 2 the path ends in
     * page_service/12?page=2.
     */
    public MutableLiveData<WebResponse> getBusinessServices(long id, int page) {
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        String url = "https://app.example/mobileapi/v1/page_service/" + id + "?page=" + page;
        Log.e("DEBUG", "url is " + url);

        WebService webService = new WebService(url);
        webService.sendGetRequest(new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    // Service listings go through the inherited about-section parser, not through
                    // parseGetServiceResponse below.
                    WebResponse webResponse = parseAboutSectionResponse(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });
        return liveData;
    }

    /**
     * Parse a response holding a business page object
     *
     * @param aResponseBody Response body
     * @return WebResponse
     */
    private WebResponse parseGetServiceResponse(String aResponseBody) {
        // Reads the data object and turns it into a Page via Page.parseMainBusinessPageObject,
        // marking success. A body that is not JSON, or one lacking a data key, lands in the catch,
        // since getJSONObject throws when the key is absent.
        WebResponse webResponse = new WebResponse();
        try {
            JSONObject mainObject = new JSONObject(aResponseBody);
            JSONObject dataObject = mainObject.getJSONObject("data");

            if (dataObject == null) return WebResponse.mInvalid;

            Page page = Page.parseMainBusinessPageObject(dataObject);
            webResponse.setResponseObject(page);

            // No errors!
            webResponse.setResponseCode(WebResponse.ResponseCode.success);

        } catch (JSONException e) {
            e.printStackTrace();
            webResponse.setResponseCode(WebResponse.ResponseCode.error);
            // The message comes from string resources through the application-wide AppContext, so
            // it follows the device language.
            webResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
        }
        return webResponse;
    }

    /**
     * Update the general business information
     *
     * @param pageID id of the page being updated
     * @param jsonObject json request
     * @return LiveData webResponse
     */
    public MutableLiveData<WebResponse> updateGeneralInfo(long pageID, JSONObject jsonObject) {
        // Unlike the edit methods, the caller builds the whole JSON body; it goes to the same
        // update path and its outcome through the same success parser.
        final MutableLiveData<WebResponse> postLiveData = new MutableLiveData<>();

        String url = "https://app.example/mobileapi/v1/update/" + pageID;
        WebService webService = new WebService(url);
        webService.sendPutRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    WebResponse webResponse = parseSucessResponse(aResponse.getResponse());
                    postLiveData.postValue(webResponse);
                } else {
                    postLiveData.postValue(aResponse);
                }
            }
        });

        return postLiveData;
    }

    /**
     * Update the page information
     *
     * @param pageID id of the page being updated
     * @param jsonObject json request
     * @return LiveData webResponse
     */
    public MutableLiveData<WebResponse> updatePageInfo(long pageID, JSONObject jsonObject) {
        // Same request and parsing as updateGeneralInfo; the two differ only in which caller-built
        // fields the body holds.
        final MutableLiveData<WebResponse> postLiveData = new MutableLiveData<>();

        String url = "https://app.example/mobileapi/v1/update/" + pageID;
        WebService webService = new WebService(url);
        webService.sendPutRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    WebResponse webResponse = parseSucessResponse(aResponse.getResponse());
                    postLiveData.postValue(webResponse);
                } else {
                    postLiveData.postValue(aResponse);
                }
            }
        });

        return postLiveData;
    }

    /**
     * Get the editors of a page given the pageId of the page
     *
     * @param pageId id of the page
     * @return LiveData WebResponse object
     */
    public MutableLiveData<WebResponse> getPageRoles(long pageId) {
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        String url = "https://app.example/mobileapi/v1/pageeditors/" + pageId;

        WebService webService = new WebService(url);
        webService.sendGetRequest(new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    // A success body is turned into a list of User editors by parsePageEditors
                    // below.
                    WebResponse webResponse = parsePageEditors(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });

        return liveData;
    }

    /**
     * Parse response for page member roles
     *
     * @param aResponseBody Response body
     * @return WebResponse
     */
    private WebResponse parsePageEditors(String aResponseBody) {
        WebResponse webResponse = new WebResponse();
        try {
            JSONObject mainObject = new JSONObject(aResponseBody);
            JSONObject dataObject = mainObject.getJSONObject("data");

            if (dataObject == null) return WebResponse.mInvalid;

            JSONArray pageMembersArray = dataObject.optJSONArray("page_members");
            // An absent or empty page_members array still returns success but sets no response
            // object, so observers must handle a missing list rather than an empty one.
            if (pageMembersArray != null && pageMembersArray.length() > 0) {
                ArrayList<User> listData = new ArrayList<>();
                for (int i = 0; i < pageMembersArray.length(); ++i) {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    JSONObject tmpObject = pageMembersArray.optJSONObject(i);

                    if (tmpObject != null) {
                        User userData = new User();

                        // isNull is true both for a JSON null and for a missing key, so
                        // {"id":null} and {} each give user id 0 instead of failing.
                        long userId = tmpObject.isNull("id") ? 0 : tmpObject.optLong("id");
                        userData.setUserID(userId);
                        // A missing profile leaves profileObject null, and it is passed to
                        // parseInnerUserStructure as is.
                        JSONObject profileObject = tmpObject.optJSONObject("profile");

                        User.parseInnerUserStructure(profileObject, userData);
                        listData.add(userData);
                    }
                }

                webResponse.setResponseObject(listData);
            }

            // No errors!
            webResponse.setResponseCode(WebResponse.ResponseCode.success);

        } catch (JSONException e) {
            // A malformed body or missing data key ends here with an error code and no parsed
            // list.
            e.printStackTrace();
            webResponse.setResponseCode(WebResponse.ResponseCode.error);
            webResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
        }
        return webResponse;
    }

    /**
     * Add a role to a user in a page
     *
     * @param pageId id of the page
     * @return LiveData WebResponse object
     */
    public MutableLiveData<WebResponse> addPageRoles(long pageId, long userID, long roleId) {
        // user_id and role_id are posted as numbers to the page-add-editor path. A JSONException
        // is only printed, and the request is still sent with whatever fields were put.
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userID);
            jsonObject.put("role_id", roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://app.example/mobileapi/v1/page-add-editor/" + pageId;

        WebService webService = new WebService(url);
        webService.sendPostRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    WebResponse webResponse = parseSucessResponse(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });
        return liveData;
    }

    /**
     * Update a role a user on a page
     *
     * @param pageId id of the page
     * @return LiveData WebResponse object
     */
    public MutableLiveData<WebResponse> updatePageRoles(long pageId, long userID, long roleId) {
        // Same body as addPageRoles, but sent as a PUT to the page-update-editor path.
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userID);
            jsonObject.put("role_id", roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://app.example/mobileapi/v1/page-update-editor/" + pageId;

        WebService webService = new WebService(url);
        webService.sendPutRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    WebResponse webResponse = parseSucessResponse(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });
        return liveData;
    }

    /**
     * Delete a role a user on a page
     *
     * @param pageId id of the page
     * @return LiveData WebResponse object
     */
    public MutableLiveData<WebResponse> deletePageRole(long pageId, long memberid) {
        // The member is identified by user_id alone, carried in the body of a DELETE request;
        // deleteBusinessService, by contrast, sends no body.
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", memberid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://app.example/mobileapi/v1/page-remove-editor/" + pageId;

        WebService webService = new WebService(url);
        webService.sendDeleteRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    WebResponse webResponse = parseSucessResponse(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });
        return liveData;
    }

    /**
     * Search for Friends given the provided keyword
     *
     * @param keyword Search keyword
     * @return LiveData WebResponse object
     */
    public MutableLiveData<WebResponse> searchFriends(String keyword) {
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        JSONObject jsonObject = new JSONObject();
        try {
            // The keyword travels in a POST body rather than the URL, so spaces and symbols need
            // no query encoding.
            jsonObject.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://app.example/mobileapi/v1/search-friends";

        WebService webService = new WebService(url);
        webService.sendPostRequest(jsonObject, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    // A success body is turned into a list of User objects by parseFriends below.
                    WebResponse webResponse = parseFriends(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });

        return liveData;
    }

    /**
     * Parse a friends response
     *
     * @param aResponseBody response body
     * @return WebResponse object
     */
    private WebResponse parseFriends(String aResponseBody) {
        WebResponse webResponse = new WebResponse();

        JSONObject mainObject = null;
        try {
            mainObject = new JSONObject(aResponseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike parsePageEditors, this parser returns the shared mInvalid response, with no
        // localized message, when the body is not JSON or lacks a data object.
        if (mainObject == null) return WebResponse.mInvalid;

        JSONObject dataObject = mainObject.optJSONObject("data");
        if (dataObject == null) return WebResponse.mInvalid;

        ArrayList<User> userArrayList = new ArrayList<>();
        JSONArray friendsArray = dataObject.optJSONArray("friends");
        // A missing friends array is invalid, but an empty one passes: {"data":{"friends":[]}}
        // yields success with an empty list.
        if (friendsArray == null) return WebResponse.mInvalid;

        for (int i = 0; i < friendsArray.length(); ++i) {
            JSONObject tmpObject = friendsArray.optJSONObject(i);
            if (tmpObject != null) {
                // parseMainUserObject may return null, and such entries are dropped along with
                // non-object entries.
                User userObject = User.parseMainUserObject(tmpObject);
                if (userObject != null) {
                    userArrayList.add(userObject);
                }
            }
        }

        webResponse.setResponseObject(userArrayList);

        // No errors!
        webResponse.setResponseCode(WebResponse.ResponseCode.success);

        return webResponse;
    }

    /**
     * Get the country code list
     *
     * @return LiveData WebResponse object
     */
    public MutableLiveData<WebResponse> getCountryCodes() {
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        // This request takes no id or page parameter.
        String url = "https://app.example/mobileapi/v1/countries";

        WebService webService = new WebService(url);
        webService.sendGetRequest(new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    WebResponse webResponse = parseCountryCodes(aResponse.getResponse());
                    liveData.postValue(webResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });

        return liveData;
    }

    /**
     * Parse country code response
     *
     * @param aResponseBody response body
     * @return WebResponse object
     */
    private WebResponse parseCountryCodes(String aResponseBody) {
        WebResponse webResponse = new WebResponse();

        JSONObject mainObject = null;
        try {
            mainObject = new JSONObject(aResponseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mainObject == null) return WebResponse.mInvalid;

        // Here data is itself the array of countries rather than an object wrapping one, so
        // optJSONArray is read from the top-level object.
        JSONArray dataObject = mainObject.optJSONArray("data");
        if (dataObject == null) return WebResponse.mInvalid;

        ArrayList<CountryCode> countryCodesArrayList = new ArrayList<>();
        for (int i = 0; i < dataObject.length(); ++i) {
            JSONObject tmpObject = dataObject.optJSONObject(i);
            if (tmpObject != null) {
                // Each country is filled in place by parseCountryCode on a fresh instance and
                // added whatever that call finds.
                CountryCode countryCode = new CountryCode();
                CountryCode.parseCountryCode(tmpObject, countryCode);
                countryCodesArrayList.add(countryCode);
            }
        }

        webResponse.setResponseObject(countryCodesArrayList);

        // No errors!
        webResponse.setResponseCode(WebResponse.ResponseCode.success);

        return webResponse;
    }

    public MutableLiveData<WebResponse> deleteBusinessService(Long aServiceId) {
        final MutableLiveData<WebResponse> liveData = new MutableLiveData<>();

        // The path is keyed by the service's own id, not a page id, with a delete suffix; a null
        // aServiceId is concatenated as the text null.
        String url = "https://app.example/mobileapi/v1/page_service/" + aServiceId + "/delete";
        Log.e("DEBUG", "url is " + url);

        WebService webService = new WebService(url);
        // No body goes with this DELETE, so null is passed in place of a JSON object.
        webService.sendDeleteRequest(null, new WebService.APIListener() {
            @Override
            protected void onLoad(WebResponse aResponse) {
                // Both branches post the WebService response unchanged, so a success body is never
                // parsed and observers read the raw code and body themselves.
                if (aResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                    liveData.postValue(aResponse);
                } else {
                    liveData.postValue(aResponse);
                }
            }
        });
        return liveData;
    }
}
