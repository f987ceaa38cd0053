/*
 * Stand-in for the purchase report server (bond.vendor.example/adserver/api/2/inapppurcase) that
 * PurchaseHelper.ReportTask posts each purchase result to. It takes the posted JSON, keeps the
 * last report for a look, and answers whether it was a success; a body that is no JSON object
 * gets 400.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class PurchaseReportServer implements HttpHandler {

    public static final String PATH = "/adserver/api/2/inapppurcase";
    /** The body of the last report taken. */
    public static volatile String lastReport;

    /** Registers the stand-in on the stub server. */
    public static void start() {
        StubServer.handle(PATH, new PurchaseReportServer());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!"POST".equals(exchange.getRequestMethod()) || !body.startsWith("{") || !body.endsWith("}")) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        lastReport = body;
        byte[] answer = ("{\"status\":\"" + (body.contains("\"SUCCESS\"") ? "recorded" : "noted") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
