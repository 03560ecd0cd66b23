package com.galterel.yudu.core;

/**
 * App-wide enums for list row types, media, sharing, business screens and the map.
 */
public class Constants {

    /**
     * Feed and comment row types. getIntType is the RecyclerView view type and the Comment type;
     * it starts at 1 so an unset type of 0 matches none.
     */
    public enum FeedType {
        feed_item, feed_item_truncated, header, empty, comment, reply, comment_reply_truncated;

        public int getIntType() {
            return ordinal() + 1;
        }
    }

    /**
     * View types of the business services and settings lists.
     */
    public enum BusinessListType {
        business_header, divider, business_section_header, business_services,
        business_services_empty, business_settings_general, business_settings_page_info,
        business_settings_user_role;

        public int getIntType() {
            return ordinal();
        }
    }

    /**
     * Business list sections, reported when a section header's right button is tapped.
     */
    public enum SectionHeaderType {
        business_services_header, business_settings_general, business_settings_page_info,
        business_settings_page_role
    }

    /**
     * Kind of a PostMedia; getValue is stored in PostMedia, where 0 means unset.
     */
    public enum MediaType {
        mediaTypePhoto, mediaTypeVideo;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    /**
     * Small header kinds; request headers hide the right arrow.
     */
    public enum HeaderType {
        request;

        public int toInt() {
            return ordinal() + 1;
        }
    }

    /**
     * Share targets, in the order of R.array.share_options; user is the own timeline.
     */
    public enum ShareOption {
        user, friend, group, page;

        public int toInt() {
            return ordinal();
        }

        public static ShareOption fromInt(int value) {
            return values()[value];
        }
    }

    /**
     * Weather layers shown on the map; the name is sent for the layer's valid times.
     */
    public enum MapLayer {
        noLayer, radar
    }

    /**
     * Mode of BusinessAddServiceActivity, passed as an int intent extra.
     */
    public enum ServiceAddType {
        addService, editService;

        public int getValue() {
            return ordinal();
        }

        public static ServiceAddType getType(int value) {
            return values()[value];
        }
    }

    /**
     * Contact detail shown when inviting contacts.
     */
    public enum InviteContactsState {
        EMAIL, PHONE_NUMBER
    }
}
