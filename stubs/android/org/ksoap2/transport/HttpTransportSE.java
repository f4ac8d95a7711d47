// Stand-in for ksoap2's HttpTransportSE, written from this project's callers (Services.Soap):
// posts a SOAP 1.1 envelope to the service URL with the SOAPAction header and the given timeout,
// and parses the answer into the envelope.
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    /** When true the request and the answer are written to the log. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        envelope.write(request);
        // With debug on, this stub writes the request and the answer to the log, whereas ksoap2
        // keeps them in its requestDump and responseDump fields.
        if (debug) {
            Log.d("HttpTransportSE", request.toString("UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.size());
            OutputStream out = connection.getOutputStream();
            request.writeTo(out);
            out.close();

            // A SOAP 1.1 fault comes with status 500 and an envelope; any other failure status
            // has no envelope to read.
            int status = connection.getResponseCode();
            InputStream in;
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                in = connection.getErrorStream();
            } else if (status / 100 == 2) {
                in = connection.getInputStream();
            } else {
                throw new IOException("HTTP " + status + " from " + url);
            }
            if (in == null) {
                throw new IOException("HTTP " + status + " without an answer from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }
            in.close();
            if (debug) {
                Log.d("HttpTransportSE", answer.toString("UTF-8"));
            }
            envelope.parse(new ByteArrayInputStream(answer.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
