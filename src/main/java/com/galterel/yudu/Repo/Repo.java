/*
 * Holds, for the whole process, the business page, service and page-role list currently in use, so
 * screens share them through one object. The single instance is created when the class loads. Each
 * value stays until its setter replaces it, and each getter returns null until its setter has been
 * called.
 */
package com.galterel.yudu.Repo;

import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Services;

import java.util.ArrayList;

public class Repo {

    private static final Repo ourInstance = new Repo();

    public static Repo getInstance() {
        return ourInstance;
    }

    /*
    currentPage holds the currently selected business page, shared
    through this singleton.
     */
    private Page currentPage;
    private Services mCurrentService;
    private ArrayList<Page.PageRole> pageRoles;

    public Page getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;
    }

    public Services getCurrentService() {
        return mCurrentService;
    }

    public void setCurrentService(Services mCurrentService) {
        this.mCurrentService = mCurrentService;
    }

    public ArrayList<Page.PageRole> getPageRoles() {
        return pageRoles;
    }

    public void setPageRoles(ArrayList<Page.PageRole> pageRoles) {
        this.pageRoles = pageRoles;
    }
}
