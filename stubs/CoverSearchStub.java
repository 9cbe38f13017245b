/*
 * CoverSearchStub: a stand-in for the image-search service that GoogleCoverDownloader calls
 * (ajax.googleapis.com, retired and unreachable here). It is not part of the app.
 *
 *     java stubs/CoverSearchStub.java PORT DIR
 *
 * listens on 127.0.0.1:PORT (0 picks a free port) and answers
 *   GET /search?q=WORDS  with {"responseStatus":200,"responseData":{"results":[{"unescapedUrl":
 *                        "http://127.0.0.1:PORT/<file>","width":W,"height":H}, ...]}}, one result
 *                        for each PNG or JPEG file in DIR whose name contains every word of the
 *                        query (case-insensitive), W and H read from the file's header;
 *   GET /<file>          with that file of DIR.
 * The app is pointed at it with -Dcover.search.url=http://127.0.0.1:PORT/search?q=
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class CoverSearchStub {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Cover search at http://127.0.0.1:" + server.getAddress().getPort() + "/search?q=");
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String name = exchange.getRequestURI().getPath().substring(1);
                if (name.equals("search")) {
                    reply(exchange, 200, "application/json", search(dir, query(exchange), server).getBytes(StandardCharsets.UTF_8));
                } else if (!name.contains("/") && new File(dir, name).isFile()) {
                    reply(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(dir, name).toPath()));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("q=")) {
                return URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String search(File dir, String query, HttpServer server) throws IOException {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        String[] names = dir.list();
        Arrays.sort(names);
        StringBuilder results = new StringBuilder();
        for (String name : names) {
            String lower = name.toLowerCase(Locale.ROOT);
            int[] size = new File(dir, name).isFile() ? imageSize(new File(dir, name)) : null;
            if (size == null || !Arrays.stream(words).allMatch(lower::contains)) {
                continue;
            }
            results.append(results.length() == 0 ? "" : ",")
                    .append("{\"unescapedUrl\":\"").append(json("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name))
                    .append("\",\"width\":").append(size[0]).append(",\"height\":").append(size[1]).append('}');
        }
        return "{\"responseStatus\":200,\"responseData\":{\"results\":[" + results + "]}}";
    }

    /** Width and height from a PNG's IHDR or a JPEG's SOF segment; null for anything else. */
    static int[] imageSize(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] head = new byte[24];
            if (in.read(head) < 24) {
                return null;
            }
            if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                return new int[] {int32(head, 16), int32(head, 20)};
            }
            if ((head[0] & 0xff) != 0xFF || (head[1] & 0xff) != 0xD8) {
                return null;
            }
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.skipBytes(2);
            while (true) {
                int marker = in.readUnsignedShort();
                int length = in.readUnsignedShort();
                if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC) {
                    in.readUnsignedByte();
                    int height = in.readUnsignedShort();
                    return new int[] {in.readUnsignedShort(), height};
                }
                if ((marker & 0xFF00) != 0xFF00 || in.skipBytes(length - 2) < length - 2) {
                    return null;
                }
            }
        } catch (java.io.EOFException e) {
            return null;
        }
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
