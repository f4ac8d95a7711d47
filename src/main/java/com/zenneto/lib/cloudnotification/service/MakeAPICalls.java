/*
 * Performs one blocking call to the push server, either a GET through RestAPI or a JSON POST
 * through PostAPI, and parses the reply body as a JSON object. The reply counts as a success only
 * when its ResultMessage field equals "Success", ignoring case, and only then is the object
 * returned. On any failure the call returns null and the reason is left in the static ErrorMessage
 * field. The constructor clears that field, so the reason must be read after the call and before
 * another instance is created.
 */
package com.zenneto.lib.cloudnotification.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeAPICalls {
    /**
     * Mutable base prefix that every GenerateAPIRequests builder reads at call time, so changing
     * it redirects all later requests.
     */
    public static String ServiceEndpoint = "https://push-server.example/WebServices/ProjectPool/Notification/v2/PushServer.svc";

    public enum ServiceStatus {
        ServiceFail,
        ServiceFailDeactivatedProject,
        ServiceFailCantConnect,
        ServiceFailEmptyDataset,
        ServiceFailInvalidProjectUID,
        ServiceFailInvalidParameter,
        ServiceFailInvalidRequest,
        ServiceFailDatabaseError,
        CantConnect,
        InvalidResponse //This is not an enum that has a return type 'ResultMessage'
    }

    //This should be read after execution if the response is 'null'
    public static ServiceStatus ErrorMessage = null;

    /**
     * ErrorMessage is static and shared by every instance and thread, so this reset clears any
     * reason still unread from an earlier call.
     */
    public MakeAPICalls() {
        //Reset Error Message
        ErrorMessage = null;
    }

    /**
     * Returns the whole reply object on success. It returns null when the connection fails, when
     * the body is not JSON, or when ResultMessage is not "Success".
     */
    public JSONObject RestAPI(String Endpoint) {

        Log.e("UniversalCloudNotification.MakeAPICalls.RestAPI",Endpoint);

        JSONObject resultJSON = null;

        //Get JSON Result for the Rest API call
        resultJSON = GetRestQuery(Endpoint);

        //When there is an error from GetRestQuery (resultJSON = null)
        if (resultJSON == null) {
            // ErrorMessage has already been set to CantConnect or InvalidResponse inside
            // GetRestQuery.
            return resultJSON;
        }

        try {
            if (!CheckServiceResponse(resultJSON)) {
                resultJSON = null;
            }
        } catch (JSONException e) {
            // Raised when the reply has no ResultMessage key, so a well-formed reply without that
            // field is reported as InvalidResponse.
            e.printStackTrace();
            ErrorMessage = ServiceStatus.InvalidResponse;
            resultJSON = null;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorMessage = ServiceStatus.ServiceFail;
            resultJSON = null;
        }

        return resultJSON;
    }

    /**
     * PostString is written to the request body unchanged, so it must already be serialized JSON.
     */
    public JSONObject PostAPI(String Endpoint, String PostString) {

        Log.e("UniversalCloudNotification.MakeAPICalls.RestAPI",Endpoint);

        JSONObject resultJSON = null;

        //Make HTTP Connection & get JSON Result
        resultJSON = MakeHttpConnection(Endpoint, PostString);

        if(resultJSON == null){
            return resultJSON;
        }else{
            Log.e("UniversalCloudNotification.MakeAPICalls.RestAPI",resultJSON.toString());
        }

        try {
            if (!CheckServiceResponse(resultJSON)) {
                resultJSON = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorMessage = ServiceStatus.InvalidResponse;
            resultJSON = null;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorMessage = ServiceStatus.ServiceFail;
            resultJSON = null;
        }

        return resultJSON;
    }

    private JSONObject GetRestQuery(String EndPoint) {

        JSONObject jObject = null;

        try {
            String jsonResponseString = "";
            String encoding = "UTF-8";

            URL url = new URL(EndPoint);
            URLConnection _urlConnection = url.openConnection();
            // The body is decoded as UTF-8 whatever the response headers declare.
            BufferedReader in = new BufferedReader(new InputStreamReader(_urlConnection.getInputStream(), encoding));
            StringBuilder buffer = new StringBuilder();

            String line = null;

            while ((line = in.readLine()) != null) {
                // A newline is restored after each line, which the JSON parser treats as
                // whitespace.
                buffer.append(line + "\n");
            }
            in.close();

            jsonResponseString = buffer.toString();

            try {
                // A body that does not parse sets InvalidResponse and leaves jObject null, without
                // going through the outer CantConnect path.
                jObject = new JSONObject(jsonResponseString);
            } catch (Exception e) {
                ErrorMessage = ServiceStatus.InvalidResponse;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorMessage = ServiceStatus.CantConnect;
            jObject = null;
        }

        return jObject;
    }

    private JSONObject MakeHttpConnection(String EndPoint, String JSONString) {
        JSONObject jObject = null;
        HttpURLConnection conn = null;

        try {
            // Defined URL  where to send data
            URL url = new URL(EndPoint);

            // Send POST data request
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // With output enabled and no method set, HttpURLConnection sends the request as a
            // POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // A read that stalls longer than 15 seconds throws and ends up in the outer catch as
            // CantConnect.
            conn.setReadTimeout(15000);
            conn.connect();     // Connect
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            wr.write(JSONString);
            wr.flush();

            // Get the server response
            InputStream inStream = conn.getInputStream();      // Get Input Stream
            InputStreamReader isr = new InputStreamReader(inStream);// Get Stream Reader
            BufferedReader br = new BufferedReader(isr);      // Get Buffered Reader
            StringBuilder res = new StringBuilder();

            String tempLine = null;
            while ((tempLine = br.readLine()) != null) {
                // Lines are joined with no separator, which is harmless for JSON.
                res.append(tempLine);
            }
            String response = res.toString();         // And you have the response

            wr.close();
            inStream.close();

            try {
                jObject = new JSONObject(response);
            } catch (Exception e) {
                ErrorMessage = ServiceStatus.InvalidResponse;
            }

        } catch (Exception e) {
            // HttpURLConnection.getInputStream throws for an HTTP error status, so a 4xx or 5xx
            // reply is reported here as CantConnect, just like a network failure.
            ErrorMessage = ServiceStatus.CantConnect;
            jObject = null;
            // An error status or a timeout skips the closes above; disconnecting releases the streams.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return jObject;
    }

    private boolean CheckServiceResponse(JSONObject ResultData) throws JSONException {
        // getString throws a JSONException when the key is missing, and the callers map that
        // exception to InvalidResponse.
        String ServiceStatus = ResultData.getString("ResultMessage");
        boolean IsSuccess = false;

        // A success leaves ErrorMessage untouched, so it stays null from the constructor reset.
        if (ServiceStatus.equalsIgnoreCase("Success")) {
            IsSuccess = true;
        } else if (ServiceStatus.equalsIgnoreCase("DeactivatedProject")) {
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFailDeactivatedProject;
        } else if (ServiceStatus.equalsIgnoreCase("CantConnect")) {
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFailCantConnect;
        } else if (ServiceStatus.equalsIgnoreCase("EmptyDataset")) {
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFailEmptyDataset;
        } else if (ServiceStatus.equalsIgnoreCase("InvalidProjectUID")) {
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFailInvalidProjectUID;
        } else if (ServiceStatus.equalsIgnoreCase("InvalidParameter")) {
            // For example, a ResultMessage of "invalidparameter" matches here despite its case,
            // and the method returns false.
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFailInvalidParameter;
        } else if (ServiceStatus.equalsIgnoreCase("InvalidRequest")) {
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFailInvalidRequest;
        } else if (ServiceStatus.equalsIgnoreCase("DatabaseError")) {
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFailDatabaseError;
        } else {
            // Any value not listed, such as "Timeout", falls back to the generic ServiceFail.
            ErrorMessage = MakeAPICalls.ServiceStatus.ServiceFail;
        }

        return IsSuccess;
    }
}
