// Part of the stand-in for the shop server: what a handler answers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    // No HTML escaping: some screens strip every "\" from the reply text before parsing it.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int code;
    public final String contentType;
    public final byte[] body;

    public Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** a reply object with the fields every bean has; handlers add the rest */
    public static Map<String, Object> bean(int status, String promptInfor) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("promptInfor", promptInfor);
        return m;
    }

    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply png(byte[] bytes) {
        return new Reply(200, "image/png", bytes);
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
