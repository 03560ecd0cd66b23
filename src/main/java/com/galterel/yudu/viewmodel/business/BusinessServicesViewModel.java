/*
 * Holds the state and requests for a page's services: listing, adding, editing, showing or hiding,
 * and deleting. mServiceAddType, mPage and mPageServices are public fields that this class never
 * updates itself. Each request goes to a new BusinessRepository, and its LiveData result is
 * returned unchanged. addService picks between an image upload and a plain edit.
 */
package com.galterel.yudu.viewmodel.business;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.galterel.yudu.Repo.business.BusinessRepository;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.PageServices;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.viewmodel.BaseViewModel;
import com.galterel.yudu.webservice.WebResponse;

public class BusinessServicesViewModel extends BaseViewModel {


    /**
     * Defaults to addService until a caller changes it; no method in this class reads it.
     */
    public Constants.ServiceAddType mServiceAddType = Constants.ServiceAddType.addService;

    public MutableLiveData<Page> mPage = new MutableLiveData<>();
    public MutableLiveData<PageServices> mPageServices = new MutableLiveData<>();

    public BusinessServicesViewModel(@NonNull Application application) {
        super(application);

    }

    /**
     * Get the business Services
     */
    public MutableLiveData<WebResponse> getBusinessServices(long pageId, int showAll) {
        return new BusinessRepository().getBusinessServices(pageId, showAll);
    }


    /**
     * Add a service with its image, or edit a service without uploading an image
     */
    public MutableLiveData<WebResponse> addService(long pageId, Services pageServices, String serviceImage, boolean serviceSatus, boolean isServiceImageUploadRequired) {
        // The flag alone picks the path. When it is true, the image path and status go to
        // addServiceWithImage. When it is false, serviceImage and serviceSatus are ignored and
        // only the Services object goes to editBusinessServices.
        if (isServiceImageUploadRequired) {
            return new BusinessRepository().addServiceWithImage(pageId, pageServices, serviceImage, serviceSatus);
        } else
            return new BusinessRepository().editBusinessServices(pageId, pageServices);
    }


    /**
     * Change show status of the Service
     */
    public MutableLiveData<WebResponse> changeShowService(Services services, boolean showService) {
        return new BusinessRepository().changeShowService(services, showService);
    }


    /**
     * Delete Existing Service
     */
    public MutableLiveData<WebResponse> deleteService(Long serviceId) {
        // serviceId is a boxed Long and is passed through with no null check.
        return new BusinessRepository().deleteBusinessService(serviceId);
    }

}
