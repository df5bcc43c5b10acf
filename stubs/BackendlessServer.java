/*
 * Stand-in for the Backendless cloud, which can't be had here; not the real service. It keeps
 * tables in memory for any app id and key: REST reads and row posts under /data/, the SDK's AMF
 * save on /binary (read and answered with the SDK jar's own weborb classes) and files from a folder
 * under /files/. Start: java -cp <classes> stubs.BackendlessServer <port> <filesDir> (README).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.MessageDataReader;
import weborb.types.IAdaptingType;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;
import weborb.v3types.ReqMessage;

public class BackendlessServer {

    final Map<String, JSONArray> tables = new HashMap<>();
    final File files;
    final HttpServer server;

    public BackendlessServer(int port, File files) throws IOException {
        this.files = files;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new BackendlessServer(Integer.parseInt(args[0]), new File(args[1]));
    }

    public void stop() {
        server.stop(0);
    }

    /** Rows of a table in insertion order, with only the comma-separated props when given. */
    public synchronized JSONArray rows(String table, String props) throws JSONException {
        JSONArray all = tables.computeIfAbsent(table, t -> new JSONArray());
        if (props == null) {
            return all;
        }
        JSONArray picked = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = new JSONObject();
            for (String prop : props.split(",")) {
                row.putOpt(prop, all.getJSONObject(i).opt(prop));
            }
            picked.put(row);
        }
        return picked;
    }

    /** Stores the row under a new objectId and returns it. */
    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        // Adds only objectId. Rows from Backendless also carry fields such as created, updated,
        // ownerId and ___class, which these rows lack.
        row.put("objectId", UUID.randomUUID().toString());
        rows(table, null).put(row);
        return row;
    }

    void handle(HttpExchange exchange) throws IOException {
        // "", app id, key, service, rest of the path
        String[] path = exchange.getRequestURI().getPath().split("/", 5);
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            if (path[3].equals("binary")) {
                reply = save(in);
            } else if (path[3].equals("files")) {
                File file = new File(files, path[4]);
                status = file.isFile() ? 200 : 404;
                reply = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            } else if (exchange.getRequestMethod().equals("POST")) {
                JSONObject row = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                reply = insert(path[4], row).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                // Only props is read, and no page limit is applied, so every row comes back. The
                // Backendless REST API returns one page, 10 rows by default, and honours where,
                // sortBy and paging parameters.
                String props = query == null ? null : query.replaceFirst("^props=", "");
                reply = rows(path[4], props).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** The SDK's Data.of(table).save(map): stores the map as a row and acknowledges it. */
    byte[] save(InputStream in) throws Exception {
        Message request = new MessageDataReader().readMessage(in);
        ReqMessage req = (ReqMessage) ((IAdaptingType) ((Object[]) request.getRequestBodyData())[0]).defaultAdapt();
        if (!"save".equals(req.operation)) {
            throw new IOException("unknown operation " + req.operation);
        }
        Object[] args = (Object[]) ((Object[]) req.body.body)[0];
        String table = (String) ((IAdaptingType) args[0]).defaultAdapt();
        Map<?, ?> map = (Map<?, ?>) ((IAdaptingType) args[1]).defaultAdapt();
        Map<Object, Object> saved = new HashMap<>(map);
        saved.put("objectId", insert(table, new JSONObject(map)).getString("objectId"));
        Message reply = new Message(3f, new Header[0], new Body[]{new Body("null", "null", -1, null)});
        reply.setRequestBodyData(new Object[]{new AckMessage(req.messageId, req.clientId, saved, new Hashtable<>())});
        return Serializer.toBytes(reply, 1);
    }
}
