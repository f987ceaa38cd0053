/*
 * Stand-in for the AI cut's segmentation server (api.example/aicut/cut), which no package here
 * provides. It takes the posted image and answers a PNG mask of the same size, computed from it:
 * the pixels whose colour differs from the image's border colour (the most common colour on its
 * edges) are opaque white, the rest transparent. A body that is no image gets 400.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class CutServer implements HttpHandler {

    public static final String PATH = "/aicut/cut";
    private static final int TOLERANCE = 40;

    /** Registers the stand-in on the stub server. */
    public static void start() {
        StubServer.handle(PATH, new CutServer());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        BufferedImage image = ImageIO.read(exchange.getRequestBody());
        if (image == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = mask(image);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] mask(BufferedImage image) throws IOException {
        int w = image.getWidth(), h = image.getHeight();
        int border = borderColour(image);
        BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (distance(image.getRGB(x, y), border) > TOLERANCE) mask.setRGB(x, y, 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(mask, "png", out);
        return out.toByteArray();
    }

    private static int borderColour(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < w; x++) {
            counts.merge(image.getRGB(x, 0), 1, Integer::sum);
            counts.merge(image.getRGB(x, h - 1), 1, Integer::sum);
        }
        for (int y = 0; y < h; y++) {
            counts.merge(image.getRGB(0, y), 1, Integer::sum);
            counts.merge(image.getRGB(w - 1, y), 1, Integer::sum);
        }
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
    }

    /** The largest difference of the alpha, red, green and blue channels. */
    private static int distance(int a, int b) {
        int max = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            max = Math.max(max, Math.abs(((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF)));
        }
        return max;
    }
}
