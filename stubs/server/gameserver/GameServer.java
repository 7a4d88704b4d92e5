/*
 * Stand-in for the game's server, which cannot be had: a small HTTP server on 127.0.0.1 with a
 * free port that answers the paths the app calls. Its users (with their favourites) and decks
 * (with their words) are the data files in stubs/server/data; posted push tokens are kept in
 * memory. Started by the tests and by the README's start command.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

  private final HttpServer http;
  private final JSONArray users;
  private final JSONArray decks;
  private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

  public GameServer() throws IOException, JSONException {
    users = new JSONObject(read("users.json")).getJSONArray("users");
    decks = new JSONObject(read("decks.json")).getJSONArray("decks");
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/api/", this::handle);
    http.start();
  }

  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  /** The push token last posted for this mail, or null. */
  public String token(String mail) {
    return tokens.get(mail);
  }

  private static String read(String name) throws IOException {
    return new String(Files.readAllBytes(Paths.get("stubs", "server", "data", name)), StandardCharsets.UTF_8);
  }

  private void handle(HttpExchange exchange) throws IOException {
    JSONObject answer;
    try {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
    } catch (JSONException | NumberFormatException e) {
      answer = null;
    }
    byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
    OutputStream os = exchange.getResponseBody();
    os.write(out);
    os.close();
  }

  /** The answer to a request, or null for an unknown path or a missing user or deck. */
  private JSONObject answer(String method, String path, String body) throws JSONException {
    String[] part = path.split("/"); // "", "api", ...
    if (method.equals("POST") && path.equals("/api/user/checklogin")) {
      JSONObject login = new JSONObject(body);
      JSONObject user = find(users, "mail", login.getString("mail"));
      if (user == null || !user.getString("pass").equals(login.getString("pass"))) {
        return new JSONObject().put("result", false);
      }
      return new JSONObject().put("result", true).put("id", user.get("id"))
          .put("displayname", user.get("displayname")).put("registerdate", user.get("registerdate"));
    }
    if (method.equals("POST") && path.equals("/api/gcmtoken")) {
      JSONObject token = new JSONObject(body);
      tokens.put(token.getString("user"), token.getString("token"));
      return new JSONObject().put("result", true);
    }
    if (!method.equals("GET")) {
      return null;
    }
    if (path.equals("/api/decks")) {
      JSONArray list = new JSONArray();
      for (int i = 0; i < decks.length(); i++) {
        JSONObject info = new JSONObject(decks.getJSONObject(i).toString());
        info.remove("words");
        info.put("size", decks.getJSONObject(i).getJSONArray("words").length());
        list.put(new JSONObject().put("deck", info));
      }
      return new JSONObject().put("decks", list);
    }
    if (part.length == 4 && part[2].equals("deck")) {
      JSONObject deck = find(decks, "id", part[3]);
      if (deck == null) {
        return null;
      }
      JSONArray list = new JSONArray();
      JSONArray words = deck.getJSONArray("words");
      for (int i = 0; i < words.length(); i++) {
        JSONArray entry = words.getJSONArray(i);
        JSONObject word = new JSONObject().put("id", deck.getInt("id") * 1000 + i + 1).put("word", entry.getString(0));
        for (int f = 1; f < entry.length(); f++) {
          word.put("forbidden" + (f - 1), entry.getString(f));
        }
        list.put(new JSONObject().put("word", word));
      }
      return new JSONObject().put("words", list);
    }
    if (part.length == 5 && part[2].equals("user") && part[4].equals("favorites")) {
      JSONObject user = find(users, "id", part[3]);
      if (user == null) {
        return null;
      }
      JSONArray list = new JSONArray();
      JSONArray favorites = user.getJSONArray("favorites");
      for (int i = 0; i < favorites.length(); i++) {
        list.put(new JSONObject().put("deck", new JSONObject().put("id", favorites.getInt(i))));
      }
      return new JSONObject().put("decks", list);
    }
    return null;
  }

  private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
    for (int i = 0; i < list.length(); i++) {
      if (list.getJSONObject(i).get(key).toString().equals(value)) {
        return list.getJSONObject(i);
      }
    }
    return null;
  }
}
