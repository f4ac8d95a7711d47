package com.zenneto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the PDF-to-image SOAP 1.1 service (the app's ServiceEnpoints.PdfToImageService).
 * <pre>
 * POST (any path)    SOAPAction "http://tempuri.org/Execute", body Execute(fileUrl, imageType)
 * GET  Images/{name} a page image made by Execute
 * </pre>
 * Execute fetches the PDF at fileUrl, renders each page with PDFBox to a JPG or PNG (imageType)
 * kept in this server's own output folder, and answers ExecuteResponse/ExecuteResult with Result
 * ("Success", or "SuccessWithCache" when that same PDF was rendered before; "FileNotFound",
 * "InvalidFile" or "InvalidParameter" otherwise) and ImageFiles, one string per page: the image's
 * path below this service, e.g. "/Images/ab12cd34ef56_1.jpg".
 */
final class PdfToImageService implements HttpHandler {

    static final String NAMESPACE = "http://tempuri.org/";

    private final File outputDir;

    PdfToImageService(File outputDir) {
        this.outputDir = outputDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String sub = Exchanges.subPath(exchange);
            if (exchange.getRequestMethod().equalsIgnoreCase("GET") && sub.startsWith("Images/")) {
                Exchanges.sendFile(exchange, outputDir, sub.substring("Images/".length()));
                return;
            }
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (!exchange.getRequestMethod().equalsIgnoreCase("POST") || action == null
                    || !action.replace("\"", "").equals(NAMESPACE + "Execute")) {
                sendFault(exchange, "Server did not recognize the value of HTTP Header SOAPAction: " + action);
                return;
            }
            String fileUrl;
            String imageType;
            try {
                Element execute = (Element) parse(Exchanges.body(exchange)).getElementsByTagNameNS(NAMESPACE, "Execute").item(0);
                fileUrl = childText(execute, "fileUrl");
                imageType = childText(execute, "imageType");
            } catch (Exception e) {
                sendFault(exchange, "Bad request: " + e);
                return;
            }
            List<String> files = new ArrayList<>();
            String result = execute(fileUrl, imageType, files);
            System.out.println("[PdfToImage] Execute(" + fileUrl + ", " + imageType + ") -> " + result + " " + files);
            sendResponse(exchange, result, files);
        } finally {
            exchange.close();
        }
    }

    private String execute(String fileUrl, String imageType, List<String> files) {
        String format = imageType == null ? "" : imageType.toLowerCase();
        if (!format.equals("jpg") && !format.equals("png"))
            return "InvalidParameter";
        byte[] pdf;
        try (InputStream in = new URL(fileUrl).openStream()) {
            pdf = in.readAllBytes();
        } catch (Exception e) {
            return "FileNotFound";
        }
        String key = digest(pdf);
        File first = new File(outputDir, key + "_1." + format);
        boolean cached = first.isFile();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                String name = key + "_" + (i + 1) + "." + format;
                if (!cached) {
                    BufferedImage image = renderer.renderImageWithDPI(i, 48);
                    if (!ImageIO.write(image, format, new File(outputDir, name)))
                        return "InvalidParameter";
                }
                files.add("/Images/" + name);
            }
        } catch (IOException e) {
            files.clear();
            return "InvalidFile";
        }
        return cached ? "SuccessWithCache" : "Success";
    }

    private static String digest(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
                sb.append(String.format("%02x", b));
            return sb.substring(0, 12);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Text of the first child element with that local name (in any namespace), or null.
     */
    private static String childText(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static void sendResponse(HttpExchange exchange, String result, List<String> files) throws IOException {
        StringBuilder body = new StringBuilder()
                .append("<ExecuteResponse xmlns=\"").append(NAMESPACE).append("\"><ExecuteResult>")
                .append("<Result>").append(result).append("</Result><ImageFiles>");
        for (String file : files)
            body.append("<string>").append(escape(file)).append("</string>");
        body.append("</ImageFiles></ExecuteResult></ExecuteResponse>");
        sendEnvelope(exchange, 200, body.toString());
    }

    private static void sendFault(HttpExchange exchange, String message) throws IOException {
        System.out.println("[PdfToImage] fault: " + message);
        sendEnvelope(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring></soap:Fault>");
    }

    private static void sendEnvelope(HttpExchange exchange, int status, String body) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
        Exchanges.send(exchange, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
