/*
 * Stand-in for the app's web service (the server behind WebUrlAndId.getBaseWebServiceURL()): a small
 * working replacement written from this app's DAO calls, because the real service is not served here.
 * It answers the paths that ConteudoDAO, FuncoesDAO, LoginDAO and YoutubeDAO request, from the data
 * in stubs/backend/seed.json, reloaded on every start() and kept in memory.
 *
 * It speaks plain HTTP/1.1 over a ServerSocket (one request per connection) instead of using
 * com.sun.net.httpserver, because that server rejects the request target "//videos" that YoutubeDAO
 * produces.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.imageio.ImageIO;

public class FlapBackend {

    /** The value the app must send in the Authorization header (the app's R.string.auth). */
    public static final String APP_KEY = "flap-app-key";

    private static final String SEED = "stubs/backend/seed.json";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerSocket serverSocket;
    private Thread acceptThread;
    private ProxySelector proxyAnterior;
    private final JsonObject seed;
    private int nextCurtidaId;
    private int nextUsuarioId;

    private FlapBackend(int port) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(SEED)), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        nextCurtidaId = maxId(seed.getAsJsonArray("CURTIDA")) + 1;
        nextUsuarioId = maxId(seed.getAsJsonArray("USUARIO")) + 1;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static FlapBackend start(int port) {
        try {
            final FlapBackend backend = new FlapBackend(port);
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    backend.acceptLoop();
                }
            }, "FlapBackend");
            accept.setDaemon(true);
            accept.start();
            backend.acceptThread = accept;
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    /**
     * Routes YouTube's oEmbed (www.youtube.com), which video items ask for, to this server as an HTTP
     * proxy and every other request direct, so that no request of the app leaves this machine;
     * stop() puts the previous routing back.
     */
    public void routeYoutubeHere() {
        proxyAnterior = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("www.youtube.com".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", getPort())) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    public void stop() {
        if (proxyAnterior != null) {
            ProxySelector.setDefault(proxyAnterior);
        }
        try {
            serverSocket.close();
            // A thread blocked in accept() keeps the port taking connections until it returns
            acceptThread.join();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FlapBackend backend = start(port);
        System.out.println(backend.getBaseUrl());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "FlapBackend-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                int i = line.indexOf(':');
                headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            new DataInputStream(in).readFully(body);

            String path = requestLine[1];
            String query = path.indexOf('?') >= 0 ? path.substring(path.indexOf('?') + 1) : "";
            if (path.indexOf('?') >= 0) {
                path = path.substring(0, path.indexOf('?'));
            }
            // "/conteudo", "//videos" and "/email/" become "conteudo", "videos" and "email"
            path = path.replaceAll("^/+", "").replaceAll("/+$", "");

            // YouTube's oEmbed, asked through this server as an HTTP proxy (see routeYoutubeHere)
            Response response = path.endsWith("www.youtube.com/oembed") ? oembed(parseForm(query))
                    : handle(requestLine[0], path, headers.get("authorization"),
                    new String(body, StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String head = "HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                    + "Content-Type: " + response.contentType + "\r\n"
                    + "Content-Length: " + response.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized Response handle(String method, String path, String auth, String body) throws IOException {
        if (method.equals("GET") && path.equals("videos")) {
            return json(200, wrap("videos", seed.getAsJsonArray("VIDEOS")));
        }
        // Images are fetched by the image loader, which sends no Authorization header.
        if (method.equals("GET") && path.startsWith("img/") && path.endsWith(".png")) {
            return png(path.substring(4));
        }
        if (!APP_KEY.equals(auth)) {
            return json(401, error("unauthorized"));
        }
        if (method.equals("GET")) {
            if (path.equals("conteudo")) {
                return json(200, conteudo());
            } else if (path.equals("bonus")) {
                return json(200, bonus(false));
            } else if (path.equals("bonusprincipal")) {
                return json(200, bonus(true));
            } else if (path.equals("mensagem")) {
                return json(200, wrap("MENSAGEM", seed.getAsJsonArray("MENSAGEM")));
            } else if (path.equals("compra")) {
                return json(200, wrap("COMPRA", seed.getAsJsonArray("COMPRA")));
            } else if (path.equals("usuario")) {
                // ID_OBJECT is the newest user: this stand-in serves one device
                JsonArray usuarios = seed.getAsJsonArray("USUARIO");
                JsonObject resposta = wrap("USUARIO", usuarios);
                resposta.add("ID_OBJECT", usuarios.get(usuarios.size() - 1).getAsJsonObject().get("ID"));
                return json(200, resposta);
            } else if (path.equals("appfuncoes")) {
                return json(200, wrap("FUNCOES", seed.getAsJsonArray("APPFUNCOES")));
            }
        } else if (method.equals("POST")) {
            Map<String, String> form = parseForm(body);
            if (path.equals("email")) {
                return json(200, salvarUsuario(form, true));
            } else if (path.equals("usuario")) {
                return json(200, salvarUsuario(form, false));
            } else if (path.equals("curtida")) {
                return json(200, curtida(form));
            } else if (path.equals("applogin")) {
                return json(200, login(form));
            }
        }
        return json(404, error("not found"));
    }

    private Response oembed(Map<String, String> query) {
        String url = query.get("url");
        String id = url.substring(url.indexOf("v=") + 2);
        JsonObject dados = new JsonObject();
        dados.addProperty("title", "Vídeo " + id);
        dados.addProperty("thumbnail_url", getBaseUrl() + "img/" + id + "_hqdefault.png");
        System.out.println("oEmbed " + url + " -> " + dados.get("thumbnail_url").getAsString());
        return json(200, dados);
    }

    private JsonObject conteudo() {
        JsonArray lista = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("CONTEUDO")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonArray curtidas = new JsonArray();
            for (JsonElement c : seed.getAsJsonArray("CURTIDA")) {
                JsonObject curtida = c.getAsJsonObject();
                if (curtida.get("ID_CONTEUDO").getAsInt() == item.get("ID").getAsInt()) {
                    JsonObject o = new JsonObject();
                    o.add("ID", curtida.get("ID"));
                    o.add("ID_USUARIO", curtida.get("ID_USUARIO"));
                    curtidas.add(o);
                }
            }
            JsonObject capsula = new JsonObject();
            capsula.add("CURTIDA", curtidas);
            JsonArray recordItem = new JsonArray();
            recordItem.add(capsula);
            item.add("RECORD_ITEM", recordItem);
            lista.add(item);
        }
        JsonObject resposta = wrap("CONTEUDO", lista);
        resposta.add("CATEGORIA", seed.get("CATEGORIA"));
        resposta.add("RECURSO", seed.get("RECURSO"));
        resposta.add("FUNCOES", seed.get("FUNCOES"));
        return resposta;
    }

    /** The coupon fields stay out of the lists; "bonusprincipal" sends PRINCIPAL as "S"/"N". */
    private JsonObject bonus(boolean principalComoTexto) {
        JsonArray lista = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("BONUS")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            Iterator<Entry<String, JsonElement>> it = item.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getKey().startsWith("CUPOM_")) {
                    it.remove();
                }
            }
            if (principalComoTexto) {
                item.addProperty("PRINCIPAL", item.get("PRINCIPAL").getAsBoolean() ? "S" : "N");
            }
            lista.add(item);
        }
        return wrap("BONUS", lista);
    }

    /** One user per e-mail: a second sign-up with the same e-mail updates that user. */
    private JsonObject salvarUsuario(Map<String, String> form, boolean comCupom) {
        JsonObject record = JsonParser.parseString(form.get("OBJECT")).getAsJsonObject().getAsJsonObject("RECORD");
        String email = record.get("EMAIL").getAsString();
        JsonObject usuario = null;
        for (JsonElement e : seed.getAsJsonArray("USUARIO")) {
            if (e.getAsJsonObject().get("EMAIL").getAsString().equalsIgnoreCase(email)) {
                usuario = e.getAsJsonObject();
            }
        }
        if (usuario == null) {
            usuario = new JsonObject();
            usuario.addProperty("ID", nextUsuarioId++);
            seed.getAsJsonArray("USUARIO").add(usuario);
        }
        for (Entry<String, JsonElement> campo : record.entrySet()) {
            if (!campo.getKey().equals("ID")) {
                usuario.add(campo.getKey(), campo.getValue());
            }
        }

        JsonObject resposta = new JsonObject();
        resposta.add("ID_OBJECT", usuario.get("ID"));
        if (comCupom) {
            resposta.addProperty("CUPOM_DESCONTO", false);
            int idBonus = record.has("ID_BONUS") ? record.get("ID_BONUS").getAsInt() : 0;
            for (JsonElement e : seed.getAsJsonArray("BONUS")) {
                JsonObject bonus = e.getAsJsonObject();
                if (bonus.get("ID").getAsInt() == idBonus && bonus.has("CUPOM_DESCONTO")
                        && bonus.get("CUPOM_DESCONTO").getAsBoolean()) {
                    for (Entry<String, JsonElement> campo : bonus.entrySet()) {
                        if (campo.getKey().startsWith("CUPOM_")) {
                            resposta.add(campo.getKey(), campo.getValue());
                        }
                    }
                }
            }
        }
        return resposta;
    }

    /** ATIVO "S" adds a like with a new id; ATIVO "N" removes the like whose ID is sent. */
    private JsonObject curtida(Map<String, String> form) {
        JsonObject record = JsonParser.parseString(form.get("OBJECT")).getAsJsonObject().getAsJsonObject("RECORD");
        JsonArray curtidas = seed.getAsJsonArray("CURTIDA");
        int id;
        if (record.get("ATIVO").getAsString().equals("S")) {
            id = nextCurtidaId++;
            JsonObject curtida = new JsonObject();
            curtida.addProperty("ID", id);
            curtida.addProperty("ID_CONTEUDO", record.get("ID_CONTEUDO").getAsInt());
            curtida.addProperty("ID_USUARIO", record.get("ID_USUARIO").getAsInt());
            curtidas.add(curtida);
        } else {
            id = record.get("ID").getAsInt();
            for (int i = curtidas.size() - 1; i >= 0; i--) {
                if (curtidas.get(i).getAsJsonObject().get("ID").getAsInt() == id) {
                    curtidas.remove(i);
                }
            }
        }
        JsonObject resposta = new JsonObject();
        resposta.addProperty("ID_OBJECT", id);
        return resposta;
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonElement e : seed.getAsJsonArray("LOGIN")) {
            JsonObject usuario = e.getAsJsonObject();
            if (usuario.get("email").getAsString().equalsIgnoreCase(String.valueOf(form.get("email")).trim())
                    && usuario.get("senha").getAsString().equals(form.get("senha"))) {
                JsonObject resposta = new JsonObject();
                resposta.addProperty("error", false);
                resposta.add("id", usuario.get("id"));
                resposta.add("nome", usuario.get("nome"));
                resposta.add("email", usuario.get("email"));
                resposta.add("situacao", usuario.get("situacao"));
                return resposta;
            }
        }
        return error("E-mail ou senha inválidos.");
    }

    private Response json(int status, JsonObject object) {
        String texto = gson.toJson(object).replace("{BASE}", getBaseUrl());
        return new Response(status, "application/json; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid-colour PNG, the colour taken from the name's hash. */
    private Response png(String nome) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int cor = nome.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, cor);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new Response(200, "image/png", bytes.toByteArray());
    }

    private static JsonObject wrap(String nome, JsonArray lista) {
        JsonObject o = new JsonObject();
        o.add(nome, lista);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        return o;
    }

    private static int maxId(JsonArray lista) {
        int max = 0;
        for (JsonElement e : lista) {
            max = Math.max(max, e.getAsJsonObject().get("ID").getAsInt());
        }
        return max;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String par : body.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 401:
                return "Unauthorized";
            default:
                return "Not Found";
        }
    }

    private static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
