/*
 * Stand-in for a container registry (Docker Registry HTTP API v2, pull only) on 127.0.0.1, for tests;
 * see the class comment.
 */
package com.telralix.stubs.registry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for a container registry (Docker Registry HTTP API v2: {@code /v2/}, manifests and
 * blobs; pull only, plain HTTP, no authentication), serving on 127.0.0.1 the images a test
 * assembles from gzip layer tarballs. Config blobs, manifests and all digests are computed from
 * those files. A TLS handshake is refused with an alert, so that clients fall back to HTTP.
 */
public final class RegistryServer implements AutoCloseable {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String MANIFEST_TYPE = "application/vnd.docker.distribution.manifest.v2+json";

    /** Keyed by the path below /v2/: "repo/manifests/tag", "repo/manifests/sha256:…", "repo/blobs/sha256:…". */
    private final Map<String, byte[]> content = new ConcurrentHashMap<>();
    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public RegistryServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        workers.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** host:port of this registry. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    /**
     * Adds an image under repository:tag. config is the image config without "rootfs", which is
     * added from the layers (gzip tarballs, lowest first). Returns the manifest digest.
     */
    public String push(String repository, String tag, ObjectNode config, Path... layers) throws IOException {
        ObjectNode manifest = MAPPER.createObjectNode().put("schemaVersion", 2).put("mediaType", MANIFEST_TYPE);
        ArrayNode descriptors = MAPPER.createArrayNode();
        ArrayNode diffIds = config.putObject("rootfs").put("type", "layers").putArray("diff_ids");
        for (Path layer : layers) {
            byte[] data = Files.readAllBytes(layer);
            descriptors.add(blob(repository, "application/vnd.docker.image.rootfs.diff.tar.gzip", data));
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                diffIds.add(digest(in.readAllBytes()));
            }
        }
        manifest.set("config", blob(repository, "application/vnd.docker.container.image.v1+json",
                MAPPER.writeValueAsBytes(config)));
        manifest.set("layers", descriptors);
        byte[] bytes = MAPPER.writeValueAsBytes(manifest);
        content.put(repository + "/manifests/" + tag, bytes);
        content.put(repository + "/manifests/" + digest(bytes), bytes);
        return digest(bytes);
    }

    private ObjectNode blob(String repository, String mediaType, byte[] data) {
        content.put(repository + "/blobs/" + digest(data), data);
        return MAPPER.createObjectNode().put("mediaType", mediaType).put("size", data.length).put("digest", digest(data));
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            int first = in.read();
            if (first == 0x16) {
                // A TLS handshake record: read it whole, then answer with a fatal handshake_failure alert
                byte[] header = in.readNBytes(4);
                in.readNBytes(((header[2] & 0xff) << 8) | (header[3] & 0xff));
                out.write(new byte[] {0x15, 3, 3, 0, 2, 2, 40});
                return;
            }
            // Only the method and target of the request line are used and headers are ignored.
            // Unlike the registry API, which picks the manifest type from the Accept header, this
            // stub always serves a manifest as MANIFEST_TYPE. Any method other than HEAD,
            // including the POST and PUT of a push, is answered as a GET.
            String[] request = ((char) first + readLine(in)).split(" ");
            while (!readLine(in).isEmpty()) {
                // headers are not needed
            }
            String path = URI.create(request[1]).getPath();
            path = path.startsWith("/v2/") ? path.substring("/v2/".length()) : "-";
            // Only paths stored by push resolve here. Paths the registry API does serve, such as
            // repo/tags/list or _catalog, get a 404 in this stub instead of a tag or repository
            // list.
            byte[] body = path.isEmpty() ? "{}".getBytes(StandardCharsets.UTF_8) : content.get(path);
            String head = "HTTP/1.1 200 OK\r\nDocker-Content-Digest: " + (body == null ? "" : digest(body))
                    + "\r\nContent-Type: " + (path.isEmpty() ? "application/json"
                    : path.contains("/manifests/") ? MANIFEST_TYPE : "application/octet-stream");
            if (body == null) {
                String code = path.contains("/manifests/") ? "MANIFEST_UNKNOWN" : "BLOB_UNKNOWN";
                body = MAPPER.writeValueAsBytes(Map.of("errors", new Object[] {Map.of("code", code, "message", path)}));
                head = "HTTP/1.1 404 Not Found\r\nContent-Type: application/json";
            }
            out.write((head + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (!"HEAD".equals(request[0])) {
                out.write(body);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static String digest(byte[] data) {
        try {
            return "sha256:" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
        workers.shutdownNow();
    }
}
