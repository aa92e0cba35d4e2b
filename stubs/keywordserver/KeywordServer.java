package keywordserver;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

import org.json.*;

/** Stand-in for the keyword server on 127.0.0.1: a token for the password, the list for the token. */
public class KeywordServer implements HttpHandler {
    private final HttpServer mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final String mPassword;
    private final String[] mKeywords;
    private volatile String mToken;

    public KeywordServer(String password, String... keywords) throws IOException {
        mPassword = password;
        mKeywords = keywords;
        mServer.createContext("/", this);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), answer = "{\"message\":\"Unauthorized\"}";
        int code = 200;
        if (path.endsWith("/authorize") && new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")
                .next().contains("\"password\":" + JSONObject.quote(mPassword))) {
            mToken = UUID.randomUUID().toString();
            answer = "{\"token\":\"" + mToken + "\"}";
        } else if (path.endsWith("/keywords")
                && ("Bearer " + mToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer = "{\"keywords\":" + new JSONArray(Arrays.asList(mKeywords)) + "}";
        } else {
            code = 401;
        }
        exchange.sendResponseHeaders(code, 0);
        exchange.getResponseBody().write(answer.getBytes("UTF-8"));
        exchange.close();
    }
}
