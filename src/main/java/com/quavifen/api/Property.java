package com.quavifen.api;

/**
 * Settings of the waiting queue: which service and action to queue for, the queue server's
 * address, and the caps of the figures shown while waiting (0 or less means no cap).
 */
public class Property {
    private String serviceID;
    private String actionID;
    private String url;
    private float uiWaitTimeLimit = 0;
    private int uiWaitCountLimit = 0;
    private int uiNextCountLimit = 0;

    private static Property default_ = new Property("", "", "");

    public Property(String serviceID, String actionID, String url) {
        this.serviceID = serviceID;
        this.actionID = actionID;
        this.url = url;
    }

    /**
     * The settings BEGIN starts from: its server and caps are used with the service and action
     * given to BEGIN.
     */
    public static Property getDefault() { return default_; }
    public static void setDefault(Property property) { default_ = property; }

    public String getServiceID() { return serviceID; }
    public String getActionID() { return actionID; }
    public String getUrl() { return url; }
    public float getUiWaitTimeLimit() { return uiWaitTimeLimit; }
    public int getUiWaitCountLimit() { return uiWaitCountLimit; }
    public int getUiNextCountLimit() { return uiNextCountLimit; }

    public void setUiWaitTimeLimit(float vl) { uiWaitTimeLimit = vl; }
    public void setUiWaitCountLimit(int vl) { uiWaitCountLimit = vl; }
    public void setUiNextCountLimit(int vl) { uiNextCountLimit = vl; }

    Property with(String serviceID, String actionID) {
        Property property = new Property(serviceID, actionID, url);
        property.uiWaitTimeLimit = uiWaitTimeLimit;
        property.uiWaitCountLimit = uiWaitCountLimit;
        property.uiNextCountLimit = uiNextCountLimit;
        return property;
    }
}
