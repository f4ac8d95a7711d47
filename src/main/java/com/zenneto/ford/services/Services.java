/*
 * Wraps the app's network calls to a project service. It offers REST GETs whose bodies are cached
 * in a database under their URL and replayed when a request fails, a SOAP call that turns a PDF
 * into image file names with the same cache fallback, and DOM helpers for reading XML text. Most
 * failures are not thrown: the method returns null, an empty or a zero value and records a
 * ServiceStatus in the static ErrorMessage, which the constructor clears and callers read
 * afterwards. The public REST methods build a URL from the service endpoint and the app UID, fetch
 * it through EndPointListener, parse the body as JSON and, for most, pass it through
 * checkServiceResponse, which turns ResultMessage into a status. The inner classes are non-static
 * so they can reach the activity used for the cache and the log tracker.
 */
package com.zenneto.ford.services;

import android.app.Activity;
import android.util.Log;

import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.cache.DatabaseUtils;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.enums.ServiceStatus;
import com.zenneto.ford.models.PackageUpdateModel;
import com.zenneto.lib.logtracker.UniversalLogTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * this class contains all services that are used in Application.
 * Application services are categorized in three parts
 * 1- XML Parser
 * 2- SOAP Services
 * 3- REST Services
 */

public class Services {

    /**
     * The activity is handed to DatabaseUtils, CacheUtils and the log tracker; the inner classes
     * read it through the enclosing instance.
     */
    private Activity activity;
    /**
     * Because it is static, every Services instance shares it. The constructor resets it to null,
     * failure paths overwrite it and no success path clears it, so a caller should read it right
     * after the call it is checking.
     */
    public static ServiceStatus ErrorMessage;

    public Services(Activity activity) {
        this.activity = activity;
        ErrorMessage = null;
    }



    /**
     * that class converts xml to Document object. if it can't do that it sets ErrorMessage
     * to ServiceStatus.InvalidResponse
     */
    public class XmlParser {

        /**
         * Returns null when the text cannot be parsed; all three failure types are logged to the
         * tracker and set InvalidResponse.
         */
        public Document getXml(String xml) {
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Turns off resolving of external general and parameter entities, so references in
                // a DOCTYPE to outside resources are not fetched. A parser that rejects either
                // feature keeps its defaults, because the exception is swallowed and parsing goes
                // on.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder db;
            try {

                db = dbf.newDocumentBuilder();
                // The XML is read from the string's characters, not from bytes.
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                doc = db.parse(is);

            } catch (ParserConfigurationException e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                ErrorMessage=ServiceStatus.InvalidResponse;
                Log.e("Error: ", e.getMessage());
            } catch (SAXException e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                ErrorMessage=ServiceStatus.InvalidResponse;
                Log.e("Error: ", e.getMessage());
            } catch (IOException e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                ErrorMessage=ServiceStatus.InvalidResponse;
                Log.e("Error: ", e.getMessage());
            }
            // return DOM
            return doc;
        }

        /**
         * Takes the text of the first child of the first node, so <name>Ann</name> gives "Ann".
         * Any failure, such as an empty list (item(0) gives null and the next call throws) or an
         * element with no children, yields "" instead of an error, so "" does not tell a missing
         * value from an empty one.
         */
        public String getNodeString(NodeList nl) {
            String str = "";
            try {
                Node nd = nl.item(0);
                str = nd.getChildNodes().item(0).getNodeValue();
            } catch (Exception e) {
            }
            return str;
        }
        /**
         * Does the same lookup as getNodeString, but a failure is printed and rethrown as a plain
         * Exception with no message or cause.
         */
        public String getNodeStringThrowable(NodeList nl) throws Exception {
            try {
                Node nd = nl.item(0);
                return nd.getChildNodes().item(0).getNodeValue();
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception();
            }


        }

        /**
         * Parses the first node's text as a double. An absent node, an empty element or text such
         * as "abc" all give 0, which is also the result for a real "0".
         */
        public double getNodeDouble(NodeList nl) {
            double value = 0;
            try {
                Node nd = nl.item(0);
                String str = nd.getChildNodes().item(0).getNodeValue();
                value = Double.parseDouble(str);
            } catch (Exception e) {
            }
            return value;
        }
    };


    /**
     * that class is for calling SOAP services in application.
     * it has two methods:
     * 1- executePdfToImage -----> it calls the pdf to image service
     * 2- getServiceResponse ----> it calls a SOAP service and returns its response
     */
    public class Soap {

