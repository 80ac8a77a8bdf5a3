// Stand-in for the TikTok no-watermark download API server (not reachable here): serves a local media folder on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on a free loopback port and serves a folder of media: {@code <videoId>.mp4}, optionally
 * {@code <videoId>.jpg} (cover), {@code <videoId>.txt} (title, first line) and {@code <author>.jpg}
 * (avatar). {@code GET /?url=<link>&hd=<0|1>} answers the API's JSON for a video the folder has, and
 * JSON without {@code data} otherwise; {@code GET /media/<file>} streams a file of the folder, or 404.
 */
public class DownloadApiServer {
    private static final Pattern VIDEO_ID = Pattern.compile("/video/(\\d+)");
    private static final Pattern AUTHOR = Pattern.compile("/@([^/?#]+)");

    private final File folder;
    private final HttpServer server;

    public DownloadApiServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/media/", this::media);
        server.createContext("/", this::api);
        server.start();
    }

    /** The address to give the app as its download API. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String link = "";
        boolean hd = false;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (pair.startsWith("url=")) link = value;
            if (pair.startsWith("hd=")) hd = value.equals("1");
        }
        Matcher idMatcher = VIDEO_ID.matcher(link);
        String videoId = idMatcher.find() ? idMatcher.group(1) : link.matches("\\d{18,20}") ? link : null;
        Matcher authorMatcher = AUTHOR.matcher(link);
        String author = authorMatcher.find() ? authorMatcher.group(1) : "unknown";
        JSONObject answer = new JSONObject();
        try {
            if (videoId != null && new File(folder, videoId + ".mp4").isFile()) {
                File titleFile = new File(folder, videoId + ".txt");
                String title = titleFile.isFile() ? Files.readAllLines(titleFile.toPath()).stream().findFirst().orElse("") : "";
                String media = getUrl() + "media/";
                answer.put("code", 0).put("msg", "success").put("data", new JSONObject()
                        .put("id", videoId)
                        .put("title", title)
                        .put(hd ? "hdplay" : "play", media + videoId + ".mp4")
                        .put("cover", media + videoId + ".jpg")
                        .put("origin_cover", media + videoId + ".jpg")
                        .put("author", new JSONObject()
                                .put("id", author)
                                .put("unique_id", author)
                                .put("nickname", author)
                                .put("avatar", media + author + ".jpg")));
            } else {
                answer.put("code", -1).put("msg", "Url parsing is failed! Please check url.");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = new File(folder, name);
        if (name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
