/*
 * Stand-in for the first-time-user server (api.example/adserver/api/2/firsttimeuser) that gives
 * the app its user tier and country. It computes both from the query the app sends: the country
 * from the device language, the tier from that country (tier1 for the countries listed below,
 * tier2 elsewhere). A query without a language gets 400.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TierServer implements HttpHandler {

    public static final String PATH = "/adserver/api/2/firsttimeuser";
    private static final List<String> TIER1 = Arrays.asList("US", "GB", "DE", "FR", "JP", "KR", "IT", "ES", "NL", "SE");
    private static final Map<String, String> COUNTRY_OF_LANGUAGE = new HashMap<>();

    static {
        String[] pairs = {"en", "US", "de", "DE", "fr", "FR", "ja", "JP", "ko", "KR", "it", "IT", "es", "ES",
                "nl", "NL", "sv", "SE", "pt", "BR", "hi", "IN", "zh", "CN", "ru", "RU", "id", "ID", "tr", "TR"};
        for (int i = 0; i < pairs.length; i += 2) {
            COUNTRY_OF_LANGUAGE.put(pairs[i], pairs[i + 1]);
        }
    }

    /** Registers the stand-in on the stub server. */
    public static void start() {
        StubServer.handle(PATH, new TierServer());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String language = query.get("language");
        if (language == null || language.isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String country = COUNTRY_OF_LANGUAGE.getOrDefault(language.toLowerCase(), language.toUpperCase());
        String tier = TIER1.contains(country) ? "tier1" : "tier2";
        byte[] body = ("{\"tier\":\"" + tier + "\",\"country\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
