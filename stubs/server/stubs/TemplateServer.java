/*
 * Stand-in for the template server (cdn.example/3DCamera). It serves the template feed that
 * TemplateLoader.fetchTemplates reads (stubs/templates/feed.json), the files under stubs/templates
 * (thumbnails) at /3DCamera/templates/..., and each template's zip, <name>.zip, packed on request
 * from the folder stubs/templates/<name> under one top folder <name>/. Anything else gets 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Requests to both registered paths arrive here: the feed path is matched exactly, and a file that
 * exists under the requested name is served as it is before any zip is packed. Each zip is built
 * in memory anew on every request.
 */
public final class TemplateServer implements HttpHandler {

    public static final String FEED_PATH = "/3DCamera/3d_camera_templates3.json";
    public static final String FILES_PATH = "/3DCamera/templates/";
    private static final File ROOT = new File("stubs/templates");

    /** Registers the stand-in on the stub server. */
    public static void start() {
        TemplateServer server = new TemplateServer();
        StubServer.handle(FEED_PATH, server);
        StubServer.handle(FILES_PATH, server);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals(FEED_PATH)) {
            body = Files.readAllBytes(new File(ROOT, "feed.json").toPath());
        } else if (path.startsWith(FILES_PATH) && !path.contains("..")) {
            File file = new File(ROOT, path.substring(FILES_PATH.length()));
            File folder = new File(ROOT, file.getName().replaceFirst("\\.zip$", ""));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
                body = zip(folder);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : folder.listFiles()) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        return bytes.toByteArray();
    }
}
