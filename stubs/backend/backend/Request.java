/* Part of the backend replacement (stand-in for the ClubSIM backend): one request's parameters, from its query and form body. */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The backend's own address, e.g. http://localhost:8765, for links it hands out. */
    public final String base;

    Request(String base, String query, String form) {
        this.base = base;
        parse(query);
        parse(form);
    }

    private void parse(String text) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public String get(String name) {
        return params.getOrDefault(name, "");
    }

    /** The app sends lang=chi for Chinese and eng otherwise. */
    public boolean chinese() {
        return get("lang").equals("chi");
    }

    public String text(String english, String chinese) {
        return chinese() ? chinese : english;
    }
}
