/*
 * Builds a page of service entries from a JSON response. The static factory reads the
 * "page_services" array, turns each element into a Services object and fills the pagination from
 * the same top-level object. Callers get either a filled instance or null, so they must check for
 * null before reading its list or pagination.
 */
package com.galterel.yudu.datastructures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageServices {
    /**
     * Starts empty, so an instance made with new and never parsed still returns a non-null list.
     */
    private ArrayList<Services> mServicesArrayList = new ArrayList<>();
    private Pagination mPagination = new Pagination();

    /**
     * Returns null when "page_services" is absent or an unexpected exception escapes the loop. If
     * reading the array throws JSONException, the catch leaves servicesArray as the empty array
     * made above, so the result is an instance with no services and untouched pagination. Elements
     * that are not objects are skipped, so [ {..}, 3, {..} ] yields two services.
     */
    public static PageServices updateForJSONObject(JSONObject object) {
        PageServices pageServices = new PageServices();
        try {
            JSONArray servicesArray = new JSONArray();
            try {
                if (object.has("page_services")) {
                    servicesArray = object.getJSONArray("page_services");
                    if (servicesArray != null) {
                        // The paging keys sit on the top-level object, not inside the array, so
                        // the whole response is passed.
                        pageServices.mPagination.updateForJSONObject(object);
                    }
                } else return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Parse If Value is not null.
            if(servicesArray!=null) {
                pageServices.mServicesArrayList  = new ArrayList<>();
                for(int i=0; i< servicesArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = servicesArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Parse data if it is not null.
                    if(jsonObject!=null) {
                        Services services = Services.parseMainServiceObject(jsonObject);
                        if(services!=null) {
                            pageServices.mServicesArrayList.add(services);
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return pageServices;
    }

    public ArrayList<Services> getServicesArrayList() {
        return mServicesArrayList;
    }

    public void setServicesArrayList(ArrayList<Services> mServicesArrayList) {
        this.mServicesArrayList = mServicesArrayList;
    }

    public Pagination getPagination() {
        return mPagination;
    }

    public void setPagination(Pagination mPagination) {
        this.mPagination = mPagination;
    }
}
