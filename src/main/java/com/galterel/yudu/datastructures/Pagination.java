/*
 * Holds paging state read from a response's "current_page" and "has_more_results" keys, updated in
 * place by PageServices.
 */
package com.galterel.yudu.datastructures;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagination {
    private int mCurrentPage;
    private boolean mHasMore;

    /**
     * A null or absent key gives 0 or false. The two fields are set in order, so if a non-numeric
     * page throws JSONException, mHasMore keeps its previous value.
     */
    public void updateForJSONObject(JSONObject object) {
        try {
            mCurrentPage = object.isNull("current_page")?0:object.getInt("current_page");
            mHasMore = !object.isNull("has_more_results") && object.getBoolean("has_more_results");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }


    public boolean hasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean mHasMore) {
        this.mHasMore = mHasMore;
    }
}
