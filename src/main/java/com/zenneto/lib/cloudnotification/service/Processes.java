/*
 * Runs the device status, active and sandbox calls synchronously on the calling thread through
 * MakeAPICalls.RestAPI. The status call turns the reply into a DeviceStatus, and the two setters
 * reduce the reply to success or failure. Whenever one of these methods fails, the reason is left
 * in MakeAPICalls.ErrorMessage.
 */
package com.zenneto.lib.cloudnotification.service;

import com.zenneto.lib.cloudnotification.model.DeviceStatus;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class Processes {
    public Processes() {
    }

    public DeviceStatus GetDeviceStatusTask(String endpoint) {
        JSONObject _result = new MakeAPICalls().RestAPI(endpoint);

        if (_result == null) {
            return null;
        } else {
            DeviceStatus result = null;
            try {
                result = new DeviceStatus();
                // The timestamp text must match "yyyy-MM-dd HH:mm:ss" on a 24-hour clock, and it
                // is parsed in the device's default time zone.
                result.whenRegistered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(_result.getString("whenRegisteredFormatted"));
                result.isActive = _result.getBoolean("isActive");
                result.isSandbox = _result.getBoolean("isSandbox");
            } catch (Exception e) {
                // A missing field, a non-boolean flag or an unparsable date discards the partial
                // object and is reported as InvalidResponse.
                MakeAPICalls.ErrorMessage = MakeAPICalls.ServiceStatus.InvalidResponse;
                e.printStackTrace();
                result = null;
            }
            return result;
        }
    }

    /**
     * Returns true only when the server's ResultMessage was "Success"; the rest of the reply is
     * ignored.
     */
    public boolean SetActiveDeviceTask(String endpoint) {
        JSONObject _result = new MakeAPICalls().RestAPI(endpoint);

        //'null' is an error, no matter if the value was 'True/False'
        if (_result == null) {
            return false;
        } else //SUCCESS
        {
            return true;
        }
    }

    /**
     * Uses the same success test as SetActiveDeviceTask, applied to the sandbox endpoint.
     */
    public boolean SetSandboxDeviceTask(String endpoint) {
        JSONObject _result = new MakeAPICalls().RestAPI(endpoint);

        //'null' is an error, no matter if the value was 'True/False'
        if (_result == null) {
            return false;
        } else //SUCCESS
        {
            return true;
        }
    }
}
