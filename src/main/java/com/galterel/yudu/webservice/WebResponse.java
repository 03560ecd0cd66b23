/*
 * Carries the outcome of a web request: a ResponseCode, the raw response text, a message, a
 * numeric error code and an optional parsed object, all set through plain setters. ResponseCode
 * ties each state to a status string, which toString returns and equalsName compares.
 */
package com.galterel.yudu.webservice;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;

/**
 * <p> WebResponse will be returned from all web requests.
 */
public class WebResponse {

    private String message;
    private int errorCode;
    private String response;
    private ResponseCode mResponseCode;
    private Object responseObject;


    /**
     * Both shared instances are static and mutable, so a setter call on either changes it for
     * every user. The second constructor argument is stored as the response text, not the message:
     * mInvalid's localized string comes back from getResponse, and getMessage stays null. The
     * string is read at class load, so AppContext.get() must already return a context.
     */
    public static WebResponse mInvalid = new WebResponse(ResponseCode.error,
            AppContext.get().getResources().getString(R.string.api_invalid_response));
    public static WebResponse mSuccess = new WebResponse(ResponseCode.success, null);



    /**
     * Leaves every field unset: null references, errorCode 0, and no ResponseCode until a setter
     * supplies one.
     */
    public WebResponse() {

    }

    public WebResponse(ResponseCode responseCode, String responseJson) {
        this.mResponseCode = responseCode;
        this.response = responseJson;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public ResponseCode getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(ResponseCode responseCode) {
        this.mResponseCode = responseCode;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }

    /**
     * Enum will have type of responses codes for the all API endpoints
     */
    public enum ResponseCode {
        success("success"),
        error("error"),
        /**
         * The enum name differs from its string: sessionOut matches the status value
         * not_authenticated.
         */
        sessionOut("not_authenticated");

        private final String name;

        ResponseCode(String name) {
            this.name = name;
        }

        /**
         * The match is exact and case-sensitive; a null otherName gives false.
         */
        public boolean equalsName(String otherName) {
            return name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }
    }

}
