package com.zenneto.lib.logtracker.service;

/**
 * The log tracker's endpoints. The POST call and its ResultMessage check are the push library's
 * (PostAPI returns null on failure and leaves the reason in the static ErrorMessage).
 */
public class MakeAPICalls extends com.zenneto.lib.cloudnotification.service.MakeAPICalls {
    /**
     * These are not final, so they can be reassigned; a request already made keeps the endpoint it
     * was given.
     */
    public static String TrackEventEndpoint = "https://log-tracker.example/WebServices/ProjectPool/LogTracker/v1/LogTracker.svc/TrackEvent";
    public static String TrackLocationEndpoint = "https://log-tracker.example/WebServices/ProjectPool/LogTracker/v1/LogTracker.svc/TrackLocation";
}
