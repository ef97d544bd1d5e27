/*
 * Immutable value object for one setup page: every field is final and set once in the constructor,
 * and nothing changes it afterwards.
 */
package de.solnotia.intercomlib.models.admin;

/**
 * One page of the guided setup of an external intercom, as the cloud lists it: the page URL shown
 * in the slider, whether the app must send a request to the device on that page (apiAction, with
 * requestMsg and a timeout in seconds, -1 for none), whether it takes a photo, and whether the
 * user may skip it.
 */
public final class SliderPage {
    public final String content;
    public final boolean needsRequest;
    public final int timeout;
    public final String apiAction;
    public final String requestMsg;
    public final boolean takePhoto;
    public final boolean skippable;

    public SliderPage(String url, boolean needsRequest, int timeout, String apiAction, String requestMsg,
                      boolean takePhoto, boolean skippable) {
        // content keeps the page URL passed in as url.
        this.content = url;
        this.needsRequest = needsRequest;
        this.timeout = timeout;
        this.apiAction = apiAction;
        this.requestMsg = requestMsg;
        this.takePhoto = takePhoto;
        this.skippable = skippable;
    }
}