        /**
         * Returns the image file names for the PDF at address, or null on failure. A live answer
         * is also stored in the cache under the same address, and when the call itself fails the
         * cached list is used instead.
         */
        public List<String> executePdfToImage(String address) {
            List<String> result=null;
            SoapObject client = new SoapObject("http://tempuri.org/",
                    "Execute");

            client.addProperty("fileUrl", address);
            client.addProperty("imageType", "JPG");

            SoapObject objResult = getServiceResponse(true, client,
                    ServiceEnpoints.PdfToImageService, null);

            // Null means the call failed and ErrorMessage already holds the cause; a cache hit
            // returns the old names without clearing it.
            if(objResult==null){
                DatabaseUtils databaseUtils=new DatabaseUtils(activity);
                String pdfResultString=databaseUtils.getCache(address);
                if(pdfResultString!=null){
                    result= new Vector<String>();
                    // The cache holds the names joined by "<br>", so "a.jpg<br>b.jpg" becomes
                    // [a.jpg, b.jpg].
                    String[] resultArray=pdfResultString.split("<br>");
                    for(int i=0;i<resultArray.length;i++){
                        result.add(resultArray[i]);
                    }
                }

            }else{
                // Both success results are handled the same way; any other Result string gives
                // ServiceFail and a null list.
                if (objResult.getProperty("Result").toString().equalsIgnoreCase("Success")||objResult.getProperty("Result").toString().equalsIgnoreCase("SuccessWithCache")){
                    List<String> files = new Vector<>();
                    String stringCache="";
                    SoapObject ImageFiles = (SoapObject)objResult.getProperty("ImageFiles");
                    // For the names a, b and c the cache string built here is "a<br>b<br>c". With
                    // no names the list is empty and "" is cached.
                    for(int i = 0; i < ImageFiles.getPropertyCount(); i++)
                    {
                        files.add(ImageFiles.getPropertyAsString(i));
                        if(i==0){
                            stringCache+=ImageFiles.getPropertyAsString(i);
                        }else{
                            stringCache+="<br>"+ImageFiles.getPropertyAsString(i);
                        }
                    }
                    DatabaseUtils databaseUtils=new DatabaseUtils(activity);
                    databaseUtils.addCache(address,stringCache);

                    result=files;
                }else{
                    ErrorMessage=ServiceStatus.ServiceFail;
                }

            }

            return result;
        }

        /**
         * Shortcut with no explicit SOAP action, so the action is built from the request's
         * namespace and name.
         */
        private SoapObject getServiceResponse(final boolean dotNet,
                                              final SoapObject client, final String serviceName,
                                              final Element soapHeader) {
            return getServiceResponse
                    (dotNet, client, null, serviceName, soapHeader);
        }

        /**
         * serviceName is the endpoint URL given to the transport, and serviceNameSDK, when not
         * null, is the SOAP action. Returns the response body object, or null with ErrorMessage
         * set.
         */
        private SoapObject getServiceResponse(final boolean dotNet,
                                              final SoapObject client, final String serviceNameSDK,
                                              final String serviceName, final Element soapHeader) {
            SoapObject soapObj = null;
            // In ksoap2, 110 selects a SOAP 1.1 envelope.
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    110);
            // The dotNet flag switches ksoap2 to the encoding style that .NET web services expect.
            envelope.dotNet = dotNet;
            envelope.setOutputSoapObject(client);
            // A header is attached only when one is given; the PDF call passes null.
            if (soapHeader != null) {
                Element[] header = new Element[1];
                header[0] = soapHeader;
                envelope.headerOut = header;
            }

            Log.e("Service Request", client.toString());
            try {
                // The timeout is 60000 milliseconds, and debug keeps the raw request and response
                // on the transport.
                final HttpTransportSE transport = new HttpTransportSE(
                        serviceName, 60000);
                transport.debug = true;
                if (serviceNameSDK != null) {
                    transport.call(serviceNameSDK, envelope);
                } else {
                    transport.call(client.getNamespace() + client.getName(),
                            envelope);
                }
                // A failed cast, or a null response that then throws at the log line, lands in the
                // generic catch as ServiceFail and leaves soapObj null.
                soapObj = (SoapObject) envelope.getResponse();
                Log.e("Service Result", soapObj.toString());

            } catch (IOException e) {
                ErrorMessage=ServiceStatus.CantConnect;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                ErrorMessage=ServiceStatus.InvalidResponse;
                e.printStackTrace();
            }catch (Exception e){
                ErrorMessage=ServiceStatus.ServiceFail;
                e.printStackTrace();
            }

