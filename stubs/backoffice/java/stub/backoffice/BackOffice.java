/*
 * Stand-in for the CGI Finance / TariPro back office, for development and tests only.
 *
 * It serves the contract the Android app implies (distant/CgiFinanceApi.java and the parsers in
 * distant/ and model/; summary in /work/shared/docs/server-contract.md) from data.json beside this
 * class (class-path resource /stub/backoffice/data.json) and from what the app sends: logins and
 * tokens, simulations, clients, chat messages, documents, and an outbox of the e-mails it would send
 * (GET /outbox). Everything lives in memory while it runs. Same contract under /test/... for the
 * "Mode Test Barème" (BO_MARKETING) side, with its own barèmes, messages and stored simulations.
 *
 * Start: BackOffice.start(8089) from a test, or `java stub.backoffice.BackOffice [port]`.
 */
package stub.backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackOffice {
    static final Charset UTF8 = StandardCharsets.UTF_8;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Map<Integer, BackOffice> RUNNING = new HashMap<>();
    /** API paths usable without a token; every other api path needs one (HTTP 401 otherwise). */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("authJson", "getToken",
            "Reset/Password", "RenvoiMdp", "getJsonsREST", "getListeDocument", "ajouterDocument"));
    private static final long TOKEN_TTL_MS = 24L * 3600 * 1000;
    private static final byte[] AES_KEY = "CgiFinanceAesKey".getBytes(UTF8);
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s;,]+@[^@\\s;,]+\\.[^@\\s;,]+$");
    private static final String[] FILES = {"vac.json", "1", "loa.json", "2", "locassurance.json", "3",
            "loaballon.json", "7", "creditassurance.json", "8"};

    private final HttpServer server;
    private final int port;
    private final JsonObject data;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> sites = new LinkedHashMap<>();
    private final Map<Integer, Integer> siteZone = new HashMap<>();
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>();
    private final Map<String, Integer> resetTokens = new HashMap<>();
    private final JsonArray outbox = new JsonArray();
    private final Dataset standard;
    private final Dataset test;

    /** One side of the back office: standard (/...) or marketing test (/test/...). */
    private static final class Dataset {
        final String name, prefix;
        final JsonArray specs, messages;
        final Map<Integer, Sim> sims = new LinkedHashMap<>();
        final Map<Integer, JsonObject> clients = new LinkedHashMap<>();
        final List<JsonObject> chat = new ArrayList<>();
        final Map<Integer, Doc> docs = new LinkedHashMap<>();
        int nextSim, nextClient, nextSeq = 1, nextMailGroup = 1;

        Dataset(String name, String prefix, JsonObject section, int first) {
            this.name = name;
            this.prefix = prefix;
            this.specs = section.getAsJsonArray("baremes");
            this.messages = section.getAsJsonArray("messages");
            this.nextSim = first;
            this.nextClient = first / 10;
        }

        JsonObject spec(Integer id) {
            for (JsonElement e : specs) {
                if (id != null && e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
            return null;
        }
    }

    private static final class Sim {
        int id;
        Integer clientId;
        boolean deleted;
        JsonObject di = new JsonObject();
    }

    private static final class Doc {
        int id, simId, pieceId;
        String pieceLib, name, ext, date;
        byte[] bytes;
    }

    private static final class Req {
        String path, root, base, token;
        Dataset ds;
        JsonObject user;
        final Map<String, String> p = new HashMap<>();

        /** Form value, with missing, "" and "null" all read as null. */
        String get(String k) { return clean(p.get(k)); }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ------------------------------------------------------------------ life cycle

    /**
     * Starts the stand-in on this port, or returns the one already running on it in this JVM. Null when
     * a copy of this class loaded by another class loader (another Robolectric sandbox) already serves it.
     */
    public static synchronized BackOffice start(int port) {
        BackOffice running = RUNNING.get(port);
        if (running != null) return running;
        try {
            BackOffice bo = new BackOffice(port);
            RUNNING.put(port, bo);
            return bo;
        } catch (java.net.BindException e) {
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("Back office stand-in cannot listen on port " + port, e);
        }
    }

    public void stop() {
        synchronized (BackOffice.class) {
            RUNNING.remove(port);
        }
        server.stop(0);
    }

    public int getPort() { return port; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Back office stand-in on http://localhost:" + port + "/ (test side: /test/, e-mails: /outbox)");
        new CountDownLatch(1).await();
    }

    private BackOffice(int port) throws IOException {
        this.port = port;
        InputStream in = BackOffice.class.getResourceAsStream("/stub/backoffice/data.json");
        if (in == null) throw new IllegalStateException("class-path resource /stub/backoffice/data.json is missing");
        try (InputStreamReader reader = new InputStreamReader(in, UTF8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("users")) users.put(e.getAsJsonObject().get("UserId").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("sites")) sites.put(e.getAsJsonObject().get("SiteId").getAsInt(), e.getAsJsonObject());
        for (JsonElement z : data.getAsJsonArray("zones")) {
            for (JsonElement a : z.getAsJsonObject().getAsJsonArray("agences")) {
                for (JsonElement s : a.getAsJsonObject().getAsJsonArray("sites")) {
                    siteZone.put(s.getAsInt(), z.getAsJsonObject().get("ZoneId").getAsInt());
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("produits")) products.put(e.getAsJsonObject().get("XmlProduitId").getAsInt(), e.getAsJsonObject());
        standard = new Dataset("standard", "", data.getAsJsonObject("standard"), 1001);
        test = new Dataset("test", "test/", data.getAsJsonObject("test"), 5001);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backoffice-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply rep;
        try {
            Req r = parse(ex);
            synchronized (this) {
                rep = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rep = json(500, obj("error", "true", "code", 500, "message", "Erreur interne : " + e));
        }
        ex.getResponseHeaders().set("Content-Type", rep.type);
        ex.sendResponseHeaders(rep.status, rep.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(rep.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath();
        r.ds = standard;
        if (path.equals("/test") || path.startsWith("/test/")) {
            r.ds = test;
            path = path.substring(5);
        }
        r.path = path.isEmpty() ? "/" : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.root = "http://" + (host == null ? "localhost:" + port : host) + "/";
        r.base = r.root + r.ds.prefix;
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            parseMultipart(body.toByteArray(), b.group(1), r.p);
        } else if (ct.toLowerCase(Locale.ROOT).contains("json") && body.size() > 0) {
            JsonElement e = JsonParser.parseString(new String(body.toByteArray(), UTF8));
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) r.p.put(en.getKey(), str(e.getAsJsonObject(), en.getKey()));
            }
        } else {
            parseForm(new String(body.toByteArray(), UTF8), r.p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = clean(ex.getRequestHeaders().getFirst("token"));
        if (r.token == null && auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.token = clean(auth.substring(7).trim());
        if (r.token == null) r.token = r.get("token");
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            int next = s.indexOf(delim, start);
            if (next < 0 || s.startsWith("--", start)) break;
            String part = s.substring(start, next);
            int sep = part.indexOf("\r\n\r\n");
            int skip = 4;
            if (sep < 0) {
                sep = part.indexOf("\n\n");
                skip = 2;
            }
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(sep < 0 ? "" : part.substring(0, sep));
            if (m.find()) {
                String value = part.substring(sep + skip);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2)
                        : value.endsWith("\n") ? value.substring(0, value.length() - 1) : value;
                into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), UTF8));
            }
            pos = next;
        }
    }

    private static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(UTF8));
    }

    private static Reply ok(JsonElement e) { return json(200, e); }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:2em;color:#1d2b45}"
                + "table{border-collapse:collapse}td,th{border:1px solid #bbb;padding:.3em .6em;text-align:left}"
                + "h1{color:#284f8c}</style></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(UTF8));
    }

    private Reply route(Req r) {
        String p = r.path;
        if (p.startsWith("/api/")) return api(p.substring(5), r);
        if (p.equals("/outbox")) return ok(outbox);
        if (p.startsWith("/files/")) return barFile(p.substring(7), r);
        if (p.startsWith("/pdf/simulation_") && p.endsWith(".pdf")) {
            Integer id = intOrNull(p.substring(16, p.length() - 4));
            Sim s = id == null ? null : r.ds.sims.get(id);
            return s == null || s.deleted ? notFound(p) : pdf(simulationPdf(s, r));
        }
        if (p.startsWith("/uploads/")) {
            String[] parts = p.split("/");
            Doc d = parts.length > 2 ? r.ds.docs.get(intOrNull(parts[2])) : null;
            return d == null ? notFound(p) : new Reply(200, mime(d.ext), d.bytes);
        }
        if (p.startsWith("/docs/") && p.endsWith(".pdf")) return pdf(sheetPdf(p, r));
        if (p.equals("/vendeurs")) return vendeursPage(r);
        if (p.equals("/") || p.equals("/app") || p.startsWith("/app/") || p.startsWith("/media/")) return appPage(r);
        return notFound(p);
    }

    private static Reply notFound(String p) { return json(404, obj("error", "true", "code", 404, "message", "Ressource inconnue : " + p)); }

    private static Reply pdf(byte[] b) { return new Reply(200, "application/pdf", b); }

    // ------------------------------------------------------------------ API dispatch

    private Reply api(String name, Req r) {
        Integer uid = tokenUser(r.token);
        r.user = uid == null ? null : users.get(uid);
        if (!PUBLIC.contains(name)) {
            if (r.user == null) {
                return json(401, obj("error", "User invalide", "code", 401,
                        "message", "Jeton absent, inconnu ou expiré : demander un nouveau jeton"));
            }
            if (!bool(r.user, "UserActif")) return ok(obj("error", "User invalide", "code", 403, "message", "Compte désactivé"));
        }
        switch (name) {
            case "authJson": return ok(login(r, false));
            case "getToken": return ok(login(r, true));
            case "Reset/Password": return ok(resetPassword(r, r.get("mail"), false));
            case "RenvoiMdp": return ok(resetPassword(r, r.get("login"), true));
            case "getJsonsREST": return ok(baremeIndex(r));
            case "getListeVendeursRS": return ok(vendeursRS(r));
            case "getListApporteurs": return ok(apporteurs(r));
            case "getReseauVendeur": return ok(reseau(r));
            case "getDateAndHourOfLastBoUpdate": return ok(dates());
            case "getMessages": return ok(messages(r));
            case "getMessagesBySimulationId": return ok(chatThread(r));
            case "setMessages": return ok(postChat(r));
            case "getFipeREST": return ok(fipe(r));
            case "printSimulation": return ok(print(r));
            case "getAllPortefeuille": return ok(portefeuille(r));
            case "getListeSimulationVendeurs": return ok(demandes(r));
            case "getSimulationByClient": return ok(byClient(r));
            case "getMesSimulationsIds": return ok(mesSimulations(r));
            case "deleteSimulation": return ok(delete(r));
            case "sendSimulation": return ok(sendSimulation(r));
            case "sendGroupedMail": return ok(groupedMail(r));
            case "transfertEtude": return ok(transfert(r));
            case "setSimulationFlagValideurProprietaire": return ok(setFlag(r));
            case "dematClient": return ok(demat(r));
            case "getIsClientExist": return ok(clientExists(r));
            case "getListeDocumentParDossier": return ok(documentTree(r));
            case "getListeDocument": return ok(documentTypes(r));
            case "ajouterDocument": return ok(addDocument(r));
            case "getDocumentBySimulation": return ok(documents(r));
            default: return notFound("/api/" + name);
        }
    }

    // ------------------------------------------------------------------ login, token, password

    private JsonObject login(Req r, boolean tokenOnly) {
        String mdp = r.get("mdp");
        String clear = decrypt(mdp);
        if (clear == null) {
            return obj("code", 302, "error", "true", "messages", arr("Erreur de chiffrement du mot de passe"),
                    "message", "Erreur de chiffrement du mot de passe");
        }
        JsonObject u = userByLogin(r.get("login"));
        if (u == null || !clear.equals(str(u, "password"))) {
            return obj("code", 401, "error", tokenOnly ? "true" : "User inconnu",
                    "messages", arr("Login ou mot de passe incorrect"), "message", "Login ou mot de passe incorrect");
        }
        boolean actif = bool(u, "UserActif");
        if (tokenOnly) {
            return actif ? obj("code", 200, "error", false, "token", newToken(u))
                    : obj("code", 403, "error", "true", "message", "Compte désactivé");
        }
        JsonObject site = sites.get(i(u, "SiteId"));
        JsonObject user = obj("0", userJson(u, true), "user_rs_id", rsId(u), "user_pays", "France",
                "user_societe_gestion", el(markets(u)));
        JsonObject o = obj("code", 200, "error", false, "type", fonction(u) == 3 ? "RS" : fonction(u) == 2 ? "SUPER_VENDEUR" : "VENDEUR",
                "service", "TariPro", "application", application(u), "user", user, "site", siteJson(site, false));
        if (actif) {
            o.addProperty("token", newToken(u));
        } else {
            o.add("messages", arr("Compte désactivé"));
        }
        return o;
    }

    private String newToken(JsonObject u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, new Object[]{i(u, "UserId"), System.currentTimeMillis() + TOKEN_TTL_MS});
        return t;
    }

    private Integer tokenUser(String t) {
        Object[] v = t == null ? null : tokens.get(t);
        if (v == null || (Long) v[1] < System.currentTimeMillis()) return null;
        return (Integer) v[0];
    }

    /** Inverse of the app's Utils.chiffrerMdp: Base64 (standard or URL-safe) of AES/ECB/PKCS5 with "CgiFinanceAesKey". */
    static String decrypt(String enc) {
        if (enc == null) return null;
        try {
            String b64 = enc.trim().replace(' ', '+').replace('-', '+').replace('_', '/').replaceAll("[\\r\\n]", "");
            while (b64.length() % 4 != 0) b64 += "=";
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(b64)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject resetPassword(Req r, String who, boolean legacy) {
        JsonObject u = null;
        for (JsonObject x : users.values()) {
            if (who != null && (who.equalsIgnoreCase(str(x, "UserMail")) || who.equalsIgnoreCase(str(x, "UserLogin")))) u = x;
        }
        if (u == null || !bool(u, "UserActif")) {
            String msg = u == null ? "Aucun compte ne correspond à « " + who + " »" : "Compte désactivé : contactez votre responsable secteur";
            return legacy ? obj("result", "0", "code", 404, "error", "true", "message", msg)
                    : obj("code", 404, "error", "true", "message", msg);
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(t, i(u, "UserId"));
        String link = r.root + "app/reset?t=" + t;
        mail(r, "password", Collections.singletonList(str(u, "UserMail")), "TariPro : réinitialisation de votre mot de passe",
                "Bonjour " + str(u, "UserPrenom") + ",\n\nUne réinitialisation du mot de passe du compte " + str(u, "UserLogin")
                        + " a été demandée. Choisissez un nouveau mot de passe ici : " + link
                        + "\n\nSi vous n'êtes pas à l'origine de cette demande, ignorez ce message.", link);
        String msg = "Un e-mail de réinitialisation a été envoyé à " + str(u, "UserMail");
        return legacy ? obj("result", "1", "code", 200, "error", false, "message", msg) : obj("code", 200, "error", false, "message", msg);
    }

    // ------------------------------------------------------------------ users, sites, network

    private JsonObject userByLogin(String login) {
        for (JsonObject u : users.values()) {
            if (login != null && login.trim().equalsIgnoreCase(str(u, "UserLogin"))) return u;
        }
        return null;
    }

    private static int fonction(JsonObject u) { return i(u, "FonctionId"); }

    private static String fullName(JsonObject u) { return u == null ? "" : str(u, "UserPrenom") + " " + str(u, "UserNom"); }

    private Set<Integer> zonesOf(JsonObject u) {
        Set<Integer> z = new HashSet<>();
        if (u.has("zones")) {
            for (JsonElement e : u.getAsJsonArray("zones")) z.add(e.getAsInt());
        }
        return z;
    }

    /** UserId of the RS covering the user's site (the user himself for an RS), 0 if none. */
    private int rsId(JsonObject u) {
        if (fonction(u) == 3) return i(u, "UserId");
        for (JsonObject x : users.values()) {
            if (fonction(x) == 3 && zonesOf(x).contains(siteZone.get(i(u, "SiteId")))) return i(x, "UserId");
        }
        return 0;
    }

    private List<Integer> markets(JsonObject u) {
        List<Integer> m = new ArrayList<>();
        for (JsonElement e : sites.get(i(u, "SiteId")).getAsJsonArray("marches")) m.add(e.getAsInt());
        return m;
    }

    /** Dealer sites the user works with: an RS's zones, else his own site. */
    private List<JsonObject> visibleSites(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        Set<Integer> zones = zonesOf(u);
        for (JsonObject s : sites.values()) {
            int id = i(s, "SiteId");
            if (!bool(s, "interne") && (fonction(u) == 3 ? zones.contains(siteZone.get(id)) : id == i(u, "SiteId"))) out.add(s);
        }
        return out;
    }

    /** Users whose simulations this user may see: himself, his site (super vendeur), his zones (RS). */
    private Set<Integer> network(JsonObject u) {
        Set<Integer> ids = new HashSet<>();
        ids.add(i(u, "UserId"));
        for (JsonObject x : users.values()) {
            int site = i(x, "SiteId");
            if ((fonction(u) == 3 && zonesOf(u).contains(siteZone.get(site))) || (fonction(u) == 2 && site == i(u, "SiteId"))) {
                ids.add(i(x, "UserId"));
            }
        }
        return ids;
    }

    private boolean visible(Sim s, JsonObject u) {
        Set<Integer> n = network(u);
        return n.contains(i(s.di, "SimulationUserIdCreator")) || n.contains(i(s.di, "SimulationUserIdProprietaire"))
                || i(s.di, "SimulationUserIdValideur") == i(u, "UserId");
    }

    private JsonObject application(JsonObject u) {
        JsonObject a = obj("LOA", 1, "LOCASSURANCE", 1, "VAC", 1, "LOA Ballon", 1, "Crédit Assurance Plaisance", 1);
        if (u.has("application")) {
            for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("application").entrySet()) a.add(e.getKey(), e.getValue());
        }
        return a;
    }

    /** Full user (login "0" block, Gson-compatible) or the flat form used in chat messages. */
    private JsonObject userJson(JsonObject u, boolean withSite) {
        JsonObject o = obj("UserId", i(u, "UserId"), "UserLogin", str(u, "UserLogin"), "UserPw", "",
                "UserNom", str(u, "UserNom"), "UserPrenom", str(u, "UserPrenom"), "UserMail", str(u, "UserMail"),
                "UserTel", str(u, "UserTel"), "UserActif", bool(u, "UserActif"), "UserNotifie", 0,
                "FonctionId", fonction(u), "FonctId", fonction(u), "SiteId", String.valueOf(i(u, "SiteId")),
                "UserApr", "", "UserDns", "", "XmlGroupeSliderId", 1, "CreatedAt", "2024-01-15 09:00:00",
                "UpdatedAt", "2026-11-15 08:00:00");
        if (withSite) {
            o.add("TblSite", siteJson(sites.get(i(u, "SiteId")), false));
            o.addProperty("user_rs_id", rsId(u));
        }
        return o;
    }

    private JsonObject siteJson(JsonObject s, boolean withUsers) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !Arrays.asList("code", "interne").contains(e.getKey())) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("SiteIdClient", str(s, "code"));
        JsonArray mk = new JsonArray();
        for (JsonElement m : s.getAsJsonArray("marches")) mk.add(obj("MarcheId", m.getAsInt(), "SiteId", i(s, "SiteId")));
        o.add("LnkMarcheSites", mk);
        if (withUsers) {
            JsonArray brands = new JsonArray();
            for (JsonElement m : s.getAsJsonArray("marques")) {
                JsonObject b = marque(m.getAsInt());
                brands.add(obj("IdRefMarque", m.getAsInt(), "SiteId", i(s, "SiteId"),
                        "RefMarque", obj("IdRefMarque", m.getAsInt(), "LibelleMarque", str(b, "LibelleMarque"))));
            }
            o.add("LnkMarqueSites", brands);
            JsonArray us = new JsonArray();
            for (JsonObject u : users.values()) {
                if (i(u, "SiteId") == i(s, "SiteId") && bool(u, "UserActif") && fonction(u) != 3) {
                    us.add(obj("UserId", i(u, "UserId"), "UserLogin", str(u, "UserLogin"), "UserNom", str(u, "UserNom"),
                            "UserPrenom", str(u, "UserPrenom"), "UserPw", ""));
                }
            }
            o.add("TblUsers", us);
        }
        return o;
    }

    private JsonArray vendeursRS(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject s : visibleSites(r.user)) a.add(siteJson(s, true));
        return a;
    }

    private JsonObject apporteurs(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject s : visibleSites(r.user)) a.add(obj("id", i(s, "SiteId"), "libelle", str(s, "SiteNomCommercial"), "code", str(s, "code")));
        return obj("error", false, "apporteurs", a);
    }

    private JsonArray reseau(Req r) {
        List<JsonObject> visible = visibleSites(r.user);
        JsonObject zones = new JsonObject();
        for (JsonElement ze : data.getAsJsonArray("zones")) {
            JsonObject z = ze.getAsJsonObject();
            JsonObject agences = new JsonObject();
            for (JsonElement ae : z.getAsJsonArray("agences")) {
                JsonObject ag = ae.getAsJsonObject();
                JsonObject apps = new JsonObject();
                for (JsonElement se : ag.getAsJsonArray("sites")) {
                    JsonObject s = sites.get(se.getAsInt());
                    if (!visible.contains(s)) continue;
                    JsonArray vs = new JsonArray();
                    for (JsonObject u : users.values()) {
                        if (i(u, "SiteId") == i(s, "SiteId") && bool(u, "UserActif") && fonction(u) != 3) {
                            vs.add(obj("UserId", i(u, "UserId"), "UserNom", str(u, "UserNom"), "UserPrenom", str(u, "UserPrenom"),
                                    "UserLogin", str(u, "UserLogin"), "UserMdp", "", "UserActif", true, "UserNotifie", 0,
                                    "UserMail", str(u, "UserMail"), "SiteId", i(s, "SiteId")));
                        }
                    }
                    apps.add(String.valueOf(i(s, "SiteId")), obj("SiteId", i(s, "SiteId"), "SiteNomComercial", str(s, "SiteNomCommercial"), "vendeures", vs));
                }
                if (apps.size() > 0) {
                    agences.add(String.valueOf(i(ag, "AgenceId")), obj("AgenceId", i(ag, "AgenceId"), "AgenceLibelle", str(ag, "AgenceLibelle"), "apporteurs", apps));
                }
            }
            if (agences.size() > 0) {
                zones.add(String.valueOf(i(z, "ZoneId")), obj("ZoneId", i(z, "ZoneId"), "ZoneLibelle", str(z, "ZoneLibelle"), "agences", agences));
            }
        }
        return arr(zones);
    }

    private JsonObject dates() {
        JsonObject o = data.getAsJsonObject("dates").deepCopy();
        o.addProperty("error", false);
        o.addProperty("code", 200);
        return o;
    }

    // ------------------------------------------------------------------ barèmes and referentials

    private JsonObject baremeIndex(Req r) {
        String fin = "2000-01-01";
        for (JsonElement e : r.ds.specs) fin = au(e.getAsJsonObject()).compareTo(fin) > 0 ? au(e.getAsJsonObject()) : fin;
        JsonObject o = obj("code", 200, "error", false, "dateFinValidite", obj("annee", Integer.parseInt(fin.substring(0, 4)),
                "mois", Integer.parseInt(fin.substring(5, 7)), "jour", Integer.parseInt(fin.substring(8, 10))));
        o.addProperty("loa", r.base + "files/loa.json");
        o.addProperty("locassurance", r.base + "files/locassurance.json");
        o.addProperty("prestation", r.base + "files/prestations.json");
        o.addProperty("loaballon", r.base + "files/loaballon.json");
        o.addProperty("creditassuranceplaisance", r.base + "files/creditassurance.json");
        o.add("ref_marche", keyed(data.getAsJsonArray("marches"), "MarcheId", "MarcheId", "MarcheLib"));
        JsonObject marques = new JsonObject();
        JsonObject modeles = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("marques")) {
            JsonObject m = e.getAsJsonObject();
            int id = i(m, "IdRefMarque");
            JsonArray list = new JsonArray();
            int k = 1;
            for (JsonElement mo : m.getAsJsonArray("modeles")) {
                JsonObject model = obj("MarqueId", id, "ModeleId", id * 100 + k++, "ModeleLibelle", mo.getAsString(), "ModelePhoto", "");
                list.add(model);
                modeles.add(String.valueOf(i(model, "ModeleId")), model);
            }
            marques.add(String.valueOf(id), obj("IdRefMarque", id, "LibelleMarque", str(m, "LibelleMarque"), "LogoMarque", "",
                    "DeltaTna", 0, "CreatedAt", "2024-01-15 09:00:00", "UpdatedAt", "2026-11-30 08:00:00", "RefModeles", list));
        }
        o.add("ref_marque", marques);
        o.add("ref_modele", modeles);
        o.add("ref_nature_bien", keyed(data.getAsJsonArray("ref_nature_bien"), "NatureBienId"));
        o.add("ref_nature_moteur", keyed(data.getAsJsonArray("ref_nature_moteur"), "NatureMoteurId"));
        o.add("ref_niveau_prix", keyed(data.getAsJsonArray("ref_niveau_prix"), "NiveauPrixId"));
        JsonObject types = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("ref_type_bareme")) {
            types.add(str(e.getAsJsonObject(), "TypeBaremeId"), typeBareme(i(e.getAsJsonObject(), "TypeBaremeId")));
        }
        o.add("ref_type_bareme", types);
        JsonObject tf = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("ref_type_financement")) {
            JsonObject t = e.getAsJsonObject();
            int info = i(t, "info");
            tf.add(str(t, "TypeFinancementId"), obj("TypeFinancementId", i(t, "TypeFinancementId"),
                    "TypeFinancementLibelle", str(t, "TypeFinancementLibelle"), "TypeFinancementLibelleLong", str(t, "TypeFinancementLibelleLong"),
                    "Description", subst(str(t, "Description"), r), "RefTypeInformation",
                    obj("TypeInformationId", info, "LibelleTypeInformation", info == 2 ? "Document PDF" : "Texte")));
        }
        o.add("ref_type_financement", tf);
        o.addProperty("slider", "[]");
        o.addProperty("credit", r.base + "files/vac.json");
        return o;
    }

    private static JsonObject keyed(JsonArray a, String key, String... only) {
        JsonObject o = new JsonObject();
        for (JsonElement e : a) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            if (only.length > 0) {
                x = new JsonObject();
                for (String k : only) x.add(k, e.getAsJsonObject().get(k));
            }
            o.add(str(x, key), x);
        }
        return o;
    }

    private JsonObject typeBareme(int id) {
        for (JsonElement e : data.getAsJsonArray("ref_type_bareme")) {
            if (i(e.getAsJsonObject(), "TypeBaremeId") == id) {
                return obj("TypeBaremeId", id, "TypeBaremeLibelle", str(e.getAsJsonObject(), "TypeBaremeLibelle"),
                        "BaremeIsPromo", id != 1, "BaremeIsReportPayant", 0, "BaremenbMensOffert", 0, "BaremenbAssOffert", 0);
            }
        }
        return obj("TypeBaremeId", id, "TypeBaremeLibelle", "Standard", "BaremeIsPromo", false);
    }

    private JsonObject marque(int id) {
        for (JsonElement e : data.getAsJsonArray("marques")) {
            if (i(e.getAsJsonObject(), "IdRefMarque") == id) return e.getAsJsonObject();
        }
        return obj("IdRefMarque", id, "LibelleMarque", "Marque " + id);
    }

    private Reply barFile(String name, Req r) {
        if (name.equals("prestations.json")) {
            JsonObject o = new JsonObject();
            for (Integer id : products.keySet()) o.add(String.valueOf(id), produit(id, r));
            return ok(o);
        }
        for (int k = 0; k < FILES.length; k += 2) {
            if (FILES[k].equals(name)) {
                JsonObject o = new JsonObject();
                int pos = 0;
                for (JsonElement e : r.ds.specs) {
                    if (i(e.getAsJsonObject(), "type") == Integer.parseInt(FILES[k + 1])) o.add(String.valueOf(pos++), bareme(e.getAsJsonObject(), r));
                }
                return ok(o);
            }
        }
        return notFound("/files/" + name);
    }

    private static String du(JsonObject spec) { return spec.has("du") ? str(spec, "du") : "2026-01-01"; }

    private static String au(JsonObject spec) { return spec.has("au") ? str(spec, "au") : "2027-12-31"; }

    /** Expands a compact barème spec of data.json into the Bareme JSON the app parses. */
    private JsonObject bareme(JsonObject s, Req r) {
        int id = i(s, "id");
        int nature = s.has("nature") ? i(s, "nature") : 1;
        JsonObject b = obj("XmlTarificationId", id, "XmlTarificationLibelle", str(s, "lib"),
                "XmlTarificationDateOuverture", du(s), "XmlTarificationDateFermeture", au(s),
                "XmlTarificationDateFinCommercialisation", au(s), "MarcheId", i(s, "marche"),
                "TypeFinancementId", i(s, "type"), "TypeBaremeId", i(s, "tb"), "TypeClientIdASupp", 0,
                "MarqueDeltaTna", "0", "ZoneId", 0, "NiveauPrixParDefaut", "A", "NombreMoisOffert", 0,
                "NombreAssurancesOffert", 0, "CreatedAt", du(s) + " 00:00:00", "UpdatedAt", "2026-11-30 08:00:00",
                "RefTypeBareme", typeBareme(i(s, "tb")),
                "RefNatureBareme", obj("NatureBaremeId", nature, "NatureBaremeLib", nature == 1 ? "Linéaire" : "Palier"));
        if (s.has("report")) {
            for (JsonElement e : data.getAsJsonArray("reports")) {
                JsonObject rep = e.getAsJsonObject();
                if (i(rep, "ReportValeur") == i(s, "report")) {
                    b.add("RefTypeReport", obj("TypeReportId", i(rep, "ReportId"), "TypeReportLibelle", str(rep, "ReportLibelle"),
                            "TypeReportValeur", i(rep, "ReportValeur")));
                    b.add("LnkXmlTarificationReports", arr(obj("ReportId", i(rep, "ReportId"), "XmlTarificationId", id, "RefReport", rep.deepCopy())));
                }
            }
        }
        JsonArray brands = new JsonArray();
        for (int m : ints(s, "marques")) {
            brands.add(obj("IdRefMarque", String.valueOf(m), "XmlTarificationId", id, "LibelleRefMarque", str(marque(m), "LibelleMarque")));
        }
        b.add("LnkMarqueTarifications", brands);
        JsonArray prods = new JsonArray();
        for (int p : ints(s, "produits")) prods.add(obj("XmlProduitId", p, "XmlTarificationId", id, "TblXmlProduit", produit(p, r)));
        b.add("LnkProduitTarifications", prods);
        b.add("TblXmlConditionTypes", conditions(s));
        return b;
    }

    private JsonObject produit(int id, Req r) {
        JsonObject p = obj("XmlProduitId", id, "XmlPrestationId", id, "XmlProduitCondition", "", "TypeInformationId", 1,
                "RefTypeInformation", obj("TypeInformationId", 1, "LibelleTypeInformation", "Texte"),
                "XmlProduitPlafond", 0, "XmlProduitPlancher", 0, "XmlProduitPrime", 0, "ZoneId", 0, "XmlProduitTaux", 0.0,
                "PrestationIsFd", false, "CreatedAt", "2026-01-01 00:00:00", "UpdatedAt", "2026-11-30 08:00:00");
        for (Map.Entry<String, JsonElement> e : products.get(id).entrySet()) p.add(e.getKey(), e.getValue().deepCopy());
        p.addProperty("Description", subst(str(p, "Description"), r));
        int k = 1;
        for (JsonElement c : p.getAsJsonArray("TblXmlProduitConditions")) {
            c.getAsJsonObject().addProperty("XmlProduitConditionId", id * 100 + k++);
            c.getAsJsonObject().addProperty("XmlProduitId", id);
        }
        return p;
    }

    private JsonArray conditions(JsonObject s) {
        int id = i(s, "id");
        JsonObject tpl = data.getAsJsonObject("conditions");
        JsonArray types = new JsonArray();
        int[] seq = {1};
        // 1 financement: price range, apport range (% of price), durations, VR (default, min, max, max RS)
        double[] vr = s.has("vr") ? doubles(s.getAsJsonArray("vr")) : new double[]{0, 0, 0};
        double[] mt = doubles(s.getAsJsonArray("montant"));
        double[] du = doubles(s.getAsJsonArray("duree"));
        JsonObject f = row(id, 1, seq, "Financement de " + (int) mt[0] + " à " + (int) mt[1] + " €, " + (int) du[0] + " à " + (int) du[1] + " mois",
                "XmlConditionMontantMin", fmt(mt[0]), "XmlConditionMontantMax", fmt(mt[1]), "XmlConditionApportMin", "0",
                "XmlConditionApportMax", "100", "XmlConditionMoisMin", String.valueOf((int) du[0]), "XmlConditionMoisMax", String.valueOf((int) du[1]),
                "XmlConditionDefaultVr", vr[0], "XmlConditionVrMin", fmt(vr[1]), "XmlConditionVrMax", fmt(vr[2]),
                "XmlConditionTxDgMin", 0, "XmlConditionTxDgMax", 15, "XmlConditionTxVrMin", (int) vr[1], "XmlConditionTxVrMax", (int) vr[2],
                "XmlConditionTxPremierLoyerMin", 0, "XmlConditionTxPremierLoyerMax", 40, "XmlConditionFd", 0, "XmlConditionFdPlafond", 0,
                "XmlConditionNbEcheanceFd", 0, "XmlConditionDelegation", true);
        if (vr.length > 3) f.addProperty("XmlConditionVrMaxRS", fmt(vr[3]));
        types.add(type(id, 1, "Financement", arr(f)));
        // 2 TCI: nominal rate by duration (+ refinancing rate and margins shown by the rate calculator)
        JsonArray tci = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("tci")) {
            double[] t = doubles(e.getAsJsonArray());
            double refi = Math.round(t[2] * 55) / 100.0;
            tci.add(row(id, 2, seq, "TCI " + (int) t[0] + " à " + (int) t[1] + " mois", "XmlConditionMoisMin", String.valueOf((int) t[0]),
                    "XmlConditionMoisMax", String.valueOf((int) t[1]), "XmlConditionTna", t[2], "XmlConditionDeltaVr", t.length > 3 ? t[3] : 0.0,
                    "XmlConditionTauxRefinancement", fmt(refi), "XmlConditionMargeNecessaire", "1.90",
                    "XmlConditionMargeMini", fmt(Math.round((t[2] - refi) * 100) / 100.0)));
        }
        types.add(type(id, 2, "TCI", tci));
        JsonArray ap = new JsonArray();
        for (JsonElement e : tpl.getAsJsonArray("apport")) {
            double[] t = doubles(e.getAsJsonArray());
            ap.add(row(id, 3, seq, "Apport de " + fmt(t[0]) + " à " + fmt(t[1]) + " %", "XmlConditionApportMin", fmt(t[0]),
                    "XmlConditionApportMax", fmt(t[1]), "XmlConditionDeltaTna", t[2], "XmlConditionDeltaVr", t[3]));
        }
        types.add(type(id, 3, "Apport", ap));
        types.add(type(id, 4, "Nature du bien", idRows(id, 4, seq, tpl.getAsJsonArray("bien"), "NatureBienId", ints(s, "bien"), s)));
        types.add(type(id, 5, "Nature du moteur", idRows(id, 5, seq, tpl.getAsJsonArray("moteur"), "NatureMoteurId", ints(s, "moteur"), s)));
        types.add(type(id, 6, "Niveau de prix", idRows(id, 6, seq, tpl.getAsJsonArray("niveau"), "NiveauPrixId", Collections.<Integer>emptyList(), s)));
        JsonArray mf = new JsonArray();
        for (JsonElement e : tpl.getAsJsonArray("montantFinance")) {
            double[] t = doubles(e.getAsJsonArray());
            mf.add(row(id, 7, seq, "Montant financé de " + fmt(t[0]) + " à " + fmt(t[1]) + " €", "XmlConditionMontantMin", fmt(t[0]),
                    "XmlConditionMontantMax", fmt(t[1]), "XmlConditionDeltaTna", t[2], "XmlConditionDeltaVr", t[3]));
        }
        types.add(type(id, 7, "Montant financé", mf));
        return types;
    }

    private static JsonArray idRows(int id, int typeId, int[] seq, JsonArray tpl, String key, List<Integer> only, JsonObject s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : tpl) {
            JsonArray t = e.getAsJsonArray();
            int v = t.get(0).getAsInt();
            if (!only.isEmpty() && !only.contains(v)) continue;
            JsonObject row = row(id, typeId, seq, t.get(1).getAsString(), key, String.valueOf(v),
                    "XmlConditionDeltaTna", t.get(2).getAsDouble(), "XmlConditionDeltaVr", t.get(3).getAsDouble());
            if (typeId == 4 && v == 2 && s.has("age")) row.addProperty("XmlConditionAgeMaxiBateau", str(s, "age"));
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject row(int id, int typeId, int[] seq, String lib, Object... kv) {
        JsonObject o = obj("XmlConditionId", id * 100 + seq[0]++, "XmlConditionTypeId", id * 10 + typeId, "XmlConditionLibelle", lib,
                "XmlConditionDeltaTna", 0.0, "XmlConditionDeltaVr", 0.0, "CreatedAt", "2026-01-01 00:00:00", "UpdatedAt", "2026-11-30 08:00:00");
        for (int k = 0; k + 1 < kv.length; k += 2) o.add((String) kv[k], el(kv[k + 1]));
        return o;
    }

    private static JsonObject type(int id, int typeId, String lib, JsonArray rows) {
        return obj("XmlConditionTypeId", id * 10 + typeId, "TypeConditionId", typeId, "XmlTarificationId", id,
                "RefTypeCondition", obj("TypeConditionId", typeId, "TypeConditionLibelle", lib), "TblXmlConditions", rows);
    }

    // ------------------------------------------------------------------ marketing messages and chat

    private JsonObject messages(Req r) {
        String today = day(new Date());
        List<Integer> mk = markets(r.user);
        JsonObject o = new JsonObject();
        for (JsonElement e : r.ds.messages) {
            JsonObject m = e.getAsJsonObject();
            boolean market = false;
            for (int x : ints(m, "marches")) market |= mk.contains(x);
            // a message given to some users only (the update offer) goes to them alone
            if (m.has("users") && !ints(m, "users").contains(i(r.user, "UserId"))) continue;
            if (!market || today.compareTo(str(m, "MediaDateDebut")) < 0 || today.compareTo(str(m, "MediaDateFin")) > 0) continue;
            int type = i(m, "MediaTypeId");
            String[] libs = {"", "Texte", "Page web", "Mise à jour", "Lien", "Document PDF", "Vidéo"};
            JsonObject out = obj("SimulateurMessageId", i(m, "SimulateurMessageId"), "CreatedAt", str(m, "MediaDateDebut") + " 08:00:00",
                    "UpdatedAt", str(m, "MediaDateDebut") + " 08:00:00", "MediaDateDebut", str(m, "MediaDateDebut"),
                    "MediaDateFin", str(m, "MediaDateFin"), "MediaLib", str(m, "MediaLib"), "MediaLibCourt", str(m, "MediaLibCourt"),
                    "MediaTypeId", type, "MediaUrl", m.has("MediaUrl") ? subst(str(m, "MediaUrl"), r) : "",
                    "MediaVersionNumero", m.has("MediaVersionNumero") ? str(m, "MediaVersionNumero") : "",
                    "RefMediaType", obj("MediaTypeId", type, "MediaTypeLib", type < libs.length ? libs[type] : "Autre"));
            o.add(str(m, "SimulateurMessageId"), out);
        }
        return o;
    }

    private JsonObject chatThread(Req r) {
        Sim s = sim(r, r.get("simulationId"));
        JsonObject o = new JsonObject();
        for (JsonObject m : r.ds.chat) {
            if (s != null && i(m, "SimulationId") == s.id) {
                JsonObject out = m.deepCopy();
                out.add("TblUser", userJson(users.get(i(m, "ExpediteurId")), false));
                o.add(str(m, "SimulateurMessageId"), out);
            }
        }
        return o;
    }

    private JsonArray postChat(Req r) {
        JsonObject m = asObject(r.get("message"));
        if (m == null) return arr("Message illisible");
        Sim s = sim(r, str(m, "simulation_id"));
        JsonObject dest = users.get(intOrNull(str(m, "destinataire_id")));
        if (s == null || dest == null) return arr(s == null ? "Simulation inconnue" : "Destinataire inconnu");
        String objet = clean(str(m, "objet_message"));
        JsonObject msg = obj("SimulateurMessageId", r.ds.nextSeq++, "SimulationId", String.valueOf(s.id),
                "ExpediteurId", String.valueOf(i(r.user, "UserId")), "DestinataireId", String.valueOf(i(dest, "UserId")),
                "CreatedAt", now(), "UpdatedAt", now(), "MediaLibCourt", objet == null ? "Simulation " + s.id : objet,
                "MediaLib", str(m, "corps_message") == null ? "" : str(m, "corps_message"), "MediaTypeId", 1,
                "MediaDateDebut", day(new Date()), "MediaDateFin", day(new Date()), "MediaUrl", "", "MediaVersionNumero", "",
                "RefMediaType", obj("MediaTypeId", 1, "MediaTypeLib", "Texte"));
        r.ds.chat.add(msg);
        return arr(str(data, "message_enregistre"));
    }

    // ------------------------------------------------------------------ simulations

    private Sim sim(Req r, String id) {
        Sim s = r.ds.sims.get(intOrNull(id));
        return s == null || s.deleted || !visible(s, r.user) ? null : s;
    }

    private JsonObject fail(int code, String message) { return obj("code", code, "error", true, "message", message); }

    /** api/getFipeREST: create or update a simulation by simulation_id, then act on get_Fipe_Flag. */
    private JsonObject fipe(Req r) {
        JsonObject outer = asObject(r.get("fipe"));
        JsonObject f = outer == null ? null : outer.has("fipe") ? asObject(outer.get("fipe")) : outer;
        if (f == null) return fail(400, "Paramètre fipe illisible");
        Dataset ds = r.ds;
        int flag = (int) num(fv(f, "get_Fipe_Flag"), 0);
        JsonObject spec = ds.spec(intOrNull(fv(f, "simulation_tarification_id")));
        if (spec == null) {
            return fail(302, "Simulation non validée : barème " + fv(f, "simulation_tarification_id") + " inconnu"
                    + (ds == test ? " du back office de test" : ""));
        }
        String today = day(new Date());
        double prix = num(fv(f, "simulation_prix_vente"), 0);
        double[] mt = doubles(spec.getAsJsonArray("montant"));
        double[] du = doubles(spec.getAsJsonArray("duree"));
        int duree = (int) num(fv(f, "simulation_duree"), 0);
        String periodicite = fv(f, "simulation_bareme_periodicite");
        List<String> errors = new ArrayList<>();
        if ((int) num(fv(f, "type_financement"), i(spec, "type")) != i(spec, "type")) {
            errors.add("le type de financement ne correspond pas au barème « " + str(spec, "lib") + " »");
        }
        if (prix < mt[0] || prix > mt[1]) errors.add("prix de vente hors barème (" + euro(mt[0]) + " à " + euro(mt[1]) + ")");
        if (duree <= 0 || ((periodicite == null || periodicite.equals("12")) && (duree < du[0] || duree > du[1]))) {
            errors.add("durée hors barème (" + (int) du[0] + " à " + (int) du[1] + " mois)");
        }
        if (today.compareTo(du(spec)) < 0 || today.compareTo(au(spec)) > 0) {
            errors.add("barème « " + str(spec, "lib") + " » valable du " + du(spec) + " au " + au(spec));
        }
        String client = "E".equals(fv(f, "type_client")) ? "E" : "P";
        if (i(spec, "type") == 3 && client.equals("E")) errors.add("la Locassurance est réservée aux particuliers");
        if (i(spec, "type") == 7 && (client.equals("E") || "BO".equals(fv(f, "etat_vehicule")) || !"BM".equals(fv(f, "type_vehicule")))) {
            errors.add("la LOA Ballon est réservée aux particuliers, pour un bateau à moteur neuf");
        }
        boolean brand = ints(spec, "marques").isEmpty();
        for (int m : ints(spec, "marques")) {
            brand |= str(marque(m), "LibelleMarque").equalsIgnoreCase(text(fv(f, "simulation_info_vehicule_marque")).trim());
        }
        if (!brand) errors.add("marque " + text(fv(f, "simulation_info_vehicule_marque")) + " hors barème « " + str(spec, "lib") + " »");
        if (!markets(r.user).contains(i(spec, "marche"))) {
            errors.add("marché " + (i(spec, "marche") == 1 ? "CGI" : "SGB") + " non ouvert pour votre point de vente");
        }
        JsonArray assurances = asArray(itemsOf(f.get("assurances")));
        List<Integer> allowed = ints(spec, "produits");
        for (JsonElement e : assurances) {
            Integer pid = intOrNull(fv(e.getAsJsonObject(), "xml_produit") != null ? fv(e.getAsJsonObject(), "xml_produit") : fv(e.getAsJsonObject(), "xml_prestation"));
            if (pid == null || !allowed.contains(pid)) errors.add("prestation " + pid + " non proposée par ce barème");
        }
        Set<String> recipients = new LinkedHashSet<>();
        if (flag == 1) {
            for (String m : String.valueOf(fv(f, "simulation_destinataire")).split("[;,]")) {
                if (EMAIL.matcher(m.trim()).matches()) recipients.add(m.trim());
            }
            if (recipients.isEmpty()) errors.add("aucune adresse e-mail de destinataire valide");
        }
        Integer sid = intOrNull(fv(f, "simulation_id"));
        Sim s = sid == null || sid <= 0 ? null : ds.sims.get(sid);
        if (sid != null && sid > 0 && (s == null || s.deleted || !visible(s, r.user))) {
            errors.add("simulation " + sid + (s == null || s.deleted ? " inconnue ou supprimée" : " d'un autre secteur"));
        }
        if (!errors.isEmpty()) return fail(302, "Simulation non validée : " + String.join(" ; ", errors) + ".");
        boolean created = s == null;
        if (created) {
            s = new Sim();
            s.id = ds.nextSim++;
            ds.sims.put(s.id, s);
            s.di.addProperty("SimulationUserIdCreator", String.valueOf(i(r.user, "UserId")));
            s.di.addProperty("CreatedAt", now());
            s.di.addProperty("DematClient", false);
            s.di.add("TblSimulationProcesss", new JsonArray());
        }
        JsonObject d = s.di;
        JsonObject owner = users.get(intOrNull(fv(f, "user_id_proprietaire")));
        if (owner == null || !network(r.user).contains(i(owner, "UserId"))) {
            owner = users.get(s.di.has("SimulationUserIdProprietaire") ? i(d, "SimulationUserIdProprietaire") : i(r.user, "UserId"));
        }
        JsonObject valideur = users.get(intOrNull(fv(f, "user_id_valideur")));
        if (valideur == null) valideur = users.get(rsId(r.user));
        s.clientId = client(ds, f, s.clientId);
        String id = String.valueOf(s.id);
        double apport = num(fv(f, "simulation_apport"), 0);
        double finance = num(fv(f, "simulation_montant_finance"), prix - apport);
        double taux = num(fv(f, "simulation_bareme_taux"), 0);
        double vr = num(fv(f, "simulation_valeur_residuelle"), 0);
        String typeVeh = fv(f, "type_vehicule") == null ? "BM" : fv(f, "type_vehicule");
        put(d, "SimulationId", s.id, "SimulationMarche", i(spec, "marche"), "SimulationActionId", flag,
                "TypeFinancementId", i(spec, "type"), "XmlTarificationId", i(spec, "id"), "TypeBaremeId", i(spec, "tb"),
                "SimulationPrixVente", fmt(prix), "SimulationApport", fmt(apport), "SimulationMontantFinance", fmt(finance),
                "SimulationValeurResiduelle", fmt(vr), "SimulationDepotGarantie", amount(f, "simulation_depot_garantie"),
                "SimulationDuree", String.valueOf(duree), "SimulationCoutGlobal", amount(f, "simulation_cout_global"),
                "SimulationCoutGlobalSansAssurance", amount(f, "simulation_cout_global_sans_assurance"),
                "SimulationCoutTotal", amount(f, "simulation_cout_global"),
                "SimulationCoutTotalApport", fmt(num(fv(f, "simulation_cout_global"), 0) + apport),
                "SimulationCoutTotalFd", amount(f, "simulation_bareme_fd_taux"), "SimulationTaeg", fmt(taux),
                "SimulationBaremeTicaReel", amount(f, "simulation_bareme_tica_reel"),
                "SimulationBaremeNiveauPrix", fv(f, "simulation_bareme_niveau_prix") == null ? "A" : fv(f, "simulation_bareme_niveau_prix"),
                "SimulationBaremePeriodicite", periodicite == null ? "12" : periodicite,
                "SimulationBaremeTvaAchat", amount(f, "simulation_bareme_tva_achat"), "SimulationBaremeTvaLoyer", amount(f, "simulation_bareme_tva_loyer"),
                "SimulationBaremeFraisHypotheque", amount(f, "simulation_bareme_frais_hypotheque"),
                "SimulationBaremeValeurAssureeComp", amount(f, "simulation_bareme_valeur_assuree_comp"),
                "SimulationCapitalAssure", amount(f, "simulation_capital_assure"), "SimulationQuotiteAdp1", amount(f, "simulation_quotite_adp_1"),
                "SimulationQuotiteAdp2", amount(f, "simulation_quotite_adp_2"), "SimulationKmAnnuel", "0",
                "SimulationOption", text(fv(f, "option")), "SimulationCommentaire", text(fv(f, "commentaire")),
                "SimulationMasterId", "0", "SimulationMinus", "0", "SimulationRegistrationFees", "0",
                "SimulationAdministrationFees", "0", "SimulationValeurResiduelleIntermediaire", "0",
                "StatutSimulationId", String.valueOf(flag == 8 ? 3 : flag == 9 ? 4 : flag == 20 ? 5 : flag >= 4 && flag <= 6 ? 2 : 1),
                "TypeClientId", client.equals("P") ? "9" : "10", "type_client", client, "TypeSimulationId", "1",
                "TypeVehiculeId", typeVeh.equals("BM") ? "1" : "2", "type_vehicule", typeVeh,
                "TypeLivraison", fv(f, "type_livraison"), "TypeNavigation", fv(f, "type_navigation"), "CurrencyId", "1",
                "ReportId", fv(f, "report") == null ? "0" : fv(f, "report"), "SaveAt", now(), "UpdatedAt", now(),
                "SimulationUserIdValideur", valideur == null ? "0" : String.valueOf(i(valideur, "UserId")),
                "SimulationUserIdProprietaire", String.valueOf(i(owner, "UserId")),
                "SimulationIsExpert", "true".equals(fv(f, "isExpert")), "SimulationCaution", "1".equals(fv(f, "simulation_caution")),
                "SimulationCoemprunteur", "1".equals(fv(f, "simulation_coemprunteur")),
                "TblSimulationBareme", obj("SimulationId", id, "SimulationBaremeTaux", fmt(taux),
                        "SimulationBaremeFdTaux", amount(f, "simulation_bareme_fd_taux"),
                        "SimulationBaremeTauxVariable", fv(f, "simulation_bareme_taux_variable") == null ? fmt(taux) : amount(f, "simulation_bareme_taux_variable"),
                        "SimulationBaremeFdPlafond", amount(f, "simulation_bareme_fd_plafond"),
                        "SimulationBaremeFdNbEcheance", amount(f, "simulation_bareme_fd_nb_echeance")));
        Integer moteurs = intOrNull(fv(f, "simulation_info_vehicule_nbr_moteur"));
        JsonObject veh = obj("SimulationId", id, "GenreVehiculeId", typeVeh.equals("BM") ? "1" : "2",
                "SimulationInfoVehMarque", text(fv(f, "simulation_info_vehicule_marque")),
                "SimulationInfoVehModele", text(fv(f, "simulation_info_vehicule_modele")),
                "SimulationInfoVehDateConstruction", fv(f, "date_construction_bateau") == null ? "" : fv(f, "date_construction_bateau"),
                "SimulationInfoVehEtat", "BO".equals(fv(f, "etat_vehicule")) ? "BO" : "BN",
                "SimulationInfoVehMoteur", text(fv(f, "simulation_info_vehicule_moteur")),
                "SimulationInfoVehPuissance", text(fv(f, "simulation_info_vehicule_puissance")),
                "SimulationInfoVehBiMoteur", moteurs != null && moteurs > 1);
        if (moteurs != null) {
            veh.add("SimulationInfoVehNbrMoteurs", obj("nombreMoteurId", moteurs, "nombreMoteurLibelle", moteurs + (moteurs > 1 ? " moteurs" : " moteur")));
        }
        d.add("TblSimulationInfoVeh", veh);
        JsonArray mens = new JsonArray();
        for (JsonElement e : asArray(itemsOf(f.get("mensualites")))) {
            JsonObject m = e.getAsJsonObject();
            mens.add(obj("SimulationMensualiteId", String.valueOf(ds.nextSeq++), "SimulationId", id,
                    "SimulationMensualiteDuree", String.valueOf((int) num(fv(m, "simulation_mensualite_duree"), 0)),
                    "SimulationMensualiteMontant", amount(m, "simulation_mensualite_montant"),
                    "SimulationMensualiteMontantSansAssurance", amount(m, "simulation_mensualite_montant_sans_assurance"),
                    "SimulationMensualiteMontantAss", amount(m, "simulation_mensualite_montant_ass")));
        }
        if (mens.size() == 0) {
            String e = fmt(echeance(finance, taux, duree, vr));
            mens.add(obj("SimulationMensualiteId", String.valueOf(ds.nextSeq++), "SimulationId", id, "SimulationMensualiteDuree",
                    String.valueOf(duree), "SimulationMensualiteMontant", e, "SimulationMensualiteMontantSansAssurance", e,
                    "SimulationMensualiteMontantAss", "0.0"));
        }
        d.add("TblSimulationMensualites", mens);
        JsonArray ass = new JsonArray();
        for (JsonElement e : assurances) {
            JsonObject a = e.getAsJsonObject();
            int pid = intOrNull(fv(a, "xml_produit") != null ? fv(a, "xml_produit") : fv(a, "xml_prestation"));
            String lib = fv(a, "xml_prestation_nom") == null ? str(products.get(pid), "XmlProduitLibelle") : fv(a, "xml_prestation_nom");
            ass.add(obj("SimulationId", id, "SimulationAssMontant", amount(a, "simulation_ass_montant"), "XmlProduitId", String.valueOf(pid),
                    "TblXmlProduit", obj("XmlProduitId", pid, "XmlProduitLibelle", lib), "conditionId", text(fv(a, "condition_id"))));
        }
        d.add("TblSimulationAsss", ass);
        String[] labels = {"", "Envoi par e-mail", "Impression", "Sauvegarde", "Demande d'intervention", "Demande de validation urgente",
                "Demande de modification", "Porte-prix", "Demande d'intervention validée", "Demande d'intervention refusée"};
        String label = flag == 20 ? "Transfert pour étude" : flag > 0 && flag < labels.length ? labels[flag] : "Action " + flag;
        String detail = "<b>" + label + "</b> par " + fullName(r.user);
        if (flag >= 4 && flag <= 6) {
            detail += " pour " + fullName(valideur) + (fv(f, "commentaire") == null ? "" : " : " + fv(f, "commentaire"));
        } else if (flag == 20) {
            JsonObject by = users.get(intOrNull(fv(f, "transfertBy")));
            detail += by == null || by == r.user ? "" : " pour le compte de " + fullName(by);
        } else if (flag == 1) {
            detail += " à " + String.join(", ", recipients);
        }
        process(ds, s, r.user, flag, detail, flag == 1);
        String lien = r.base + "pdf/simulation_" + s.id + ".pdf";
        String message = created ? "Simulation " + s.id + " enregistrée" : "Simulation " + s.id + " mise à jour";
        if (flag == 1) {
            JsonObject c = ds.clients.get(s.clientId);
            mail(r, "simulation", recipients, (i(spec, "marche") == 1 ? "CGI Finance" : "SGB Finance") + " : votre simulation de financement n° " + s.id,
                    "Bonjour" + (c == null ? "" : " " + str(c, "prenom") + " " + str(c, "nom")) + ",\n\nVoici la simulation de financement préparée par "
                            + fullName(owner) + " (" + str(sites.get(i(owner, "SiteId")), "SiteNomCommercial") + ") pour votre "
                            + text(fv(f, "simulation_info_vehicule_marque")) + " " + text(fv(f, "simulation_info_vehicule_modele"))
                            + " : " + euro(prix) + ", " + duree + " mois. Le détail est dans le document joint.", lien);
            message = "Simulation " + s.id + " envoyée à " + String.join(", ", recipients);
        } else if (flag >= 4 && flag <= 6) {
            message = "Demande d'intervention transmise à " + fullName(valideur);
        } else if (flag == 7) {
            message = "Porte-prix de la simulation " + s.id + " prêt";
        } else if (flag == 20) {
            message = "Simulation " + s.id + " transférée pour étude";
        }
        JsonObject o = obj("code", 200, "error", false, "message", message, "simulation_id", id, "simulation_lien", lien);
        if (s.clientId != null) {
            o.addProperty("client_id", s.clientId);
            o.addProperty("client_uid", str(ds.clients.get(s.clientId), "uid"));
        }
        return o;
    }

    private static JsonElement itemsOf(JsonElement e) {
        JsonObject o = e instanceof JsonObject ? (JsonObject) e : asObject(e);
        return o == null ? e : o.get("items");
    }

    private void process(Dataset ds, Sim s, JsonObject by, int flag, String statut, boolean mail) {
        s.di.getAsJsonArray("TblSimulationProcesss").add(obj("SimulationPrecessId", String.valueOf(ds.nextSeq++),
                "SimulationId", String.valueOf(s.id), "CreatedBy", fullName(by), "CreatedAt", now(), "Marking", String.valueOf(flag),
                "OriginSim", "android", "Statut", statut, "Ref", String.valueOf(s.id), "IsMail", mail ? "1" : "0",
                "SimulationEtId", String.valueOf(flag)));
        s.di.addProperty("UpdatedAt", now());
    }

    /** Monthly payment of a loan/lease: amount financed, annual rate %, months, residual value. */
    static double echeance(double capital, double taux, int n, double vr) {
        if (n <= 0) return 0;
        double t = taux / 1200;
        if (t == 0) return (capital - vr) / n;
        return Math.round((capital - vr / Math.pow(1 + t, n)) * t / (1 - Math.pow(1 + t, -n)) * 100) / 100.0;
    }

    /** Finds or creates the client of a getFipeREST call; blank client data keeps the previous one. */
    private Integer client(Dataset ds, JsonObject f, Integer previous) {
        String nom = fv(f, "simulation_info_client_nom");
        String prenom = fv(f, "simulation_info_client_prenom");
        String email = fv(f, "simulation_info_client_email");
        String tel = fv(f, "simulation_info_client_tel_port");
        JsonObject c = ds.clients.get(intOrNull(fv(f, "simulation_info_client_id")));
        if (c == null) c = findClient(ds, nom, prenom, email, tel);
        if (c == null && nom == null && prenom == null && email == null && tel == null) return previous;
        if (c == null) {
            c = obj("id", ds.nextClient++, "uid", "c-" + UUID.randomUUID().toString().substring(0, 8), "CreatedAt", now());
            ds.clients.put(i(c, "id"), c);
        }
        String[][] map = {{"nom", "simulation_info_client_nom"}, {"prenom", "simulation_info_client_prenom"},
                {"email", "simulation_info_client_email"}, {"email2", "simulation_info_client_email_2"},
                {"telPort", "simulation_info_client_tel_port"}, {"telDom", "simulation_info_client_tel_dom"}};
        for (String[] m : map) {
            if (fv(f, m[1]) != null) c.addProperty(m[0], fv(f, m[1]));
        }
        return i(c, "id");
    }

    private static JsonObject findClient(Dataset ds, String nom, String prenom, String email, String tel) {
        for (JsonObject c : ds.clients.values()) {
            if ((email != null && email.equalsIgnoreCase(str(c, "email")))
                    || (nom != null && prenom != null && tel != null && nom.equalsIgnoreCase(str(c, "nom"))
                    && prenom.equalsIgnoreCase(str(c, "prenom")) && tel.replace(" ", "").equals(String.valueOf(str(c, "telPort")).replace(" ", "")))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject clientExists(Req r) {
        JsonObject c = findClient(r.ds, r.get("clientNom"), r.get("clientPrenom"), r.get("clientMail"), r.get("clientTel"));
        return c == null ? obj("IsClientExist", false) : obj("IsClientExist", true, "client_id", i(c, "id"), "client_uid", str(c, "uid"));
    }

    private int simulationsOfClient(Dataset ds, Integer clientId) {
        int n = 0;
        for (Sim s : ds.sims.values()) n += !s.deleted && clientId != null && clientId.equals(s.clientId) ? 1 : 0;
        return n;
    }

    /** The DemandeIntervention JSON of a stored simulation (portfolio, DI list, client list). */
    private JsonObject diJson(Sim s, Dataset ds) {
        JsonObject o = s.di.deepCopy();
        JsonObject c = ds.clients.get(s.clientId);
        String id = String.valueOf(s.id);
        o.add("TblSimulationInfoClients", arr(obj("SimulationId", id, "SimulationInfoClientId", c == null ? "" : str(c, "id"),
                "SimulationInfoClientUId", c == null ? "" : str(c, "uid"), "SimulationInfoClientNom", c == null ? "" : text(str(c, "nom")),
                "SimulationInfoClientPrenom", c == null ? "" : text(str(c, "prenom")), "SimulationInfoClientEmail", c == null ? "" : text(str(c, "email")),
                "SimulationInfoClientEmail2", c == null ? "" : text(str(c, "email2")), "SimulationInfoClientTelDom", c == null ? "" : text(str(c, "telDom")),
                "SimulationInfoClientTelPort", c == null ? "" : text(str(c, "telPort")), "SimulationInfoClientPrecision", "0",
                "SimulationInfoClientDemande", false, "StatusClientId", "1", "CiviliteId", "0", "ContactHeureId", "0",
                "ContactTypeId", "0", "ContactUrgenceId", "33333", "Nbr_simulation", simulationsOfClient(ds, s.clientId))));
        JsonObject creator = users.get(i(s.di, "SimulationUserIdCreator"));
        JsonObject owner = users.get(i(s.di, "SimulationUserIdProprietaire"));
        put(o, "user_id", str(creator, "UserId"), "UserId", str(owner, "UserId"), "user_login", str(creator, "UserLogin"), "user_pw", "",
                "NomProprietaire", str(owner, "UserNom"), "PrenomProprietaire", str(owner, "UserPrenom"),
                "apporteur_id", i(owner, "SiteId"), "nbr_simulation", simulationsOfClient(ds, s.clientId));
        return o;
    }

    private List<Sim> visibleSims(Req r) {
        List<Sim> out = new ArrayList<>();
        for (Sim s : r.ds.sims.values()) {
            if (!s.deleted && visible(s, r.user)) out.add(s);
        }
        Collections.reverse(out);
        return out;
    }

    private JsonObject print(Req r) {
        Sim s = sim(r, r.get("simulation_id"));
        if (s == null) return fail(404, "Simulation " + r.get("simulation_id") + " inconnue");
        process(r.ds, s, r.user, 2, "<b>Impression</b> par " + fullName(r.user), false);
        return obj("code", 200, "error", false, "message", "Document de la simulation " + s.id + " prêt", "simulation_id",
                String.valueOf(s.id), "simulation_lien", r.base + "pdf/simulation_" + s.id + ".pdf");
    }

    /** api/getAllPortefeuille: search, createur, secteur, typologie, concessionnaire, date_debut, paging. */
    private JsonObject portefeuille(Req r) {
        JsonObject me = r.user;
        int myId = i(me, "UserId");
        int createur = (int) num(r.get("createur"), -1);
        int secteur = (int) num(r.get("secteur"), 1);
        int typologie = (int) num(r.get("typologie"), 1);
        int concession = (int) num(r.get("concessionnaire"), -1);
        int limit = Math.max(1, (int) num(r.get("limit"), 100));
        int offset = Math.max(0, (int) num(r.get("offset"), 0));
        String search = r.get("search") == null ? null : r.get("search").toLowerCase(Locale.ROOT).trim();
        String from = isoDate(r.get("date_debut"));
        Set<Integer> mine = network(me);
        mine.remove(myId);
        List<Sim> candidates = new ArrayList<>();
        if (fonction(me) == 3 && secteur == 3) { // autre secteur: simulations outside my network
            for (Sim s : r.ds.sims.values()) {
                if (!s.deleted && !visible(s, me)) candidates.add(0, s);
            }
        } else {
            candidates = visibleSims(r);
        }
        JsonArray out = new JsonArray();
        int skipped = 0;
        for (Sim s : candidates) {
            int creator = i(s.di, "SimulationUserIdCreator");
            int owner = i(s.di, "SimulationUserIdProprietaire");
            JsonObject c = r.ds.clients.get(s.clientId);
            boolean keep = createur == -1 || (createur == 1 && creator == myId) || (createur == 2 && mine.contains(creator))
                    || (createur == 3 && creator != myId && !mine.contains(creator)) || (createur == 4 && creator == rsId(me) && creator != myId);
            keep &= fonction(me) != 3 || secteur != 2 || (creator == myId && owner != myId);
            keep &= typologie < 2 || typologie > 3 || str(s.di, "TypeClientId").equals(typologie == 2 ? "9" : "10");
            keep &= concession == -1 || i(users.get(owner), "SiteId") == concession;
            keep &= from == null || str(s.di, "CreatedAt").compareTo(from) >= 0;
            if (keep && search != null) {
                String hay = (s.id + " " + (c == null ? "" : str(c, "nom") + " " + str(c, "prenom") + " " + str(c, "email")) + " "
                        + str(s.di.getAsJsonObject("TblSimulationInfoVeh"), "SimulationInfoVehMarque") + " "
                        + str(s.di.getAsJsonObject("TblSimulationInfoVeh"), "SimulationInfoVehModele")).toLowerCase(Locale.ROOT);
                keep = hay.contains(search);
            }
            if (keep && skipped++ >= offset * limit && out.size() < limit) out.add(diJson(s, r.ds));
        }
        return obj("data", out);
    }

    private JsonObject demandes(Req r) {
        int marche = (int) num(r.get("marche_id"), 0);
        JsonArray out = new JsonArray();
        for (Sim s : visibleSims(r)) {
            int flag = i(s.di, "SimulationActionId");
            if (i(s.di, "SimulationUserIdValideur") == i(r.user, "UserId") && (flag == 20 || (flag >= 4 && flag <= 6))
                    && (marche == 0 || i(s.di, "SimulationMarche") == marche)) {
                out.add(diJson(s, r.ds));
            }
        }
        return obj("data", out);
    }

    private JsonArray byClient(Req r) {
        JsonArray out = new JsonArray();
        for (Sim s : visibleSims(r)) {
            JsonObject c = r.ds.clients.get(s.clientId);
            if (c != null && str(c, "uid").equals(r.get("uid_client"))) out.add(diJson(s, r.ds));
        }
        return out;
    }

    private JsonArray mesSimulations(Req r) {
        JsonArray out = new JsonArray();
        for (Sim s : visibleSims(r)) {
            JsonObject c = r.ds.clients.get(s.clientId);
            out.add(obj("ID", s.id, "DATE_CREATION", frDate(str(s.di, "CreatedAt")), "NOM_CLIENT", c == null ? "" : text(str(c, "nom")),
                    "PRENOM_CLIENT", c == null ? "" : text(str(c, "prenom")), "PRIX_ACHAT", num(str(s.di, "SimulationPrixVente"), 0),
                    "MARCHE", i(s.di, "SimulationMarche"), "TYPE_CLIENT", str(s.di, "type_client"),
                    "TYPE_FINANCEMENT", i(s.di, "TypeFinancementId")));
        }
        return out;
    }

    private JsonObject delete(Req r) {
        JsonObject o = asObject(r.get("simulationIdJson"));
        JsonArray ids = o == null || !o.has("simulationId") ? new JsonArray() : asArray(o.get("simulationId"));
        List<String> done = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        for (JsonElement e : ids) {
            String id = stripQuotes(e);
            Sim s = sim(r, id);
            if (s != null) {
                s.deleted = true;
                done.add(id);
            } else {
                refused.add(id);
            }
        }
        return obj("error", 0, "code", 200, "deleted", el(done), "refused", el(refused),
                "description", done.size() + " simulation(s) supprimée(s)" + (refused.isEmpty() ? "" : ", refusée(s) : " + String.join(", ", refused)));
    }

    private JsonObject sendSimulation(Req r) {
        Sim s = sim(r, r.get("simulation_id"));
        String email = r.get("email") == null ? "" : r.get("email").trim();
        if (s == null || !EMAIL.matcher(email).matches()) {
            return obj("error", "true", "code", 404, "message", s == null ? "Simulation inconnue" : "Adresse e-mail invalide : " + email);
        }
        String lien = r.base + "pdf/simulation_" + s.id + ".pdf";
        mail(r, "simulation", Collections.singletonList(email), "Simulation de financement n° " + s.id,
                "Bonjour,\n\n" + fullName(r.user) + " vous transmet la simulation de financement n° " + s.id + " ("
                        + euro(num(str(s.di, "SimulationPrixVente"), 0)) + ", " + str(s.di, "SimulationDuree") + " mois).", lien);
        process(r.ds, s, r.user, 1, "<b>Envoi par e-mail</b> à " + email + " par " + fullName(r.user), true);
        return obj("error", false, "message", "Simulation " + s.id + " envoyée à " + email);
    }

    private JsonObject groupedMail(Req r) {
        JsonObject j = asObject(r.get("json"));
        if (j == null) return obj("mail_groupe_id", 0, "message", "Demande d'envoi illisible");
        List<String> to = new ArrayList<>();
        for (String k : new String[]{"destinataire_mail_1", "destinataire_mail_2"}) {
            if (fv(j, k) != null && EMAIL.matcher(fv(j, k).trim()).matches()) to.add(fv(j, k).trim());
        }
        List<Sim> list = new ArrayList<>();
        List<String> bad = new ArrayList<>();
        for (JsonElement e : asArray(j.get("simulations_id"))) {
            String id = stripQuotes(e);
            Sim s = "0".equals(id) ? null : sim(r, id);
            if (s == null) {
                bad.add(id);
            } else {
                list.add(s);
            }
        }
        if (to.isEmpty() || list.isEmpty() || !bad.isEmpty()) {
            return obj("mail_groupe_id", 0, "message", to.isEmpty() ? "Aucune adresse e-mail valide"
                    : !bad.isEmpty() ? "Envoi refusé : simulation(s) non enregistrée(s) ou inconnue(s) : " + String.join(", ", bad)
                    : "Aucune simulation sélectionnée");
        }
        int gid = r.ds.nextMailGroup++;
        List<String> links = new ArrayList<>();
        StringBuilder body = new StringBuilder("Bonjour " + text(fv(j, "prenom_client")) + " " + text(fv(j, "nom_client"))
                + ",\n\nVoici les simulations de financement préparées par " + fullName(r.user) + " :\n");
        for (Sim s : list) {
            links.add(r.base + "pdf/simulation_" + s.id + ".pdf");
            body.append("- n° ").append(s.id).append(" : ").append(euro(num(str(s.di, "SimulationPrixVente"), 0))).append(", ")
                    .append(str(s.di, "SimulationDuree")).append(" mois\n");
            process(r.ds, s, r.user, 1, "<b>Envoi groupé</b> n° " + gid + " à " + String.join(", ", to), true);
        }
        if (fv(j, "commentaire") != null) body.append("\n").append(fv(j, "commentaire"));
        mail(r, "groupe", to, "Vos simulations de financement (envoi n° " + gid + ")", body.toString(), links.toArray(new String[0]));
        return obj("mail_groupe_id", gid, "message", list.size() + " simulation(s) envoyée(s) à " + String.join(", ", to));
    }

    private JsonObject transfert(Req r) {
        Sim s = sim(r, r.get("simulation_id"));
        JsonObject valideur = users.get(intOrNull(r.get("id_valideur")));
        if (s == null || valideur == null) {
            return obj("error", "true", "success", false, "code", 404, "message", s == null ? "Simulation inconnue" : "Valideur inconnu");
        }
        JsonObject by = users.get(intOrNull(r.get("transfertBy")));
        s.di.addProperty("SimulationActionId", 20);
        s.di.addProperty("StatutSimulationId", "5");
        s.di.addProperty("SimulationUserIdValideur", String.valueOf(i(valideur, "UserId")));
        process(r.ds, s, r.user, 20, "<b>Transfert pour étude</b> par " + fullName(r.user)
                + (by == null || by == r.user ? "" : " pour le compte de " + fullName(by)), false);
        return obj("error", false, "success", true, "code", 200, "message", "Simulation " + s.id + " transférée pour étude");
    }

    private JsonObject setFlag(Req r) {
        Sim s = sim(r, r.get("simulation_id"));
        Integer flag = intOrNull(r.get("FLAG"));
        JsonObject valideur = users.get(intOrNull(r.get("id_valideur")));
        JsonObject owner = users.get(intOrNull(r.get("id_proprietaire")));
        if (s == null || flag == null || valideur == null) {
            return obj("error", "true", "code", 404, "message", s == null ? "Simulation inconnue" : "Paramètres incomplets");
        }
        s.di.addProperty("SimulationActionId", flag);
        s.di.addProperty("SimulationUserIdValideur", String.valueOf(i(valideur, "UserId")));
        if (owner != null) s.di.addProperty("SimulationUserIdProprietaire", String.valueOf(i(owner, "UserId")));
        process(r.ds, s, r.user, flag, "<b>Demande d'intervention</b> de " + fullName(r.user) + " pour " + fullName(valideur), false);
        return obj("error", false, "message", "Demande d'intervention enregistrée pour " + fullName(valideur));
    }

    private JsonObject demat(Req r) {
        Sim s = sim(r, r.get("simulation_id"));
        JsonObject c = s == null ? null : r.ds.clients.get(s.clientId);
        String email = c == null ? null : clean(str(c, "email"));
        if (s == null || email == null || !EMAIL.matcher(email).matches()) {
            String msg = s == null ? "Simulation inconnue" : "Le client n'a pas d'adresse e-mail valide";
            return obj("error", true, "message", msg, "data", obj("error", true, "message", msg));
        }
        String link = r.root + "app/dossier/" + str(c, "uid");
        mail(r, "demat", Collections.singletonList(email), "Votre dossier de financement en ligne",
                "Bonjour " + text(str(c, "prenom")) + " " + text(str(c, "nom")) + ",\n\nPour compléter votre dossier de financement n° " + s.id
                        + ", déposez vos pièces justificatives en ligne : " + link, link, r.base + "pdf/simulation_" + s.id + ".pdf");
        s.di.addProperty("DematClient", true);
        process(r.ds, s, r.user, i(s.di, "SimulationActionId"), "<b>Dossier dématérialisé</b> envoyé à " + email, true);
        String msg = "Lien envoyé au client (" + email + ")";
        return obj("error", false, "message", msg, "client_id", i(c, "id"), "data", obj("error", false, "message", msg));
    }

    // ------------------------------------------------------------------ documents

    private JsonObject documentTree(Req r) {
        Sim s = sim(r, r.get("simulation_id"));
        String client = s == null ? null : str(s.di, "type_client");
        JsonArray cats = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (client == null || !c.has("client") || str(c, "client").equals(client)) {
                c.remove("client");
                cats.add(c);
            }
        }
        return obj("categorie", cats);
    }

    private JsonObject piece(int id) {
        for (JsonElement c : data.getAsJsonArray("documents")) {
            for (JsonElement sc : c.getAsJsonObject().getAsJsonArray("sous_categorie")) {
                for (JsonElement p : sc.getAsJsonObject().getAsJsonArray("piece")) {
                    if (i(p.getAsJsonObject(), "id") == id) {
                        JsonObject o = p.getAsJsonObject().deepCopy();
                        o.addProperty("client", str(c.getAsJsonObject(), "client"));
                        return o;
                    }
                }
            }
        }
        return null;
    }

    private JsonArray documentTypes(Req r) {
        String client = "10".equals(r.get("typeClientId")) ? "E" : "P";
        JsonArray out = new JsonArray();
        for (int id = 100; id < 1000; id++) {
            JsonObject p = piece(id);
            if (p != null && (str(p, "client") == null || str(p, "client").equals(client))) {
                out.add(obj("DocumentTypeId", id, "DocumentTypeLibelle", str(p, "libelle"), "DocumentTypeLibelleCourt", str(p, "code")));
            }
        }
        return out;
    }

    private JsonObject addDocument(Req r) {
        JsonObject u = userByLogin(r.get("login"));
        String pw = r.get("password");
        if (u != null && pw != null && (pw.equals(str(u, "password")) || str(u, "password").equals(decrypt(pw))) && bool(u, "UserActif")) {
            r.user = u;
        } else if (r.user == null || r.get("login") != null) {
            return obj("error", "true", "message", "Identifiants invalides : reconnectez-vous");
        }
        JsonObject j = asObject(r.get("json"));
        Sim s = j == null ? null : sim(r, str(j, "simulation_id"));
        JsonObject piece = j == null ? null : piece(i(j, "id_piece_document"));
        byte[] bytes = null;
        try {
            String b64 = j == null ? null : str(j, "fichier_base64");
            bytes = b64 == null ? null : Base64.getMimeDecoder().decode(b64.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        if (s == null || piece == null || bytes == null || bytes.length == 0) {
            return obj("error", "true", "message", s == null ? "Simulation inconnue ou hors de votre portefeuille"
                    : piece == null ? "Type de pièce inconnu" : "Fichier vide ou illisible");
        }
        Doc d = new Doc();
        d.id = r.ds.docs.size() + 1;
        d.simId = s.id;
        d.pieceId = i(piece, "id");
        d.pieceLib = str(piece, "libelle");
        d.ext = fv(j, "ext_fichier") == null ? "jpeg" : fv(j, "ext_fichier").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        String name = fv(j, "nom_fichier") == null ? "document." + d.ext : fv(j, "nom_fichier");
        d.name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        d.date = now();
        d.bytes = bytes;
        r.ds.docs.put(d.id, d);
        process(r.ds, s, r.user, i(s.di, "SimulationActionId"), "<b>Pièce ajoutée</b> : " + d.pieceLib, false);
        return obj("error", false, "code", 200, "message", "Document ajouté : " + d.pieceLib, "simulation_id", s.id,
                "type_document", d.pieceLib, "image", docUrl(r, d));
    }

    private static String docUrl(Req r, Doc d) { return r.base + "uploads/" + d.id + "/" + d.name; }

    private JsonArray documents(Req r) {
        Sim s = sim(r, r.get("simulation_id"));
        JsonArray out = new JsonArray();
        for (Doc d : r.ds.docs.values()) {
            if (s != null && d.simId == s.id) {
                out.add(obj("url", docUrl(r, d), "libelle", d.name, "type_document_lib", d.pieceLib,
                        "type_document_id", String.valueOf(d.pieceId), "documentExt", d.ext));
            }
        }
        return out;
    }

    private static String mime(String ext) {
        switch (ext) {
            case "png": return "image/png";
            case "pdf": return "application/pdf";
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    // ------------------------------------------------------------------ outbox

    private void mail(Req r, String type, Collection<String> to, String subject, String body, String... links) {
        outbox.add(obj("id", outbox.size() + 1, "date", now(), "dataset", r.ds.name, "type", type,
                "from", "TariPro <noreply@cgi-finance.example>", "to", el(new ArrayList<>(to)), "subject", subject,
                "body", body, "links", el(Arrays.asList(links))));
    }

    // ------------------------------------------------------------------ PDF and HTML documents

    private byte[] simulationPdf(Sim s, Req r) {
        JsonObject d = s.di;
        JsonObject spec = r.ds.spec(i(d, "XmlTarificationId"));
        JsonObject veh = d.getAsJsonObject("TblSimulationInfoVeh");
        JsonObject c = r.ds.clients.get(s.clientId);
        JsonObject owner = users.get(i(d, "SimulationUserIdProprietaire"));
        JsonObject site = sites.get(i(owner, "SiteId"));
        int type = i(d, "TypeFinancementId");
        boolean lease = type == 2 || type == 3 || type == 7;
        boolean portePrix = i(d, "SimulationActionId") == 7;
        List<String> rows = new ArrayList<>();
        rows.add("Date\t" + frDate(str(d, "UpdatedAt")));
        rows.add("Conseiller\t" + fullName(owner) + " - " + str(site, "SiteNomCommercial") + ", " + str(site, "SiteVille"));
        if (!portePrix && c != null) {
            rows.add("#Client");
            rows.add("Nom\t" + text(str(c, "prenom")) + " " + text(str(c, "nom")) + ("10".equals(str(d, "TypeClientId")) ? " (professionnel)" : " (particulier)"));
            rows.add("Contact\t" + text(str(c, "email")) + "  " + text(str(c, "telPort")));
        }
        rows.add("#Bateau");
        rows.add("Marque et modèle\t" + str(veh, "SimulationInfoVehMarque") + " " + str(veh, "SimulationInfoVehModele"));
        rows.add("Type\t" + ("1".equals(str(d, "TypeVehiculeId")) ? "Bateau à moteur" : "Voilier") + ", "
                + ("BO".equals(str(veh, "SimulationInfoVehEtat")) ? "occasion (" + str(veh, "SimulationInfoVehDateConstruction") + ")" : "neuf"));
        if (!str(veh, "SimulationInfoVehMoteur").isEmpty()) {
            rows.add("Motorisation\t" + str(veh, "SimulationInfoVehMoteur") + " " + str(veh, "SimulationInfoVehPuissance"));
        }
        rows.add("#Financement");
        rows.add("Produit\t" + financementLib(type) + " - " + (spec == null ? "barème " + str(d, "XmlTarificationId") : str(spec, "lib")));
        rows.add("Prix de vente TTC\t" + euro(num(str(d, "SimulationPrixVente"), 0)));
        rows.add((lease ? "Premier loyer / apport" : "Apport") + "\t" + euro(num(str(d, "SimulationApport"), 0)));
        rows.add("Montant financé\t" + euro(num(str(d, "SimulationMontantFinance"), 0)));
        rows.add("Durée\t" + str(d, "SimulationDuree") + " mois, niveau de prix " + str(d, "SimulationBaremeNiveauPrix"));
        rows.add("Taux nominal annuel\t" + str(d, "SimulationTaeg").replace('.', ',') + " %");
        for (JsonElement e : d.getAsJsonArray("TblSimulationMensualites")) {
            JsonObject m = e.getAsJsonObject();
            rows.add((lease ? "Loyers" : "Mensualités") + "\t" + str(m, "SimulationMensualiteDuree") + " x "
                    + euro(num(str(m, "SimulationMensualiteMontant"), 0)) + " (hors assurance "
                    + euro(num(str(m, "SimulationMensualiteMontantSansAssurance"), 0)) + ")");
        }
        if (num(str(d, "SimulationValeurResiduelle"), 0) > 0) {
            rows.add((lease ? "Option d'achat finale" : "Dernière échéance (palier)") + "\t" + euro(num(str(d, "SimulationValeurResiduelle"), 0)));
        }
        if (num(str(d, "SimulationDepotGarantie"), 0) > 0) rows.add("Dépôt de garantie\t" + euro(num(str(d, "SimulationDepotGarantie"), 0)));
        if (num(str(d, "SimulationCoutGlobal"), 0) > 0) rows.add("Coût total du financement\t" + euro(num(str(d, "SimulationCoutGlobal"), 0)));
        JsonArray ass = d.getAsJsonArray("TblSimulationAsss");
        if (ass.size() > 0) {
            rows.add("#Prestations");
            for (JsonElement e : ass) {
                rows.add(str(e.getAsJsonObject().getAsJsonObject("TblXmlProduit"), "XmlProduitLibelle") + "\t"
                        + euro(num(str(e.getAsJsonObject(), "SimulationAssMontant"), 0)));
            }
        }
        if (!str(d, "SimulationCommentaire").isEmpty()) {
            rows.add("#Commentaire");
            rows.add(str(d, "SimulationCommentaire"));
        }
        rows.add("");
        rows.add("Simulation non contractuelle établie sous réserve d'acceptation du dossier par " + marketName(i(d, "SimulationMarche"))
                + ". Un crédit vous engage et doit être remboursé. Vérifiez vos capacités de remboursement avant de vous engager.");
        String title = (portePrix ? "Porte-prix" : "Simulation de financement") + " n° " + s.id + (r.ds == test ? " (TEST)" : "");
        return Pdf.render(title, marketName(i(d, "SimulationMarche")) + " - TariPro", rows);
    }

    /** Product sheets (/docs/.../fiche_loa.pdf, fiche_locassurance.pdf) and rate grids (other names). */
    private byte[] sheetPdf(String path, Req r) {
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        int only = name.contains("locassurance") ? 3 : name.contains("loa") ? 2 : 0;
        int market = path.toLowerCase(Locale.ROOT).contains("sgb") ? 2 : path.toLowerCase(Locale.ROOT).contains("cgi") ? 1 : 0;
        List<String> rows = new ArrayList<>();
        if (only != 0) {
            rows.add(financementLib(only) + " : le bateau est loué pendant la durée du contrat ; l'option d'achat finale permet d'en devenir propriétaire."
                    + (only == 3 ? " L'assurance du bateau est incluse dans le loyer." : ""));
        }
        for (JsonElement e : r.ds.specs) {
            JsonObject s = e.getAsJsonObject();
            if ((only != 0 && i(s, "type") != only) || (market != 0 && i(s, "marche") != market)) continue;
            rows.add("#" + str(s, "lib"));
            rows.add("Validité\tdu " + du(s) + " au " + au(s));
            double[] mt = doubles(s.getAsJsonArray("montant"));
            rows.add("Prix du bateau\t" + euro(mt[0]) + " à " + euro(mt[1]));
            for (JsonElement t : s.getAsJsonArray("tci")) {
                double[] v = doubles(t.getAsJsonArray());
                rows.add("De " + (int) v[0] + " à " + (int) v[1] + " mois\t" + String.format(Locale.FRANCE, "%.2f %%", v[2]) + " (niveau A, bateau neuf)");
            }
            if (s.has("vr")) {
                double[] vr = doubles(s.getAsJsonArray("vr"));
                rows.add("Valeur résiduelle\t" + (int) vr[0] + " % (de " + (int) vr[1] + " à " + (int) vr[2] + " %)");
            }
        }
        String title = only != 0 ? "Fiche produit " + financementLib(only) : "Grille tarifaire" + (market == 2 ? " SGB" : market == 1 ? " CGI" : "");
        return Pdf.render(title + (r.ds == test ? " (TEST)" : ""), "CGI Finance - TariPro", rows);
    }

    private String financementLib(int type) {
        for (JsonElement e : data.getAsJsonArray("ref_type_financement")) {
            if (i(e.getAsJsonObject(), "TypeFinancementId") == type) return str(e.getAsJsonObject(), "TypeFinancementLibelleLong");
        }
        return "Financement";
    }

    private String marketName(int id) {
        for (JsonElement e : data.getAsJsonArray("marches")) {
            if (i(e.getAsJsonObject(), "MarcheId") == id) return str(e.getAsJsonObject(), "nom");
        }
        return "CGI Finance";
    }

    /** "Mes vendeurs" page (R.string.pre_url_vendeur): ?login=..&password=<chiffrerMdp(pw)>. */
    private Reply vendeursPage(Req r) {
        JsonObject u = userByLogin(r.get("login"));
        String clear = decrypt(r.get("password"));
        if (u == null || clear == null || !clear.equals(str(u, "password")) || !bool(u, "UserActif")) {
            return html(401, "Accès refusé", "<p>Identifiant ou mot de passe invalide.</p>");
        }
        StringBuilder b = new StringBuilder("<p>" + esc(fullName(u)) + " - " + (fonction(u) == 3 ? "responsable secteur" : "vendeur") + "</p>");
        for (JsonObject s : visibleSites(u)) {
            b.append("<h2>").append(esc(str(s, "SiteNomCommercial"))).append(" (").append(esc(str(s, "SiteVille"))).append(")</h2>")
                    .append("<table><tr><th>Vendeur</th><th>Identifiant</th><th>E-mail</th><th>Téléphone</th><th>Statut</th><th>Simulations</th></tr>");
            for (JsonObject v : users.values()) {
                if (i(v, "SiteId") != i(s, "SiteId")) continue;
                int n = 0;
                for (Sim x : standard.sims.values()) n += !x.deleted && i(x.di, "SimulationUserIdProprietaire") == i(v, "UserId") ? 1 : 0;
                b.append("<tr><td>").append(esc(fullName(v))).append(fonction(v) == 2 ? " (super vendeur)" : "").append("</td><td>")
                        .append(esc(str(v, "UserLogin"))).append("</td><td>").append(esc(str(v, "UserMail"))).append("</td><td>")
                        .append(esc(str(v, "UserTel"))).append("</td><td>").append(bool(v, "UserActif") ? "actif" : "désactivé")
                        .append("</td><td>").append(n).append("</td></tr>");
            }
            b.append("</table>");
        }
        return html(200, "Mes vendeurs", b.toString());
    }

    /** App page (R.string.install_cgi_url), password reset form, and pages behind message URLs. */
    private Reply appPage(Req r) {
        String p = r.path;
        if (p.startsWith("/app/reset")) {
            String t = r.get("t");
            JsonObject u = t == null ? null : users.get(resetTokens.get(t));
            if (u == null) return html(404, "Lien expiré", "<p>Ce lien de réinitialisation n'est plus valable.</p>");
            String pw = r.get("mdp");
            if (pw != null && pw.length() >= 8) {
                u.addProperty("password", pw);
                resetTokens.remove(t);
                return html(200, "Mot de passe modifié", "<p>Le mot de passe du compte " + esc(str(u, "UserLogin")) + " a été changé.</p>");
            }
            return html(200, "Nouveau mot de passe", "<form method=\"post\"><input type=\"hidden\" name=\"t\" value=\"" + esc(t) + "\">"
                    + "<p>Compte " + esc(str(u, "UserLogin")) + "</p><p><input type=\"password\" name=\"mdp\" minlength=\"8\"> "
                    + (pw == null ? "" : "(8 caractères minimum) ") + "<button>Enregistrer</button></p></form>");
        }
        for (Dataset ds : new Dataset[]{r.ds, standard}) {
            for (JsonElement e : ds.messages) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("MediaUrl") && !p.equals("/app") && p.length() > 1 && subst(str(m, "MediaUrl"), r).endsWith(p)) {
                    String body = "<p>" + esc(str(m, "MediaLib")) + "</p><p>Du " + str(m, "MediaDateDebut") + " au " + str(m, "MediaDateFin") + "</p>";
                    if (i(m, "MediaTypeId") == 6) body += "<p><i>Vidéo de présentation (lecture en ligne).</i></p>";
                    return html(200, str(m, "MediaLibCourt"), body);
                }
            }
        }
        if (p.startsWith("/app/dossier/")) {
            for (Dataset ds : new Dataset[]{r.ds, standard}) {
                for (JsonObject c : ds.clients.values()) {
                    if (p.endsWith("/" + str(c, "uid"))) return dossierPage(ds, c, r);
                }
            }
        }
        String latest = str(data, "app_version");
        for (JsonElement e : standard.messages) {
            if (i(e.getAsJsonObject(), "MediaTypeId") == 3) latest = str(e.getAsJsonObject(), "MediaVersionNumero");
        }
        if (!p.equals("/") && !p.equals("/app")) return html(404, "Page introuvable", "<p>" + esc(p) + "</p>");
        return html(200, "TariPro pour tablette", "<p>Application de tarification des financements bateaux CGI Finance / SGB Finance.</p>"
                + "<p>Version installée de référence : " + esc(str(data, "app_version")) + " - dernière version publiée : " + esc(latest) + ".</p>"
                + "<p>L'installation se fait depuis le magasin d'applications de votre flotte de tablettes ; contactez votre responsable secteur.</p>");
    }

    /** Client page behind the dematClient link: his files, the pieces to provide and those received. */
    private Reply dossierPage(Dataset ds, JsonObject c, Req r) {
        StringBuilder b = new StringBuilder("<p>" + esc(text(str(c, "prenom")) + " " + text(str(c, "nom"))) + "</p>");
        for (Sim s : ds.sims.values()) {
            if (s.deleted || !Integer.valueOf(i(c, "id")).equals(s.clientId)) continue;
            b.append("<h2>Dossier n° ").append(s.id).append(" - ").append(esc(financementLib(i(s.di, "TypeFinancementId")))).append(", ")
                    .append(esc(euro(num(str(s.di, "SimulationPrixVente"), 0)))).append("</h2><ul>");
            for (JsonElement cat : data.getAsJsonArray("documents")) {
                String client = str(cat.getAsJsonObject(), "client");
                if (client != null && !client.equals(str(s.di, "type_client"))) continue;
                for (JsonElement sc : cat.getAsJsonObject().getAsJsonArray("sous_categorie")) {
                    for (JsonElement pe : sc.getAsJsonObject().getAsJsonArray("piece")) {
                        boolean recu = false;
                        for (Doc d : ds.docs.values()) recu |= d.simId == s.id && d.pieceId == i(pe.getAsJsonObject(), "id");
                        b.append("<li>").append(esc(str(pe.getAsJsonObject(), "libelle"))).append(recu ? " : reçu" : " : à fournir").append("</li>");
                    }
                }
            }
            b.append("</ul><p><a href=\"").append(r.root).append(ds.prefix).append("pdf/simulation_").append(s.id).append(".pdf\">Simulation</a></p>");
        }
        return html(200, "Votre dossier de financement", b.toString());
    }

    // ------------------------------------------------------------------ small helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        put(o, kv);
        return o;
    }

    static void put(JsonObject o, Object... kv) {
        for (int k = 0; k + 1 < kv.length; k += 2) o.add((String) kv[k], el(kv[k + 1]));
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(Object... xs) { return (JsonArray) el(Arrays.asList(xs)); }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) { return (int) num(str(o, k), 0); }

    static boolean bool(JsonObject o, String k) {
        String s = str(o, k);
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        if (o.has(k)) {
            for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsInt());
        }
        return out;
    }

    static double[] doubles(JsonArray a) {
        double[] d = new double[a.size()];
        for (int k = 0; k < d.length; k++) d[k] = a.get(k).getAsDouble();
        return d;
    }

    static String clean(String s) { return s == null || s.trim().isEmpty() || s.trim().equalsIgnoreCase("null") ? null : s; }

    static String text(String s) { return clean(s) == null ? "" : s; }

    /** Field of a parsed app JSON, read tolerantly (numbers, booleans and text alike). */
    static String fv(JsonObject o, String k) { return clean(str(o, k)); }

    static String amount(JsonObject o, String k) { return fmt(num(fv(o, k), 0)); }

    static double num(String s, double def) {
        if (s == null) return def;
        try {
            return Double.parseDouble(s.trim().replace(',', '.').replace(" ", ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Integer intOrNull(String s) {
        double d = num(clean(s), Double.NaN);
        return Double.isNaN(d) ? null : (int) d;
    }

    static String fmt(double d) { return String.valueOf(Math.round(d * 100) / 100.0); }

    static String euro(double d) { return String.format(Locale.FRANCE, "%,.2f €", d).replace('\u202f', ' ').replace('\u00a0', ' '); }

    static String stripQuotes(JsonElement e) {
        String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return s.replace("\"", "").replace("\\", "").trim();
    }

    static JsonObject asObject(Object v) {
        JsonElement e = v instanceof JsonElement ? (JsonElement) v : v == null ? null : new JsonPrimitive(v.toString());
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException x) {
                return null;
            }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray asArray(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException x) {
                return new JsonArray();
            }
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String subst(String s, Req r) { return s == null ? null : s.replace("{base}", r.base).replace("{root}", r.root); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String day(Date d) { return new SimpleDateFormat("yyyy-MM-dd").format(d); }

    /** "yyyy-MM-dd ..." to "dd/MM/yyyy". */
    static String frDate(String iso) {
        return iso == null || iso.length() < 10 ? "" : iso.substring(8, 10) + "/" + iso.substring(5, 7) + "/" + iso.substring(0, 4);
    }

    /** "dd/MM/yyyy" (or ISO) to "yyyy-MM-dd", null when unreadable. */
    static String isoDate(String s) {
        if (s == null) return null;
        Matcher m = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})").matcher(s);
        if (m.find()) return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        return s.matches("\\d{4}-\\d{2}-\\d{2}.*") ? s.substring(0, 10) : null;
    }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
