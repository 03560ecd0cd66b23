/*
 * Supports assigning page roles: searchFriends forwards a name query and addPageRoles forwards a
 * page, admin and role id, both to a new BusinessRepository whose LiveData result is returned as
 * is.
 */
package com.galterel.yudu.viewmodel.business;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.galterel.yudu.Repo.business.BusinessRepository;
import com.galterel.yudu.viewmodel.BaseViewModel;
import com.galterel.yudu.webservice.WebResponse;

public class BusinessAssignRoleViewModel extends BaseViewModel {

    public BusinessAssignRoleViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<WebResponse> addPageRoles(long pageId, long adminId, long role) {
        return new BusinessRepository().addPageRoles(pageId, adminId, role);
    }

    public MutableLiveData<WebResponse> searchFriends(String name) {
        return new BusinessRepository().searchFriends(name);
    }
}
