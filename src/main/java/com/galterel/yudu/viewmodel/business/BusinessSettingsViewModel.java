/*
 * Supports the page settings screen. General and page info edits take a JSONObject the caller
 * builds. Page roles can be listed, updated and deleted, and country codes can be fetched. Each
 * request goes through a new BusinessRepository that returns LiveData of WebResponse. No method
 * here writes to mPage or mCountryCodesList.
 */
package com.galterel.yudu.viewmodel.business;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.galterel.yudu.Repo.business.BusinessRepository;
import com.galterel.yudu.datastructures.CountryCode;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.viewmodel.BaseViewModel;
import com.galterel.yudu.webservice.WebResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class BusinessSettingsViewModel extends BaseViewModel {



    public MutableLiveData<Page> mPage = new MutableLiveData<>();
    public MutableLiveData<ArrayList<CountryCode>> mCountryCodesList = new MutableLiveData<>();

    public BusinessSettingsViewModel(@NonNull Application application) {
        super(application);


    }


    /**
     * The JSONObject is forwarded as built, and its keys are not checked here.
     */
    public MutableLiveData<WebResponse> editGeneralInfo(long pageId, JSONObject generalInfo) {
        return new BusinessRepository().updateGeneralInfo(pageId, generalInfo);
    }


    public MutableLiveData<WebResponse> editPageInfo(long pageId, JSONObject pageInfo) {
        return new BusinessRepository().updatePageInfo(pageId, pageInfo);
    }

    public MutableLiveData<WebResponse> getPageRoles(long pageId) {
        return new BusinessRepository().getPageRoles(pageId);
    }

    public MutableLiveData<WebResponse> updatePageRoles(long pageId, long adminId, long role) {
        return new BusinessRepository().updatePageRoles(pageId, adminId, role);
    }


    /**
     * The argument order is roleId then pageId, the reverse of the other role calls, which take
     * pageId first.
     */
    public MutableLiveData<WebResponse> deletePageRole(long roleId, long pageId) {
        return new BusinessRepository().deletePageRole(roleId, pageId);
    }

    /**
     * Returns the raw response; turning it into the list for mCountryCodesList is left to the
     * caller.
     */
    public MutableLiveData<WebResponse> getCountryCodes() {
        return new BusinessRepository().getCountryCodes();
    }




}
