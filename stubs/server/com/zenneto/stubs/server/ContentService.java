package com.zenneto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content service (the app's ServiceEnpoints.ProjectPoolService). Every answer is
 * read from the data folder at the time of the request:
 * <pre>
 * GET GetProjectProperties/{uid}                          {"ResultMessage","Properties"} from project.json
 * GET GetProjectDataTree/{uid}/{platform}/{device}        {"ResultMessage","Pages"} from tree.json
 * GET GetProjectPages/{uid}/{platform}/{device}           {"ResultMessage","Pages"}: every page of the tree in one flat list
 * GET CheckPackageUpdate/{uid}/{platform}/{device}?LastVersion=N
 *                                                         {"ResultMessage","isUpdateAvailable","LastVersionCode"[,"PackageURL"]}
 * GET Files/{path}                                        the file at {path} in the data folder
 * GET Zip/{folder}.zip                                    {folder} of the data folder zipped, paths relative to it
 * </pre>
 * "{ProjectPool}" in tree.json is replaced by this service's address as the client reached it, so
 * the photos, videos, PDFs and 360 packages the tree points at come from this server too. An
 * update is available when N is older than project.json's PackageVersion; its PackageURL zips
 * project.json's PackageFolder. Failures answer the ResultMessage values the app maps
 * (InvalidProjectUID, InvalidParameter, InvalidRequest, DatabaseError when the data cannot be read).
 */
final class ContentService implements HttpHandler {

    static final String PLACEHOLDER = "{ProjectPool}";

    private final File dataDir;

    ContentService(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String sub = Exchanges.subPath(exchange);
            if (sub.startsWith("Files/")) {
                Exchanges.sendFile(exchange, dataDir, sub.substring("Files/".length()));
                return;
            }
            if (sub.startsWith("Zip/") && sub.endsWith(".zip")) {
                sendZip(exchange, sub.substring("Zip/".length(), sub.length() - ".zip".length()));
                return;
            }
            String[] parts = sub.split("/");
            String method = parts[0];
            boolean withPlatform = !method.equals("GetProjectProperties");
            if (!Arrays.asList("GetProjectProperties", "GetProjectDataTree", "GetProjectPages", "CheckPackageUpdate").contains(method)
                    || parts.length != (withPlatform ? 4 : 2)) {
                Exchanges.sendJson(exchange, 404, Exchanges.result("InvalidRequest"));
                return;
            }

            JSONObject project;
            try {
                project = new JSONObject(read("project.json"));
            } catch (IOException | JSONException e) {
                System.out.println("[ProjectPool] project.json: " + e);
                Exchanges.sendJson(exchange, 200, Exchanges.result("DatabaseError"));
                return;
            }
            if (!parts[1].equals(project.opt("ProjectUID"))) {
                Exchanges.sendJson(exchange, 200, Exchanges.result("InvalidProjectUID"));
                return;
            }
            if (withPlatform && (!parts[2].equals("ANDROID") || !Arrays.asList("SMARTPHONE", "TABLET").contains(parts[3]))) {
                Exchanges.sendJson(exchange, 200, Exchanges.result("InvalidParameter"));
                return;
            }

            Map<String, Object> answer = Exchanges.result("Success");
            if (method.equals("GetProjectProperties")) {
                answer.put("Properties", project.opt("Properties"));
            } else if (method.equals("CheckPackageUpdate")) {
                long lastVersion;
                try {
                    lastVersion = Long.parseLong(Exchanges.query(exchange).get("LastVersion"));
                } catch (NumberFormatException e) {
                    Exchanges.sendJson(exchange, 200, Exchanges.result("InvalidParameter"));
                    return;
                }
                long packageVersion = ((Number) project.opt("PackageVersion")).longValue();
                answer.put("isUpdateAvailable", lastVersion < packageVersion);
                answer.put("LastVersionCode", String.valueOf(packageVersion));
                if (lastVersion < packageVersion)
                    answer.put("PackageURL", Exchanges.serviceBase(exchange) + "/Zip/" + project.opt("PackageFolder") + ".zip");
            } else {
                JSONObject tree;
                try {
                    tree = new JSONObject(read("tree.json").replace(PLACEHOLDER, Exchanges.serviceBase(exchange)));
                } catch (IOException | JSONException e) {
                    System.out.println("[ProjectPool] tree.json: " + e);
                    Exchanges.sendJson(exchange, 200, Exchanges.result("DatabaseError"));
                    return;
                }
                if (method.equals("GetProjectDataTree")) {
                    answer.put("Pages", tree.opt("Pages"));
                } else {
                    JSONArray flat = new JSONArray();
                    flatten(tree.optJSONArray("Pages"), flat);
                    answer.put("Pages", flat);
                }
            }
            System.out.println("[ProjectPool] " + exchange.getRequestURI() + " -> Success");
            Exchanges.sendJson(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void flatten(JSONArray pages, JSONArray into) {
        if (pages == null)
            return;
        for (int i = 0; i < pages.length(); i++) {
            into.put(pages.opt(i));
            JSONObject page = pages.optJSONObject(i);
            if (page != null)
                flatten(page.optJSONArray("Pages"), into);
        }
    }

    private void sendZip(HttpExchange exchange, String folderPath) throws IOException {
        File folder = Exchanges.inside(dataDir, folderPath);
        if (folder == null || !folder.isDirectory()) {
            Exchanges.send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + folderPath).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        System.out.println("[ProjectPool] zipped " + folderPath + " (" + bytes.size() + " bytes)");
        Exchanges.send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }
}
