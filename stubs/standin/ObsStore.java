// Stands in for the app's servers: the Huawei OBS object store (path-style, the requests of an upload and its abort).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code /bkt/<key>}: PUT object; POST ?uploads; PUT ?uploadId=&partNumber=; POST ?uploadId= with the
 * CompleteMultipartUpload XML; DELETE ?uploadId= aborts. Each request needs {@code Authorization: AWS <AK>:<sig>} and
 * {@code x-amz-security-token} of an issued, unexpired Huawei token (the signature is not checked).
 */
final class ObsStore {

    /**
     * Serves the object requests routed under the bucket path and stores finished objects in the
     * server's shared files map. A multipart upload lives in uploads under a random hex id from
     * initiate until complete or abort. Its parts are kept by number, and re-sending a number
     * replaces that part. The request body is always read before authorization is checked, so a
     * refused request is still consumed.
     */
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final Pattern PART_NUMBER = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>");

    /** A multipart upload in progress. */
    private static class Upload {
        final String key;
        final Map<Integer, byte[]> parts = new ConcurrentHashMap<>();

        Upload(String key) {
            this.key = key;
        }
    }

    private final StandInServer server;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    ObsStore(StandInServer server) {
        this.server = server;
    }

    /** {@code key}: the object key, already URL-decoded. */
    void handle(HttpExchange ex, String key) throws IOException {
        ex.getResponseHeaders().set("x-amz-request-id", StandInServer.hex(StandInServer.randomBytes(8)).toUpperCase());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!isAuthorized(ex)) {
            error(ex, 403, "AccessDenied", "Access Denied");
            return;
        }
        Map<String, String> query = StandInServer.parseQuery(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        String uploadId = query.get("uploadId");
        if (method.equals("PUT") && uploadId == null) {
            server.files.put(key, body);
            ex.getResponseHeaders().set("ETag", etag(body));
            StandInServer.send(ex, 200, "application/xml", new byte[0]);
        } else if (method.equals("POST") && query.containsKey("uploads")) {
            String id = StandInServer.hex(StandInServer.randomBytes(16));
            uploads.put(id, new Upload(key));
            sendXml(ex, "<InitiateMultipartUploadResult><Bucket>" + StandInServer.BUCKET + "</Bucket><Key>"
                    + escape(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId != null && (method.equals("PUT") || method.equals("POST") || method.equals("DELETE"))) {
            Upload upload = uploads.get(uploadId);
            if (upload == null || !upload.key.equals(key)) {
                error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
            } else if (method.equals("DELETE")) {
                uploads.remove(uploadId);
                StandInServer.send(ex, 204, "application/xml", new byte[0]);
            } else if (method.equals("PUT")) {
                uploadPart(ex, upload, query.get("partNumber"), body);
            } else {
                complete(ex, uploadId, upload, new String(body, StandardCharsets.UTF_8));
            }
        } else {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private void uploadPart(HttpExchange ex, Upload upload, String partNumber, byte[] body) throws IOException {
        int number;
        try {
            number = Integer.parseInt(partNumber);
        } catch (NumberFormatException e) {
            error(ex, 400, "InvalidArgument", "Part number must be an integer.");
            return;
        }
        upload.parts.put(number, body);
        ex.getResponseHeaders().set("ETag", etag(body));
        StandInServer.send(ex, 200, "application/xml", new byte[0]);
    }

    /** Assembles the listed parts in part-number order. */
    private void complete(HttpExchange ex, String uploadId, Upload upload, String xml) throws IOException {
        // Real OBS checks each listed part's ETag against the stored part. This code ignores ETags
        // and reads only the part numbers, which it sorts, so their order in the XML does not
        // matter.
        TreeSet<Integer> numbers = new TreeSet<>();
        Matcher matcher = PART_NUMBER.matcher(xml);
        while (matcher.find()) {
            numbers.add(Integer.parseInt(matcher.group(1)));
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int number : numbers) {
            byte[] part = upload.parts.get(number);
            if (part == null) {
                error(ex, 400, "InvalidPart", "Part " + number + " was not uploaded.");
                return;
            }
            content.write(part);
        }
        if (numbers.isEmpty()) {
            error(ex, 400, "MalformedXML", "No parts listed.");
            return;
        }
        byte[] file = content.toByteArray();
        server.files.put(upload.key, file);
        uploads.remove(uploadId);
        sendXml(ex, "<CompleteMultipartUploadResult><Location>" + server.getBaseUrl() + "/" + StandInServer.BUCKET
                + "/" + escape(upload.key) + "</Location><Bucket>" + StandInServer.BUCKET + "</Bucket><Key>"
                + escape(upload.key) + "</Key><ETag>" + escape(etag(file)) + "</ETag></CompleteMultipartUploadResult>");
    }

    /** {@code Authorization: AWS <AK>:<sig>} and {@code x-amz-security-token} of an issued, unexpired Huawei token. */
    private boolean isAuthorized(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("AWS ") || authorization.indexOf(':') < 0) {
            return false;
        }
        String ak = authorization.substring(4, authorization.indexOf(':'));
        return server.validHuaweiToken(ak, ex.getRequestHeaders().getFirst("x-amz-security-token")) != null;
    }

    private void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String requestId = ex.getResponseHeaders().getFirst("x-amz-request-id");
        byte[] xml = StandInServer.utf8(XML_HEAD + "<Error><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message><RequestId>" + requestId + "</RequestId></Error>");
        StandInServer.send(ex, status, "application/xml", xml);
    }

    private static void sendXml(HttpExchange ex, String xml) throws IOException {
        StandInServer.send(ex, 200, "application/xml", StandInServer.utf8(XML_HEAD + xml));
    }

    private static String etag(byte[] data) {
        return "\"" + StandInServer.hex(StandInServer.digest("MD5", data)) + "\"";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
