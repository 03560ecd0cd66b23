/*
 * Wraps one list entry that is either a group or a page, chosen by its "type" string.
 * parseMainObject returns null for null input or a missing, empty or unrecognised type. Otherwise
 * it sets the type and hands the same JSON object to the matching parser, filling one of the group
 * and page fields and leaving the other null.
 */
package com.galterel.yudu.datastructures;

import org.json.JSONException;
import org.json.JSONObject;

public class PageGroups {

    private Type mType;
    private Group mGroup;
    private Page mPage;

    public static PageGroups parseMainObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        PageGroups pageGroups = null;

        String typeValue = null;
        try {
            // If getString throws, typeValue stays null, which fromString also turns into a null
            // result.
            typeValue = object.isNull("type") ? "" : object.getString("type");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Type type = Type.fromString(typeValue);
        if (type != null) {
            pageGroups = new PageGroups();
            pageGroups.setType(type);

            if (type.equals(Type.group)) {
                pageGroups.setGroup(Group.parseMainGroupObject(object));
            } else if (type.equals(Type.page)) {
                pageGroups.setPage(Page.parseMainPageObject(object));
            }
        }

        return pageGroups;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type mType) {
        this.mType = mType;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group mGroup) {
        this.mGroup = mGroup;
    }

    public Page getPage() {
        return mPage;
    }

    public void setPage(Page mPage) {
        this.mPage = mPage;
    }

    public enum Type {
        group("group"),
        page("page");

        private final String value;

        private Type(String stringValue) {
            value = stringValue;
        }

        public String toString() {
            return this.value;
        }

        /**
         * Null and empty input are rejected first because a String switch on null would throw
         * NullPointerException. Any other value besides "group" or "page" falls through the switch
         * and returns null.
         */
        public static Type fromString(String sval) {
            if (sval == null || sval.isEmpty()) {
                return null;
            }
            Type eType = null;
            switch (sval) {
                case "group":
                    eType = Type.group;
                    break;
                case "page":
                    eType = Type.page;
                    break;
            }
            return eType;
        }
    }
}
