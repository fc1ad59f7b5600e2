package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD;

/**
 * The backend replacement's HTTP side, on 127.0.0.1 (NanoHTTPD):
 * POST /umi/api/NAME — the app's ServerRequest JSON, or multipart (a "json" part plus image files);
 * POST /app/api/ReportClientCrashes — ACRA's crash report form (its fields become the call's Data);
 * always answers HTTP 200 with {"Code", "Message", "Data"} from Backend.
 * GET|POST /maps/api/geocode/json?latlng=LAT,LNG — reverse geocoding in Google's JSON shape.
 * GET /files/NAME — an uploaded file, at the URL the backend answered for it.
 * GET /images/NAME — a picture the seed names (stubs/data/images, on the class path).
 * The app reaches it when the system property backend.url is this server's base URL.
 * Run alone: java backend.BackendServer [port (default 8765)] [seed file]
 */
public class BackendServer {

    private final Backend backend;
    private final Http http;
    private final File uploadDir;
    private final AtomicInteger uploads = new AtomicInteger();

    public BackendServer(int port) throws IOException {
        this(port, Backend.load(null));
    }

    public BackendServer(int port, Backend backend) throws IOException {
        this.backend = backend;
        this.http = new Http(port);
        this.uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        backend.uploadDir = uploadDir;
    }

    /** Starts listening (port 0: any free port) and returns this server. */
    public BackendServer start() throws IOException {
        return start(true);
    }

    private BackendServer start(boolean daemon) throws IOException {
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
        backend.setBaseUrl(getBaseUrl());
        return this;
    }

    public void stop() {
        http.stop();
    }

    /** e.g. http://127.0.0.1:8765/ — the value for the backend.url setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/";
    }

    public Backend getBackend() {
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer server = new BackendServer(port, Backend.load(args.length > 1 ? args[1] : null));
        server.start(false);
        System.out.println("Backend replacement at " + server.getBaseUrl() + " (run the app with -Dbackend.url=" + server.getBaseUrl() + ")");
    }

    private class Http extends NanoHTTPD {

        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String path = session.getUri();
            try {
                if (path.startsWith("/umi/api/") || path.equals("/app/api/ReportClientCrashes")) {
                    return json(api(path.substring("/umi/api/".length()), session).toJson());
                }
                if (path.equals("/maps/api/geocode/json")) {
                    String[] latLng = session.getParms().get("latlng").split(",");
                    return json(backend.geocode(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])).toString());
                }
                InputStream image = path.startsWith("/images/") ? BackendServer.class.getResourceAsStream(path) : null;
                if (image != null) {
                    return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(path), image);
                }
                File file = new File(uploadDir, path.substring(path.lastIndexOf('/') + 1));
                if (path.startsWith("/files/") && file.isFile()) {
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
            } catch (Exception e) {
                e.printStackTrace();
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
            }
        }

        private Reply api(String name, IHTTPSession session) throws IOException, ResponseException {
            // The app sends UTF-8 without naming a charset; NanoHTTPD would read it as ASCII.
            String type = session.getHeaders().get("content-type");
            if (type != null && !type.contains("charset")) {
                session.getHeaders().put("content-type", type + "; charset=UTF-8");
            }
            Map<String, String> parts = new HashMap<>();
            session.parseBody(parts);
            String text = type != null && type.startsWith("multipart/") ? session.getParms().get("json") : parts.get("postData");
            JsonObject envelope;
            try {
                envelope = JsonParser.parseString(text == null ? "{}" : text).getAsJsonObject();
            } catch (RuntimeException e) {
                return Reply.error(Reply.PARSE_ERROR, "Bad request JSON: " + e.getMessage());
            }
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                envelope.add("Data", new Gson().toJsonTree(session.getParms()));
            }
            Call call = new Call(name, envelope);
            for (Map.Entry<String, String> part : parts.entrySet()) {
                if (!part.getKey().equals("postData")) {
                    // NanoHTTPD numbers the names of the file parts after the first; the part's parameter
                    // keeps the file's own name.
                    String fileName = session.getParms().getOrDefault(part.getKey(), part.getKey());
                    // NanoHTTPD deletes its temporary files after the answer: keep a copy.
                    File kept = new File(uploadDir, uploads.incrementAndGet() + "_" + new File(fileName).getName());
                    Files.copy(new File(part.getValue()).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    call.files.put(fileName, kept);
                }
            }
            try {
                return backend.handle(call);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Reply.error(Reply.GENERAL_ERROR, String.valueOf(e));
            }
        }

        private Response json(String text) {
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", text);
        }
    }
}
