// Stand-in for ksoap2's SoapSerializationEnvelope, written from this project's callers
// (Services.Soap): a SOAP 1.1 envelope (the callers pass 110, SOAP 1.1, the only version here).
// It writes the outgoing SoapObject as the body (with the optional header elements) and reads the
// answer's body back into SoapObjects. Used by HttpTransportSE through write and parse.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * True for .NET services: the properties are written in the method's namespace (document
     * literal); otherwise they are written without a namespace.
     */
    public boolean dotNet;
    public Element[] headerOut;

    private SoapObject bodyOut;
    private SoapObject bodyIn;

    /**
     * The version is ignored; the library picks the envelope namespace from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first value inside the answer's body element (e.g. ExecuteResult inside
     * ExecuteResponse), or null when there is none.
     */
    public Object getResponse() throws IOException {
        if (bodyIn == null || bodyIn.getPropertyCount() == 0) {
            return null;
        }
        return bodyIn.propertyValues.get(0);
    }

    public void write(OutputStream out) throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        if (headerOut != null) {
            xml.startTag(ENV, "Header");
            for (Element element : headerOut) {
                element.write(xml);
            }
            xml.endTag(ENV, "Header");
        }
        xml.startTag(ENV, "Body");
        xml.setPrefix(dotNet ? "" : "n0", bodyOut.getNamespace());
        writeObject(xml, bodyOut, bodyOut.getNamespace(), bodyOut.getName());
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
    }

    private void writeObject(XmlSerializer xml, Object value, String namespace, String name) throws IOException {
        xml.startTag(namespace, name);
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            String childNamespace = dotNet ? bodyOut.getNamespace() : "";
            for (int i = 0; i < object.getPropertyCount(); i++) {
                writeObject(xml, object.propertyValues.get(i), childNamespace, object.propertyNames.get(i));
            }
        } else if (value != null) {
            xml.text(value.toString());
        }
        xml.endTag(namespace, name);
    }

    /**
     * Reads an envelope and keeps its body's first element. A SOAP fault is thrown as an
     * IOException with the fault's text.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        int type = parser.nextTag();
        while (!(type == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP Body in the answer");
            }
        }
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, null);
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object body = readElement(parser);
        bodyIn = body instanceof SoapObject ? (SoapObject) body : new SoapObject(namespace, name);
        // The fault is thrown here while parsing, as an IOException; the library keeps it and
        // throws a SoapFault from getResponse.
        if ("Fault".equals(name)) {
            throw new IOException("SOAP fault: " + bodyIn);
        }
    }

    /**
     * Reads the element the parser is on: one with child elements becomes a SoapObject (one with
     * neither children nor text too, so an empty list stays a list), one with text its String.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        boolean hasChildren = false;
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the answer");
            }
        }
        if (hasChildren || text.toString().trim().length() == 0) {
            return object;
        }
        // Text comes back as a String; the library gives a SoapPrimitive.
        return text.toString();
    }
}
