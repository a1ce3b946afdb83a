// Part of the stand-in for the shop server: one request as its handlers see it.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final String method;
    public final String path;
    /** the body as sent (form text, or JSON for the JSON posts) */
    public final String body;
    /** query string and form body parameters; a form value wins over a query value */
    public final Map<String, String> params = new LinkedHashMap<>();

    Req(String method, String path, String rawQuery, String contentType, String body) {
        this.method = method;
        this.path = path;
        this.body = body;
        parse(rawQuery);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(body);
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** the parameter's value, or "" when it was not sent */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }
}
