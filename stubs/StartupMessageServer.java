// Stand-in for the product web site's startup-message page (this machine has no network). A small
// HTTP server on a loopback port: StartupMessage.php answers with a page built from the request's
// own query, anything else with 404. The program reaches it through the JVM's proxy settings:
//   java stubs/StartupMessageServer.java PORT
//   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar target/equator-2.0.0.jar
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StartupMessageServer
{
    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StartupMessageServer::handle);
        server.start();
        System.out.println("StartupMessageServer on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws java.io.IOException
    {
        // Through a proxy the request names the whole URL; only its path and query count here.
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith("/StartupMessage.php"))
        {
            send(exchange, 404, "Not found");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String page = "<html><body>\n"
            + "<QMSG>Equator " + query.getOrDefault("version", "?") + " - " + query.getOrDefault("state", "?")
            + ", day " + query.getOrDefault("age", "?")
            + (query.containsKey("license") ? ", licence " + query.get("license") : "") + "</QMSG>\n"
            + "<QCLICK>news.html?state=" + query.getOrDefault("state", "") + "</QCLICK>\n"
            + "</body></html>\n";
        send(exchange, 200, page);
    }

    static void send(HttpExchange exchange, int status, String body) throws java.io.IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
