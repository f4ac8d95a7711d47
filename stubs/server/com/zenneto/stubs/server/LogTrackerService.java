package com.zenneto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the log tracker (the app's lib.logtracker.service.MakeAPICalls TrackEventEndpoint and
 * TrackLocationEndpoint):
 * <pre>
 * POST TrackEvent     {"ProjectUID", ..., "EventType"[, "EventText"][, "EventDuration"]}
 * POST TrackLocation  {"ProjectUID", ..., "Location": {"Latitude", "Longitude"}}
 * </pre>
 * Each accepted body is printed and kept, in order, in the list for its endpoint, and answered
 * {"ResultMessage": "Success"} like the push server; InvalidProjectUID when ProjectUID is not
 * project.json's, InvalidParameter when the body is not JSON or lacks EventType / Location,
 * InvalidRequest for anything but a POST to one of the two.
 */
final class LogTrackerService implements HttpHandler {

    private final Supplier<String> projectUid;
    private final List<String> events;
    private final List<String> locations;

    LogTrackerService(Supplier<String> projectUid, List<String> events, List<String> locations) {
        this.projectUid = projectUid;
        this.events = events;
        this.locations = locations;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String sub = Exchanges.subPath(exchange);
            String body = Exchanges.body(exchange);
            String answer = answer(exchange.getRequestMethod(), sub, body);
            System.out.println("[LogTracker] " + sub + " " + body + " -> " + answer);
            Exchanges.sendJson(exchange, answer.equals("InvalidRequest") ? 404 : 200, Exchanges.result(answer));
        } finally {
            exchange.close();
        }
    }

    private String answer(String method, String sub, String body) {
        boolean isEvent = sub.equals("TrackEvent");
        if (!method.equalsIgnoreCase("POST") || (!isEvent && !sub.equals("TrackLocation")))
            return "InvalidRequest";
        JSONObject post;
        try {
            post = new JSONObject(body);
        } catch (JSONException e) {
            return "InvalidParameter";
        }
        if (!projectUid.get().equals(post.opt("ProjectUID")))
            return "InvalidProjectUID";
        if (isEvent ? !(post.opt("EventType") instanceof String) : !(post.opt("Location") instanceof JSONObject))
            return "InvalidParameter";
        (isEvent ? events : locations).add(body);
        return "Success";
    }
}
