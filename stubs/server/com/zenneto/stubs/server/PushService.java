package com.zenneto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server (the app's lib.cloudnotification.service.MakeAPICalls.ServiceEndpoint).
 * Devices are kept in memory per token:
 * <pre>
 * GET  RegisterDevice/{uid}/{platform}/{device}?Token=T                 adds T (or keeps it)
 * GET  RefreshDevice/{uid}/{platform}/{device}?OldToken=O&amp;NewToken=N   moves device O to N
 * POST UpdateDevice  {"ProjectUID","Token","AppVersion"[,"Username"][,"Location":{"Latitude","Longitude"}]}
 *                    (no Username: nobody logged in; no Location: the last one is kept)
 * GET  GetDeviceStatus/{uid}?Token=T      {"ResultMessage","whenRegisteredFormatted","isActive","isSandbox"}
 * GET  SetActiveDevice/{uid}?Token=T&amp;isActive=1|0
 * GET  SetSandboxDevice/{uid}?Token=T&amp;isSandbox=1|0
 * </pre>
 * Each answers {"ResultMessage": "Success"} or InvalidProjectUID (uid is not project.json's
 * ProjectUID), InvalidParameter (a value missing or not allowed), EmptyDataset (no device with that
 * token), InvalidRequest (unknown method).
 */
public final class PushService implements HttpHandler {

    /**
     * One registered device; a new one is active and not in sandbox mode.
     */
    public static final class Device {
        public final String platform;
        public final String deviceType;
        public final Date whenRegistered = new Date();
        public volatile boolean isActive = true;
        public volatile boolean isSandbox = false;
        public volatile String appVersion;
        public volatile String username;
        public volatile String latitude;
        public volatile String longitude;

        Device(String platform, String deviceType) {
            this.platform = platform;
            this.deviceType = deviceType;
        }

        @Override
        public String toString() {
            return platform + "/" + deviceType + " active=" + isActive + " sandbox=" + isSandbox + " appVersion=" + appVersion
                    + " username=" + username + " location=" + latitude + "," + longitude;
        }
    }

    private final Supplier<String> projectUid;
    private final Map<String, Device> devices;

    PushService(Supplier<String> projectUid, Map<String, Device> devices) {
        this.projectUid = projectUid;
        this.devices = devices;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, Object> answer = answer(exchange);
            System.out.println("[Push] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer);
            Exchanges.sendJson(exchange, answer.get("ResultMessage").equals("InvalidRequest") ? 404 : 200, answer);
        } finally {
            exchange.close();
        }
    }

    /**
     * Does the request's work and gives the answer for it.
     */
    private Map<String, Object> answer(HttpExchange exchange) throws IOException {
        String[] parts = Exchanges.subPath(exchange).split("/");
        String method = parts[0];
        Map<String, String> query = Exchanges.query(exchange);

        if (method.equals("UpdateDevice")) {
            if (!exchange.getRequestMethod().equalsIgnoreCase("POST"))
                return Exchanges.result("InvalidRequest");
            JSONObject post;
            try {
                post = new JSONObject(Exchanges.body(exchange));
            } catch (JSONException e) {
                return Exchanges.result("InvalidParameter");
            }
            if (!projectUid.get().equals(post.opt("ProjectUID")))
                return Exchanges.result("InvalidProjectUID");
            Device device = devices.get(String.valueOf(post.opt("Token")));
            if (device == null)
                return Exchanges.result("EmptyDataset");
            device.appVersion = (String) post.opt("AppVersion");
            device.username = (String) post.opt("Username");
            JSONObject location = post.optJSONObject("Location");
            if (location != null) {
                device.latitude = String.valueOf(location.opt("Latitude"));
                device.longitude = String.valueOf(location.opt("Longitude"));
            }
            return Exchanges.result("Success");
        }

        boolean withPlatform = method.equals("RegisterDevice") || method.equals("RefreshDevice");
        if (!Arrays.asList("RegisterDevice", "RefreshDevice", "GetDeviceStatus", "SetActiveDevice", "SetSandboxDevice").contains(method)
                || parts.length != (withPlatform ? 4 : 2))
            return Exchanges.result("InvalidRequest");
        if (!parts[1].equals(projectUid.get()))
            return Exchanges.result("InvalidProjectUID");
        if (withPlatform && (!parts[2].equals("ANDROID") || !Arrays.asList("SMARTPHONE", "TABLET").contains(parts[3])))
            return Exchanges.result("InvalidParameter");

        if (method.equals("RegisterDevice")) {
            String token = query.get("Token");
            if (token == null || token.isEmpty() || token.equals("null"))
                return Exchanges.result("InvalidParameter");
            devices.putIfAbsent(token, new Device(parts[2], parts[3]));
            return Exchanges.result("Success");
        }
        if (method.equals("RefreshDevice")) {
            String newToken = query.get("NewToken");
            if (newToken == null || newToken.isEmpty() || newToken.equals("null"))
                return Exchanges.result("InvalidParameter");
            Device device = devices.remove(query.get("OldToken"));
            if (device == null)
                return Exchanges.result("EmptyDataset");
            devices.put(newToken, device);
            return Exchanges.result("Success");
        }

        Device device = devices.get(query.get("Token"));
        if (device == null)
            return Exchanges.result("EmptyDataset");
        if (method.equals("SetActiveDevice") || method.equals("SetSandboxDevice")) {
            String value = query.get(method.equals("SetActiveDevice") ? "isActive" : "isSandbox");
            if (!"1".equals(value) && !"0".equals(value))
                return Exchanges.result("InvalidParameter");
            if (method.equals("SetActiveDevice"))
                device.isActive = value.equals("1");
            else
                device.isSandbox = value.equals("1");
        }
        Map<String, Object> answer = Exchanges.result("Success");
        if (method.equals("GetDeviceStatus")) {
            answer.put("whenRegisteredFormatted", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(device.whenRegistered));
            answer.put("isActive", device.isActive);
            answer.put("isSandbox", device.isSandbox);
        }
        return answer;
    }
}
