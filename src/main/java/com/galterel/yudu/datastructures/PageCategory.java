package com.galterel.yudu.datastructures;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A business page category that a page can be filed under.
 */
public class PageCategory {
    private long mCategoryId;
    private String mCategoryName;

    /**
     * Never returns null. Each {id, name} object becomes a category; other elements are skipped.
     */
    public static ArrayList<PageCategory> parseCategoryList(JSONArray jArr) {
        ArrayList<PageCategory> categoryList = new ArrayList<>();
        if (jArr == null) {
            return categoryList;
        }
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.optJSONObject(i);
            if (jObj != null) {
                PageCategory category = new PageCategory();
                category.mCategoryId = jObj.isNull("id") ? -1 : jObj.optLong("id");
                category.mCategoryName = jObj.isNull("name") ? "" : jObj.optString("name");
                categoryList.add(category);
            }
        }
        return categoryList;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }
}
