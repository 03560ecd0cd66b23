/*
 * Shared base for the business view models below: it adds three page-level requests (about, like
 * and report), each passed to a new BusinessRepository, and hands back the repository's LiveData
 * of WebResponse unchanged.
 */
package com.galterel.yudu.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galterel.yudu.Repo.business.BusinessRepository;
import com.galterel.yudu.webservice.WebResponse;

public class BaseViewModel extends AndroidViewModel {


    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The repository and its LiveData are not kept, so the caller must observe the returned object
     * to see the result.
     */
    public MutableLiveData<WebResponse> getBusinessAbout(long pageId) {
        return new BusinessRepository().getBusinessAbout(pageId);
    }

    public MutableLiveData<WebResponse> sendPageLikeRequest(long pageId) {
        return new BusinessRepository().sendPageLikeRequest(pageId);
    }

    public MutableLiveData<WebResponse> sendPageReportRequest(long pageId) {
        return new BusinessRepository().sendPageReportRequest(pageId);
    }
}
