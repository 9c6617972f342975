package com.quavifen.api;

/**
 * Settings of the waiting queue: which service and action to queue for, the queue server's
 * address, and the caps of the figures shown while waiting (0 or less means no cap).
 */
public class Property {
    private final String serviceID;
    private final String actionID;
    private final String url;
    private final float uiWaitTimeLimit = 0;
    private final int uiWaitCountLimit = 0;
    private final int uiNextCountLimit = 0;

    private static Property default_ = new Property("", "", "");

    public Property(String serviceID, String actionID, String url) {
        this.serviceID = serviceID;
        this.actionID = actionID;
        this.url = url;
    }

    /**
     * The settings BEGIN starts from: its server is used with the service and action given to
     * BEGIN.
     */
    public static Property getDefault() { return default_; }
    public static void setDefault(Property property) { default_ = property; }

    public String getServiceID() { return serviceID; }
    public String getActionID() { return actionID; }
    public String getUrl() { return url; }
    public float getUiWaitTimeLimit() { return uiWaitTimeLimit; }
    public int getUiWaitCountLimit() { return uiWaitCountLimit; }
    public int getUiNextCountLimit() { return uiNextCountLimit; }

    Property with(String serviceID, String actionID) {
        return new Property(serviceID, actionID, url);
    }
}
