/*
 * Adds edits to a page's About text and contact details to the base page requests; each goes to a
 * new BusinessRepository, and its LiveData result goes straight back to the caller. No method here
 * writes to mPage, so the screen sets it.
 */
package com.galterel.yudu.viewmodel.business;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.galterel.yudu.Repo.business.BusinessRepository;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.viewmodel.BaseViewModel;
import com.galterel.yudu.webservice.WebResponse;

public class BusinessAboutViewModel extends BaseViewModel {

    /**
     * A new MutableLiveData holds no value, so observers get nothing until a caller sets one.
     */
    public MutableLiveData<Page> mPage = new MutableLiveData<>();

    public BusinessAboutViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Edit the About Business
     */
    public MutableLiveData<WebResponse> editBusinessAbout(long pageId, String aboutText) {
        return new BusinessRepository().editBusinessAbout(pageId, aboutText);
    }


    /**
     * Edit the Business Contacts
     */
    public MutableLiveData<WebResponse> editBusinessContact(long pageId, String phoneNumber,
                                                            String email, String website, String address) {
        // All four contact fields are passed as given; null or empty values are not checked here.
        return new BusinessRepository().editBusinessContact(pageId, phoneNumber, email, website, address);
    }

}
