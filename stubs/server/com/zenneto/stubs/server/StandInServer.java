package com.zenneto.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backends: one HTTP server on 127.0.0.1 (JDK HttpServer, PDFBox for the
 * PDF pages) that works out every answer from its data folder and the request. Nothing is static,
 * so any number of servers can be started and stopped in one process (the tests run it in-process,
 * the start command through main).
 *
 * <h2>Services and the app's endpoint fields</h2>
 * With base = {@link #baseUrl()}, e.g. "http://127.0.0.1:40123":
 * <pre>
 * ServiceEnpoints.ProjectPoolService                        = base + "/ProjectPool"               (ContentService)
 * ServiceEnpoints.PdfToImageService                         = base + "/PdfToImage/Service.asmx"   (PdfToImageService)
 * lib.cloudnotification.service.MakeAPICalls.ServiceEndpoint = base + "/Push"                      (PushService)
 * lib.logtracker.service.MakeAPICalls.TrackEventEndpoint     = base + "/LogTracker/TrackEvent"     (LogTrackerService)
 * lib.logtracker.service.MakeAPICalls.TrackLocationEndpoint  = base + "/LogTracker/TrackLocation"  (LogTrackerService)
 * </pre>
 * Each service class says which paths it answers. The PDF page images are served at
 * base + "/PdfToImage" (the folder of the service's setting) + the path in ImageFiles
 * (e.g. "/Images/ab12cd34ef56_1.jpg").
 *
 * <h2>Data folder (stubs/data)</h2>
 * <pre>
 * project.json   ProjectUID (the app's Constants.Strings.AppUID), PackageVersion, PackageFolder,
 *                Properties [{"Name","Value"}] (PrivacyPolicyText among them)
 * tree.json      {"Pages": [...]}, the project tree as GetProjectDataTree answers it; "{ProjectPool}"
 *                in it stands for the content service's address
 * content/       the content package (img_main_0N.jpg, img_main_thumb_0N.png), zipped as
 *                base/ProjectPool/Zip/content.zip when the app's version is older than PackageVersion
 * media/         what the tree points at through base/ProjectPool/Files/media/...: page images,
 *                photos, videos, PDFs, web pages
 * cars/{PageID}/ a car's 360 package (TurntableImages/sq_00..sq_35.png and hotspot pictures,
 *                hotpoints.xml, HotPointsContent/content_N.xml, HotPointsData/data_N.xml,
 *                Colors/colorPalette.xml and its pictures, VR/interior_0..5.jpg, VR/interior.xml),
 *                zipped as base/ProjectPool/Zip/cars/{PageID}.zip
 * </pre>
 * Run alone: {@code main(port, dataFolder)} (port 0 = a free one) prints the base URL on its first
 * line and serves until killed; each request is printed after it.
 */
public final class StandInServer {

    public static final String PROJECT_POOL = "/ProjectPool";
    public static final String PDF_TO_IMAGE = "/PdfToImage";
    public static final String PUSH = "/Push";
    public static final String LOG_TRACKER = "/LogTracker";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File pdfImagesDir;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> locations = new CopyOnWriteArrayList<>();
    private final Map<String, PushService.Device> devices = new ConcurrentHashMap<>();

    private StandInServer(int port, File dataDir) throws IOException {
        pdfImagesDir = Files.createTempDirectory("stand-in-pdf-images").toFile();
        Supplier<String> projectUid = () -> projectUid(dataDir);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PROJECT_POOL, new ContentService(dataDir));
        server.createContext(PDF_TO_IMAGE, new PdfToImageService(pdfImagesDir));
        server.createContext(PUSH, new PushService(projectUid, devices));
        server.createContext(LOG_TRACKER, new LogTrackerService(projectUid, events, locations));
        // Several at once: the PDF service fetches its PDF from this same server.
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts serving dataDir on 127.0.0.1:port (0 for a free port).
     */
    public static StandInServer start(int port, File dataDir) throws IOException {
        if (!new File(dataDir, "project.json").isFile())
            throw new IOException("No project.json in " + dataDir.getAbsolutePath());
        return new StandInServer(port, dataDir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<java.nio.file.Path> paths = Files.walk(pdfImagesDir.toPath())) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // nothing to clean up
        }
    }

    /**
     * Bodies posted to TrackEvent, oldest first.
     */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    /**
     * Bodies posted to TrackLocation, oldest first.
     */
    public List<String> locations() {
        return new ArrayList<>(locations);
    }

    /**
     * The push server's devices by token.
     */
    public Map<String, PushService.Device> devices() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(devices));
    }

    private static String projectUid(File dataDir) {
        try {
            String text = new String(Files.readAllBytes(new File(dataDir, "project.json").toPath()), StandardCharsets.UTF_8);
            return String.valueOf(new JSONObject(text).opt("ProjectUID"));
        } catch (IOException | JSONException e) {
            System.out.println("[StandInServer] project.json: " + e);
            return "";
        }
    }

    /**
     * Arguments: [port [dataFolder]], by default 0 (a free port) and stubs/data.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        StandInServer server = start(port, dataDir);
        System.out.println(server.baseUrl());
        System.out.flush();
    }
}
