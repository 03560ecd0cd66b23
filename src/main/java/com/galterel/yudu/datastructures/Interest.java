/*
 * Holds a titled interest category with its child interests and an expanded flag; isSelected
 * checks the children against a list of selected IDs.
 */
package com.galterel.yudu.datastructures;

import java.util.ArrayList;

public class Interest {

	private String mTitle;
	private ArrayList<InterestChildren> mChildren = new ArrayList<>();
	private boolean mIsExpanded;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public ArrayList<InterestChildren> getChildren() {
		return mChildren;
	}

	public void setChildren(ArrayList<InterestChildren> mChildren) {
		this.mChildren = mChildren;
	}

	public boolean isExpanded() {
		return mIsExpanded;
	}

	public void setExpanded(boolean mIsExpanded) {
		this.mIsExpanded = mIsExpanded;
	}

	/**
	 * True only when every child's ID is in selectedTags, e.g. children 3 and 7 with selected [3]
	 * gives false; a category with no children counts as selected. The children's own isSelected
	 * flags are not consulted.
	 */
	public boolean isSelected(ArrayList<Long> selectedTags) {

		for (InterestChildren child: getChildren()) {
			if (!selectedTags.contains(child.getID())) {
				return false;
			}
		}
		return true;
	}

	public static class InterestChildren {

		private long mID;
		private String mTitle;
		private boolean mIsSelected;

		public long getID() {
			return mID;
		}

		public void setID(long mID) {
			this.mID = mID;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String mTitle) {
			this.mTitle = mTitle;
		}

		public boolean isSelected() {
			return mIsSelected;
		}

		public void setSelected(boolean mIsSelected) {
			this.mIsSelected = mIsSelected;
		}
	}
}
