package org.dratevel.ksbmobilebank.mbs.transport;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.GsonUtils;
import org.dratevel.mbs.api.exception.MobileBankError;
import org.dratevel.mbs.api.exception.MobileBankException;
import org.dratevel.mbs.api.request.PropertyOrder;

/**
 * Calls the bank server: each operation is a POST of the request as JSON to
 * &lt;server_url&gt;/&lt;method&gt;. HTTP 200 carries the result; any other status carries a
 * MobileBankError. Holds no state per call, so one instance serves all threads.
 */
public class MobileBankTransport {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson = GsonUtils.createSimpleGson();

    /**
     * The result parsed as type, or null for an empty body.
     */
    public <T> T execute(String method, Object request, Type type) throws MobileBankException {
        String body = new String(getBinaryData(method, request), UTF8);
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException e) {
            throw new MobileBankException(e);
        }
    }

    /**
     * The raw bytes of the result, e.g. an image.
     */
    public byte[] getBinaryData(String method, Object request) throws MobileBankException {
        try {
            return post(method, request);
        } catch (IOException | JsonParseException e) {
            throw new MobileBankException(e);
        }
    }

    private byte[] post(String method, Object request) throws IOException, MobileBankException {
        URL url = new URL(App.getInstance().getString(R.string.server_url) + "/" + method);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            if (request != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(toJson(request).getBytes(UTF8));
                } finally {
                    out.close();
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MobileBankError error = gson.fromJson(new String(read(connection.getErrorStream()), UTF8),
                        MobileBankError.class);
                throw new MobileBankException(error);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The properties named in the request's @PropertyOrder come first, in that order (names with
     * no field are skipped), then the other fields in declaration order.
     */
    private String toJson(Object request) {
        JsonObject fields = gson.toJsonTree(request).getAsJsonObject();
        PropertyOrder order = request.getClass().getAnnotation(PropertyOrder.class);
        if (order == null) {
            return gson.toJson(fields);
        }
        JsonObject json = new JsonObject();
        for (String name : order.value()) {
            if (fields.has(name)) {
                json.add(name, fields.remove(name));
            }
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            json.add(field.getKey(), field.getValue());
        }
        return gson.toJson(json);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
