package com.calralor.Utils;

/**
 * The service addresses and the preference keys the screens share. The service is set by the
 * "calralor.service.url" system property, and is this machine's port 8080 when it is not set.
 */
public class Constants {
    public static final String SERVICE_URL = System.getProperty("calralor.service.url", "http://localhost:8080");
    public static final String SEARCH_TERM_API = SERVICE_URL + "/api/search";
    public static final String CONTACT_DETAILS_URL = SERVICE_URL + "/api/contact";

    public static final String ADS_COUNTER = "ads_counter";
    public static final String IN_APP_PURCHASE = "in_app_purchase";
    public static final String FRAGMENT_SELECTION = "fragment_selection";

    public static String searchText = "";
}