            return soapObj;
        }
    };


    /**
     * that class is for getting rest responses from the server
     * this response is from get request
     */

    private class EndPointListener {
        /**
         * Charset used to decode the response body; the no-argument constructor keeps UTF-8.
         */
        String encoding = "UTF-8";

        private EndPointListener() {

        }


        private EndPointListener(String encoding) {
            this.encoding = encoding;
        }

        /**
         * Returns the body with "\n" after every line, the last one included, or null with
         * CantConnect on any exception.
         */
        private String getRestQuery(String address) {

            try {
                URL url = new URL(address);
                URLConnection urlc = url.openConnection();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        urlc.getInputStream(), encoding));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();

                String str = sb.toString();
                Log.e("GetRestQuery",str);
                return str;
            } catch (Exception e) {
                e.printStackTrace();
                ErrorMessage=ServiceStatus.CantConnect;
                return null;

            }

        }

        /**
         * Reads the same way as getRestQuery, but with a 60-second connect timeout, and writes the
         * body to the cache under the full URL. On any failure it returns the last stored body for
         * that exact URL, and ErrorMessage is set only when no such body exists.
         */
        private String getRestQueryWithCache(String address){

            try{
                URL url = new URL(address);
                URLConnection urlc = url.openConnection();
                urlc.setConnectTimeout(60000);
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        urlc.getInputStream(), encoding));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();

                DatabaseUtils databaseUtils=new DatabaseUtils(activity);
                // The body is cached before it is returned, so a later failed request for this URL
                // can replay it.
                databaseUtils.addCache(address,sb.toString());


                String str = sb.toString();
                Log.e("GetRestQuery",str);
                return str;
            } catch (Exception e) {
                e.printStackTrace();
                DatabaseUtils databaseUtils=new DatabaseUtils(activity);
                String cacheResult=databaseUtils.getCache(address);
                // A cached reply comes back as if it were fresh, so callers cannot tell offline
                // data from live data by the return value.
                if(cacheResult!=null){
                    Log.e("GetRestQueryFromCache",cacheResult);
                }else{
                    ErrorMessage=ServiceStatus.CantConnect;
                    cacheResult= null;
                }
                return cacheResult;
            }

        }

    }

    /**
     * check whether a package update is available
     */

    public PackageUpdateModel checkPackageUpdate(String lastServiceVersion){
        // Null means failure with ErrorMessage set; a model built with the no-argument constructor
        // means no update is available.
        PackageUpdateModel packageUpdateModel=null;

        EndPointListener endPointListener=new EndPointListener();
        // For version "5" the URL ends in "/CheckPackageUpdate/" + AppUID +
        // "/ANDROID/SMARTPHONE?LastVersion=5". The version is part of the cache key, so an offline
        // check can replay only a reply cached for that same version.
        String serviceResult=endPointListener.getRestQueryWithCache(ServiceEnpoints.ProjectPoolService+"/CheckPackageUpdate/"+Constants.Strings.AppUID+"/ANDROID/SMARTPHONE?LastVersion="+lastServiceVersion);

        if(serviceResult!=null){
            try {
                JSONObject result=new JSONObject(serviceResult);
                if(checkServiceResponse(result)){
                    if(result.getBoolean("isUpdateAvailable")){
                        CacheUtils cacheUtils=new CacheUtils(activity);
                        // The whole response is stored as the last data tree before the model is
                        // built.
                        cacheUtils.setLastDataTree(result);

                        // A missing LastVersionCode or PackageURL throws JSONException, which
                        // gives InvalidResponse and a null result.
                        packageUpdateModel=new PackageUpdateModel(true,result.getString("LastVersionCode"),result.getString("PackageURL"));
                    }else{
                        packageUpdateModel=new PackageUpdateModel();
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON, or that lacks ResultMessage or isUpdateAvailable, ends
                // up here.
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                  e.printStackTrace();
                ErrorMessage=ServiceStatus.InvalidResponse;
            } catch (Exception e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                e.printStackTrace();
                ErrorMessage=ServiceStatus.ServiceFail;
            }

        }
        return packageUpdateModel;
    }

    /**
     * Unlike the other fetches, this one does not check ResultMessage, so any body that parses as
     * JSON is returned, even one that reports an error.
     */
    public JSONObject getProjectDataTree(){
        JSONObject result=null;

        EndPointListener endPointListener=new EndPointListener();
        String serviceResult=endPointListener.getRestQueryWithCache(ServiceEnpoints.ProjectPoolService+"/GetProjectDataTree/"+Constants.Strings.AppUID+"/ANDROID/SMARTPHONE");

        if(serviceResult!=null){
            try {
                result=new JSONObject(serviceResult);
            } catch (JSONException e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                e.printStackTrace();
                ErrorMessage=ServiceStatus.InvalidResponse;
                result=null;
            } catch (Exception e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                e.printStackTrace();
                ErrorMessage=ServiceStatus.ServiceFail;
                result=null;
            }

        }
        return result;


    }

    /**
     * Returns null when there is no body, when the body is not JSON, or when checkServiceResponse
     * rejects it; in the last case ErrorMessage holds the mapped status.
     */
    public JSONObject getProjectPages(){
        JSONObject result=null;

        EndPointListener endPointListener=new EndPointListener();
        String serviceResult=endPointListener.getRestQueryWithCache(ServiceEnpoints.ProjectPoolService+"/GetProjectPages/"+Constants.Strings.AppUID+"/ANDROID/SMARTPHONE");

        if(serviceResult==null){
            result=null;
        }else{
            try {
                result=new JSONObject(serviceResult);
                if(!checkServiceResponse(result)){
                    result=null;
                }
            } catch (JSONException e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                e.printStackTrace();
                ErrorMessage=ServiceStatus.InvalidResponse;
                result=null;
            } catch (Exception e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                e.printStackTrace();
                ErrorMessage=ServiceStatus.ServiceFail;
                result=null;
            }
        }

        return result;
    }

    public JSONObject getProjectProperties(){
        JSONObject result=null;

        EndPointListener endPointListener=new EndPointListener();
        // This URL carries only the app UID, without the platform and device segments that the
        // other calls add.
        String serviceResult=endPointListener.getRestQueryWithCache(ServiceEnpoints.ProjectPoolService+"/GetProjectProperties/"+Constants.Strings.AppUID);

        if(serviceResult==null){
            result=null;
        }else{
            try {
                result=new JSONObject(serviceResult);
                if(!checkServiceResponse(result)){
                    result=null;
                }
            } catch (JSONException e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                e.printStackTrace();
                ErrorMessage=ServiceStatus.InvalidResponse;
                result=null;
            } catch (Exception e) {
                UniversalLogTracker.exceptionFailTracker(activity,this.getClass(),e);
                e.printStackTrace();
                ErrorMessage=ServiceStatus.ServiceFail;
                result=null;
            }
        }

        return result;
    }


    /**
     * Returns true only for the ResultMessage "Success", in any letter case. Every other value
     * sets a matching ServiceStatus, and unknown strings fall through to ServiceFail. A missing
     * ResultMessage throws JSONException, which callers map to InvalidResponse.
     */
    private boolean checkServiceResponse(JSONObject responseObject) throws JSONException {
        boolean returnValue=false;

        String resultEnum=responseObject.getString("ResultMessage");
        if(resultEnum.equalsIgnoreCase("Success")){
            returnValue=true;
        }else if(resultEnum.equalsIgnoreCase("DeactivatedProject")){
            ErrorMessage=ServiceStatus.ServiceFailDeactivatedProject;
        }else if(resultEnum.equalsIgnoreCase("CantConnect")){
            ErrorMessage=ServiceStatus.ServiceFailCantConnect;
        }else if(resultEnum.equalsIgnoreCase("EmptyDataset")){
            ErrorMessage=ServiceStatus.ServiceFailEmptyDataset;
        }else if(resultEnum.equalsIgnoreCase("InvalidProjectUID")){
            ErrorMessage=ServiceStatus.ServiceFailInvalidProjectUID;
        }else if(resultEnum.equalsIgnoreCase("InvalidParameter")){
            ErrorMessage=ServiceStatus.ServiceFailInvalidParameter;
        }else if(resultEnum.equalsIgnoreCase("InvalidRequest")){
            ErrorMessage=ServiceStatus.ServiceFailInvalidRequest;
        }else if(resultEnum.equalsIgnoreCase("DatabaseError")){
            ErrorMessage=ServiceStatus.ServiceFailDatabaseError;
        }else{
            ErrorMessage=ServiceStatus.ServiceFail;
        }

        return returnValue;
    }
}
