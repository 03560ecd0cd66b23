/*
 * Builds a Hashtag from a JSON object and holds its id, tag text, last trend time and count.
 */
package com.galterel.yudu.datastructures;

import org.json.JSONObject;

public class Hashtag {

	private long mId;
	private String mHashTag, mLastTrendTime;
	private int mCount;

	/**
	 * Uses only opt getters, so nothing here throws: absent or null keys become 0 or an empty
	 * string, and a non-numeric id or count reads as 0.
	 */
	public static Hashtag parseMainHashtagObject(JSONObject json) {
		Hashtag hashtag = new Hashtag();
		hashtag.setId(json.isNull("id") ? 0 : json.optLong("id"));
		hashtag.setHashTag(json.isNull("tag") ? "" : json.optString("tag"));
		hashtag.setLastTrendTime(json.isNull("last_trend_time") ? "" : json.optString("last_trend_time"));
		hashtag.setCount(json.isNull("count") ? 0 : json.optInt("count"));
		return hashtag;
	}

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public String getHashTag() {
		return mHashTag;
	}

	public void setHashTag(String mHashTag) {
		this.mHashTag = mHashTag;
	}

	public String getLastTrendTime() {
		return mLastTrendTime;
	}

	public void setLastTrendTime(String mLastTrendTime) {
		this.mLastTrendTime = mLastTrendTime;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
	}
}
