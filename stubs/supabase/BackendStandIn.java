// Stand-in for the app's hosted backend (Supabase-style auth, RPC, storage and functions), which
// cannot be had here: a small HTTP server on this machine; see the class comment.
package supabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's hosted backend, which can't be had here: a small HTTP server on this machine
 * that answers the Supabase-style routes the app calls through BackendApi and BackendClient (/auth/v1,
 * /rest/v1/rpc/dw_* and ea_*, /storage/v1/object, /functions/v1/dw-call-config) and the check-ins of the
 * attendance service (/team-api/v1/attendance), and the team work, forms and links services
 * (/team-api/v1/work, forms, links; form links point at this server, a join link takes the app's /c/ form), and company people and workspace
 * (/team-api/v1/company-people, company-workspace), and document recovery (/team-api/v1/documents, document-copy). Everything is kept in
 * memory while it runs: accounts, contacts, chats and their messages, calls, company groups, forms,
 * action requests, reminders, forms' approval processes and requests, audit forms' actions, scheduled messages (sent as their author once due, checked at each request, by
 * {@link #clock}, which a run may set ahead), announcements and professional profiles. Sign-in is a plain stand-in: any
 * e-mail can sign up and sign in with its password, and the tokens it issues are accepted by the other
 * routes. Users named as administrators when it starts get the admin role. It has no translation
 * engine and no catalogues of its own (language packs, mini-app packs, courses): those answer
 * "unavailable" or empty. Run: java supabase.BackendStandIn [port] [admin e-mail...]
 */
public final class BackendStandIn {
    /** An RPC body: the signed-in user (null for anonymous calls) and the JSON arguments. */
    interface Rpc {
        Object call(User me, JSONObject args) throws JSONException;
    }

    /** A refusal that becomes an HTTP error with a PostgREST-style body. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class User {
        final String id = UUID.randomUUID().toString();
        String email, password, displayName = "", nickname = "", phone = "", region = "", language = "English";
        String role = "user", avatarUrl = "", createdAt = now();
        boolean active = true;
        long signedInAt;
        /** When a chat last left this user's set (removed, left or deleted), which moves the inbox's revision. */
        long leftAt;
        final Map<String, Boolean> grants = new HashMap<>();
        JSONObject professional;
    }

    static final class Contact {
        final String id = UUID.randomUUID().toString();
        String requesterId, targetId, status = "pending", reviewState = "", createdAt = now();
    }

    static final class Conversation {
        String id = UUID.randomUUID().toString();
        String type, title, ownerId, avatarUrl = "", createdAt = now();
        long version;
        boolean discoverable;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
    }

    static final class Message {
        final String id = UUID.randomUUID().toString();
        long seq;
        String conversationId, senderId, createdAt = now(), deliveredAt = "", readAt = "";
        JSONObject fields;
        boolean deleted, edited, important;
        final Set<String> openedBy = new LinkedHashSet<>();
        final Set<String> readBy = new LinkedHashSet<>();
        final Set<String> starredBy = new LinkedHashSet<>();
        final Set<String> hiddenFor = new LinkedHashSet<>();
        final Map<String, String> reactions = new LinkedHashMap<>();
    }

    /** A text to be sent into a group by its author when due; only its author sees it. */
    static final class Schedule {
        final String id = UUID.randomUUID().toString();
        String conversationId, senderId, body, dueAt, clientRequestId, status = "scheduled", errorCode = "", createdAt = now();
        int revision = 1;
    }

    static final class Company {
        final String id = UUID.randomUUID().toString();
        String name, handle, description, website, contactEmail, ownerId, conversationId, iconUrl = "", status = "pending";
        final Set<String> members = new LinkedHashSet<>();
    }

    /** A request to join a company group, reviewed by the group's owner. */
    static final class JoinRequest {
        final String id = UUID.randomUUID().toString();
        String companyId, userId, status = "pending", createdAt = now();
    }

    /** A call: its room is its id; the invited are the members of its chat or the people named. */
    static final class Call {
        final String id = UUID.randomUUID().toString();
        String callerId, targetId = "", conversationId, callType, state = "requested", transport, callTime = now(), endedAt = "";
        boolean answered;
        final Set<String> invited = new LinkedHashSet<>();
        final List<JSONObject> signals = new ArrayList<>();
    }

    /** A form published into a conversation, with the answers given to it. */
    static final class Form {
        final String id = UUID.randomUUID().toString();
        String ownerId, conversationId, status = "open", createdAt = now();
        JSONObject body;
        // Its space settings (who may answer, who sees results, rankings, pass mark), versioned.
        String audience = "group", resultsMode = "organizer";
        boolean ranking;
        int passPercent, version = 1;
        final Set<String> rankingConsents = new HashSet<>();
        final List<JSONObject> answers = new ArrayList<>();
    }

    /** An action request made in a group: assignees each keep a status; every change bumps the revision. */
    static final class ActionRequest {
        final String id = UUID.randomUUID().toString();
        String conversationId, creatorId, title, dueAt, sourceMessageId, createdAt = now();
        int revision = 1;
        boolean closed;
        final Map<String, String> assignees = new LinkedHashMap<>();
    }

    static final class Reminder {
        String id, conversationId, creatorId, recipientId, title, dueAt, state = "scheduled", createdAt = now();
        int revision;
    }

    static final class Room {
        final String id = UUID.randomUUID().toString();
        String gameId, inviteCode;
        Object options;
        long version;
        final List<JSONObject> moves = new ArrayList<>();
        final Set<String> peers = new LinkedHashSet<>();
    }

    private final HttpServer server;
    private HttpsServer secureServer;
    private final String anonKey = "sb_publishable_" + UUID.randomUUID();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> adminEmails = new LinkedHashSet<>();
    private final Map<String, Rpc> rpcs = new HashMap<>();

    // State, guarded by this.
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> otpTokens = new HashMap<>();
    private final Map<String, Contact> contacts = new LinkedHashMap<>();
    private final Map<String, String> inviteCodes = new HashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private long messageSeq;
    private final List<JSONObject> statuses = new ArrayList<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final Map<String, JoinRequest> joinRequests = new LinkedHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final Map<String, String> missedCallsSeen = new HashMap<>();
    private final Map<String, Form> forms = new LinkedHashMap<>();
    /** A group's Work projects (no tasks are kept). */
    private final Map<String, JSONObject> projects = new LinkedHashMap<>();
    private final Map<String, ActionRequest> actionRequests = new LinkedHashMap<>();
    private final Map<String, Reminder> reminders = new LinkedHashMap<>();
    /** A form's approval process (its stages and their approvers) and the approval requests started on its answers. */
    private final Map<String, JSONObject> workflows = new HashMap<>();
    private final Map<String, JSONObject> approvalRequests = new LinkedHashMap<>();
    /** An audit form's corrective actions, and each action's history (newest first). */
    private final Map<String, JSONObject> auditActions = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> actionHistory = new HashMap<>();
    private final Map<String, Schedule> schedules = new LinkedHashMap<>();
    /** The time scheduled messages fall due by. */
    public volatile java.time.Clock clock = java.time.Clock.systemUTC();
    private final Map<String, String> directoryCompanies = new LinkedHashMap<>();
    private final Map<String, JSONObject> groupRequests = new LinkedHashMap<>();
    private final Map<String, JSONObject> groupInvites = new LinkedHashMap<>();
    private final Map<String, JSONObject> companyChecks = new HashMap<>();
    private final Map<String, Set<String>> pinnedForms = new HashMap<>();
    private final Map<String, JSONObject> formMedia = new HashMap<>();
    /** The bytes each form attachment was given by its PUT. */
    private final Map<String, byte[]> formMediaBytes = new HashMap<>();
    private final List<JSONObject> corrections = new ArrayList<>();
    private final List<JSONObject> featureInterest = new ArrayList<>();
    private final Map<String, String> broadcastStates = new HashMap<>();
    private final List<JSONObject> broadcasts = new ArrayList<>();
    private final Map<String, JSONObject> installations = new LinkedHashMap<>();
    private final Map<String, JSONObject> deviceIdentities = new LinkedHashMap<>();
    private final Map<String, JSONObject> modelSources = new LinkedHashMap<>();
    private final Map<String, JSONObject> transfers = new LinkedHashMap<>();
    /** Document recovery: phones registered for it (user and secret), who keeps a verified copy of a chat document, the challenges out, and copies asked of colleagues with the chunks shared into them. */
    private final Map<String, JSONObject> documentDevices = new HashMap<>();
    private final Map<String, Set<String>> documentHolders = new HashMap<>();
    private final Map<String, JSONObject> documentChallenges = new HashMap<>();
    private final Map<String, JSONObject> copyRequests = new LinkedHashMap<>();
    private final Map<String, byte[]> copyChunks = new HashMap<>();
    private final List<JSONObject> transferSignals = new ArrayList<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<JSONObject> trailResults = new ArrayList<>();
    private final List<JSONObject> checkIns = new ArrayList<>();
    private final List<JSONObject> sites = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();

    private BackendStandIn(int port, String... admins) throws IOException {
        for (String admin : admins) adminEmails.add(normalize(admin));
        registerRpcs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server on the loopback address; port 0 picks a free one. */
    public static BackendStandIn start(int port, String... admins) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port, admins);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 54321;
        String[] admins = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
        BackendStandIn standIn = start(port, admins);
        System.out.println("backend stand-in at " + standIn.url() + " anon key " + standIn.anonKey());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The same service over HTTPS on 127.0.0.1 (started on first use), for the screens that accept
     * only an https backend: its certificate is self-signed for 127.0.0.1, made now by the JDK's
     * keytool, and this JVM's HTTPS connections are set to trust it.
     */
    public synchronized String httpsUrl() throws Exception {
        if (secureServer == null) {
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process make = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
            make.getInputStream().readAllBytes();
            if (make.waitFor() != 0) throw new IOException("keytool could not make the stand-in's certificate");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            store.delete();
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            secureServer.setHttpsConfigurator(new HttpsConfigurator(context));
            secureServer.createContext("/", this::handle);
            secureServer.setExecutor(Executors.newCachedThreadPool());
            secureServer.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        return "https://127.0.0.1:" + secureServer.getAddress().getPort();
    }

    public String anonKey() {
        return anonKey;
    }

    public void stop() {
        server.stop(0);
        if (secureServer != null) secureServer.stop(0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] raw = readAll(exchange.getRequestBody());
            if (!anonKey.equals(exchange.getRequestHeaders().getFirst("apikey"))
                    && !path.startsWith("/storage/v1/object/public/") && !path.startsWith("/storage/v1/object/sign/")
                    && !path.startsWith("/team-api/v1/")) {
                throw new Fail(401, "401", "Invalid API key");
            }
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            String token = bearer == null ? "" : bearer.replaceFirst("(?i)^Bearer\\s+", "").trim();
            if (path.startsWith("/storage/v1/object/") && (method.equals("GET") || method.equals("HEAD"))) {
                serveObject(exchange, path, query);
                return;
            }
            if (path.startsWith("/team-api/v1/document-copy/") && method.equals("GET")) {
                serveCopyChunk(exchange, path, token);
                return;
            }
            if (path.startsWith("/team-api/v1/form-media/") && method.equals("GET")) {
                serveFormMedia(exchange, path.substring("/team-api/v1/form-media/".length()), token);
                return;
            }
            JSONObject json = raw.length == 0 || path.startsWith("/storage/v1/object/") || path.startsWith("/team-api/v1/form-media/")
                    || path.startsWith("/team-api/v1/document-copy/") ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8).trim().isEmpty() ? "{}" : new String(raw, StandardCharsets.UTF_8));
            synchronized (this) {
                deliverDueSchedules();
                if (path.startsWith("/auth/v1/")) {
                    body = auth(method, path.substring("/auth/v1/".length()), query, json, token);
                } else if (path.startsWith("/rest/v1/rpc/")) {
                    String name = path.substring("/rest/v1/rpc/".length());
                    Rpc rpc = rpcs.get(name);
                    if (rpc == null) {
                        throw new Fail(404, "PGRST202", "Could not find the function public." + name + " in the schema cache");
                    }
                    User me = token.isEmpty() || token.equals(anonKey) ? null : userFor(token);
                    if (me == null && !name.equals("dw_nickname_available") && !name.equals("dw_translate")) {
                        throw new Fail(401, "28000", "JWT expired or invalid");
                    }
                    body = rpc.call(me, json);
                } else if (path.startsWith("/storage/v1/object/")) {
                    body = storage(path.substring("/storage/v1/object/".length()), raw, exchange, token, json);
                } else if (path.equals("/team-api/v1/attendance")) {
                    body = attendance(userFor(token), json.optString("action_value"), payload(json));
                } else if (path.equals("/team-api/v1/work")) {
                    body = work(userFor(token), json.optString("action_value"), payload(json));
                } else if (path.equals("/team-api/v1/forms")) {
                    body = rpcs.get("dw_team_forms").call(userFor(token), json);
                } else if (path.startsWith("/team-api/v1/form-media/") && method.equals("PUT")) {
                    // A prepared form attachment's bytes: it is ready once they match what was announced.
                    userFor(token);
                    JSONObject attachment = formMedia.get(path.substring("/team-api/v1/form-media/".length()));
                    if (attachment == null) throw new Fail(404, "404", "Not found");
                    if (raw.length != attachment.optLong("size")) throw new Fail(400, "22023", "The upload does not match its size.");
                    formMediaBytes.put(attachment.getString("id"), raw);
                    body = new JSONObject().put("attachment", attachment.put("state", "ready"));
                } else if (path.equals("/team-api/v1/company-people") || path.equals("/team-api/v1/company-workspace")) {
                    body = companyMembers(userFor(token), json.optString("action_value"), payload(json));
                } else if (path.equals("/team-api/v1/documents")) {
                    body = documents(userFor(token), json.optString("action_value"), payload(json));
                } else if (path.startsWith("/team-api/v1/document-copy/") && method.equals("PUT")) {
                    body = putCopyChunk(userFor(token), exchange, path, raw);
                } else if (path.equals("/team-api/v1/links")) {
                    userFor(token);
                    body = new JSONObject().put("link", new JSONObject().put("url", "https://app.links.example/c/" + UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
                } else if (path.equals("/functions/v1/dw-call-config")) {
                    userFor(token);
                    body = new JSONObject().put("iceServers", new JSONArray().put(
                            new JSONObject().put("urls", new JSONArray().put("stun:127.0.0.1:3478"))));
                } else {
                    throw new Fail(404, "404", "Not found");
                }
            }
        } catch (Fail fail) {
            status = fail.status;
            body = new JSONObject(Map.of("code", fail.code, "message", String.valueOf(fail.getMessage())));
        } catch (Exception e) {
            status = 400;
            body = new JSONObject(Map.of("code", "22023", "message", String.valueOf(e.getMessage())));
        }
        byte[] out = body == null ? new byte[0] : (body instanceof String ? JSONObject.quote((String) body) : body.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---- auth ----

    private Object auth(String method, String route, String query, JSONObject body, String token) throws JSONException {
        switch (route) {
            case "health":
                return new JSONObject().put("name", "GoTrue").put("description", "backend stand-in");
            case "signup": {
                String email = normalize(body.optString("email"));
                String password = body.optString("password");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "400", "Unable to validate email address: invalid format");
                if (password.length() < 6) throw new Fail(422, "422", "Password should be at least 6 characters");
                if (findByEmail(email) != null) throw new Fail(422, "422", "User already registered");
                JSONObject data = body.optJSONObject("data") == null ? new JSONObject() : body.optJSONObject("data");
                String nickname = data.optString("nickname").trim().toLowerCase(Locale.ROOT);
                if (!nickname.isEmpty() && findByNickname(nickname) != null) throw new Fail(422, "23505", "duplicate key value violates unique constraint nickname");
                User user = new User();
                user.email = email;
                user.password = password;
                user.displayName = data.optString("display_name");
                user.nickname = nickname;
                user.phone = data.optString("phone");
                user.region = data.optString("region");
                user.language = data.optString("language", "English");
                if (adminEmails.contains(email)) user.role = "admin";
                users.put(user.id, user);
                issueOtp(user, "signup", query);
                return session(user);
            }
            case "token": {
                String grant = query == null ? "" : query.replaceAll(".*grant_type=([^&]*).*", "$1");
                User user;
                if (grant.equals("refresh_token")) {
                    String id = refreshTokens.remove(body.optString("refresh_token"));
                    if (id == null) throw new Fail(400, "400", "Invalid Refresh Token: Refresh Token Not Found");
                    user = users.get(id);
                } else {
                    user = findUser(body.optString("email"));
                    if (user == null || !user.password.equals(body.optString("password"))) {
                        throw new Fail(400, "400", "Invalid login credentials");
                    }
                }
                if (!user.active) throw new Fail(403, "42501", "User is banned");
                return session(user);
            }
            case "user": {
                User user = userFor(token);
                if (method.equals("PUT")) {
                    if (body.has("password")) {
                        if (body.optString("password").length() < 6) throw new Fail(422, "422", "Password should be at least 6 characters");
                        user.password = body.optString("password");
                    }
                    if (body.has("email")) user.email = normalize(body.optString("email"));
                    JSONObject data = body.optJSONObject("data");
                    if (data != null) applyProfile(user, data);
                }
                return userJson(user);
            }
            case "verify": {
                String id = otpTokens.remove(body.optString("token_hash"));
                if (id == null || !users.containsKey(id)) throw new Fail(403, "403", "Email link is invalid or has expired");
                return session(users.get(id));
            }
            case "resend":
            case "recover": {
                User user = findUser(body.optString("email"));
                if (user != null) issueOtp(user, body.optString("type", route.equals("recover") ? "recovery" : route), query);
                return new JSONObject();
            }
            case "logout": {
                // As the service's default (global) scope: every session of the user ends, refresh tokens too.
                String id = accessTokens.get(token);
                if (id != null) {
                    accessTokens.values().removeIf(id::equals);
                    refreshTokens.values().removeIf(id::equals);
                }
                return null;
            }
            default:
                throw new Fail(404, "404", "Not found");
        }
    }

    /**
     * No mail leaves this machine: the one-time token, and the link the mail would carry (the redirect the app
     * asked for with the token hash and type, as the service's mail template builds it), are printed.
     */
    private void issueOtp(User user, String type, String query) {
        String hash = randomHex(20);
        otpTokens.put(hash, user.id);
        System.out.println("backend stand-in: " + type + " token_hash for " + user.email + ": " + hash);
        String redirect = query == null || !query.contains("redirect_to=") ? ""
                : URLDecoder.decode(query.replaceAll(".*redirect_to=([^&]*).*", "$1"), StandardCharsets.UTF_8);
        if (!redirect.isEmpty()) {
            System.out.println("backend stand-in: " + type + " link for " + user.email + ": " + redirect
                    + (redirect.contains("?") ? "&" : "?") + "token_hash=" + hash + "&type=" + type);
        }
    }

    private JSONObject session(User user) throws JSONException {
        user.signedInAt = Instant.now().getEpochSecond();
        long exp = Instant.now().getEpochSecond() + 3600;
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = b64(new JSONObject().put("sub", user.id).put("email", user.email)
                .put("role", "authenticated").put("exp", exp).toString());
        String access = header + "." + payload + "." + randomHex(16);
        String refresh = randomHex(24);
        accessTokens.put(access, user.id);
        refreshTokens.put(refresh, user.id);
        return new JSONObject().put("access_token", access).put("token_type", "bearer").put("expires_in", 3600)
                .put("expires_at", exp).put("refresh_token", refresh).put("user", userJson(user));
    }

    private JSONObject userJson(User user) throws JSONException {
        return new JSONObject().put("id", user.id).put("email", user.email).put("role", "authenticated")
                .put("email_confirmed_at", user.createdAt).put("created_at", user.createdAt)
                .put("user_metadata", new JSONObject().put("display_name", user.displayName).put("nickname", user.nickname)
                        .put("phone", user.phone).put("region", user.region).put("language", user.language)
                        .put("avatar_url", user.avatarUrl))
                .put("app_metadata", new JSONObject().put("role", user.role).put("organization_id", organizationOf(user)));
    }

    /** The company the user acts for: the first company group they own or were accepted into. */
    private String organizationOf(User user) {
        for (Company company : companies.values()) if (company.members.contains(user.id)) return company.id;
        return "";
    }

    private void applyProfile(User user, JSONObject data) {
        if (data.has("display_name")) user.displayName = data.optString("display_name");
        if (data.has("phone")) user.phone = data.optString("phone");
        if (data.has("region")) user.region = data.optString("region");
        if (data.has("language")) user.language = data.optString("language");
        if (data.has("avatar_url")) user.avatarUrl = data.optString("avatar_url");
        if (data.has("nickname")) {
            String nickname = data.optString("nickname").trim().toLowerCase(Locale.ROOT);
            User other = findByNickname(nickname);
            if (other != null && other != user) throw new Fail(409, "23505", "nickname already in use");
            user.nickname = nickname;
        }
    }

    private User userFor(String token) {
        String id = accessTokens.get(token);
        User user = id == null ? null : users.get(id);
        if (user == null) throw new Fail(401, "28000", "invalid JWT");
        return user;
    }

    private User findByEmail(String email) {
        for (User user : users.values()) if (user.email.equals(email)) return user;
        return null;
    }

    private User findByNickname(String nickname) {
        if (nickname.isEmpty()) return null;
        for (User user : users.values()) if (user.nickname.equals(nickname)) return user;
        return null;
    }

    /** A user named by e-mail, @nickname or id. */
    private User findUser(String identifier) {
        String key = normalize(identifier);
        if (key.startsWith("@")) return findByNickname(key.substring(1));
        User user = findByEmail(key);
        if (user == null) user = users.get(identifier == null ? "" : identifier.trim());
        return user != null ? user : findByNickname(key);
    }

    // ---- storage ----

    private Object storage(String rest, byte[] raw, HttpExchange exchange, String token, JSONObject json) throws JSONException {
        if (rest.startsWith("sign/")) {
            userFor(token);
            String key = URLDecoder.decode(rest.substring("sign/".length()), StandardCharsets.UTF_8);
            if (!objects.containsKey(key)) throw new Fail(404, "404", "Object not found");
            String signature = randomHex(16);
            otpTokens.put("sign:" + signature, key);
            return new JSONObject().put("signedURL", "/object/sign/" + key + "?token=" + signature);
        }
        userFor(token);
        String key = URLDecoder.decode(rest, StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equalsIgnoreCase("DELETE")) {
            objects.remove(key);
            return new JSONObject().put("message", "Successfully deleted");
        }
        objects.put(key, raw);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        objectTypes.put(key, type == null ? "application/octet-stream" : type);
        return new JSONObject().put("Key", key);
    }

    private void serveObject(HttpExchange exchange, String path, String query) throws IOException {
        String key;
        if (path.startsWith("/storage/v1/object/sign/")) {
            key = URLDecoder.decode(path.substring("/storage/v1/object/sign/".length()), StandardCharsets.UTF_8);
            String signature = query == null ? "" : query.replaceAll(".*token=([^&]*).*", "$1");
            synchronized (this) {
                if (!key.equals(otpTokens.get("sign:" + signature))) key = null;
            }
        } else {
            key = URLDecoder.decode(path.replaceFirst("^/storage/v1/object/(public/|authenticated/)?", ""), StandardCharsets.UTF_8);
        }
        byte[] data;
        String type;
        synchronized (this) {
            data = key == null ? null : objects.get(key);
            type = key == null ? null : objectTypes.get(key);
        }
        if (data == null) {
            byte[] out = "{\"message\":\"Object not found\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(200, head ? -1 : data.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            if (!head) stream.write(data);
        }
    }

    // ---- RPCs ----

    private void registerRpcs() {
        rpcs.put("dw_nickname_available", (me, a) -> findByNickname(a.optString("candidate").trim().toLowerCase(Locale.ROOT)) == null);

        // Contacts.
        rpcs.put("dw_contacts", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (Contact contact : contacts.values()) {
                if (contact.requesterId.equals(me.id) || contact.targetId.equals(me.id)) rows.put(contactJson(contact, me));
            }
            return rows;
        });
        rpcs.put("dw_contact_requests", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (Contact contact : contacts.values()) {
                if (contact.targetId.equals(me.id) && "pending".equals(contact.status)) rows.put(contactJson(contact, me));
            }
            return rows;
        });
        // Phone-book keys (e-mail addresses or phone numbers) that belong to accounts.
        rpcs.put("dw_match_contacts", (me, a) -> {
            JSONArray keys = a.optJSONArray("keys") == null ? new JSONArray() : a.optJSONArray("keys");
            Set<String> wanted = new HashSet<>();
            for (int i = 0; i < keys.length(); i++) {
                wanted.add(normalize(keys.optString(i)));
                wanted.add(digits(keys.optString(i)));
            }
            wanted.remove("");
            JSONArray rows = new JSONArray();
            for (User user : users.values()) {
                if (user != me && user.active && (wanted.contains(user.email) || wanted.contains(digits(user.phone)))) rows.put(personJson(user, me));
            }
            return rows;
        });
        rpcs.put("dw_people_search", (me, a) -> {
            String query = normalize(a.optString("query"));
            if (query.startsWith("@")) query = query.substring(1);
            JSONArray rows = new JSONArray();
            if (query.isEmpty()) return rows;
            for (User user : users.values()) {
                if (user == me || !user.active) continue;
                if (user.email.equals(query) || user.nickname.contains(query) || user.displayName.toLowerCase(Locale.ROOT).contains(query)) {
                    rows.put(personJson(user, me));
                }
            }
            return rows;
        });
        rpcs.put("dw_request_contact", (me, a) -> {
            String identifier = first(a, "target_email", "email", "identifier");
            User target = findUser(identifier);
            if (target == null) throw new Fail(400, "P0001", "No account uses that address.");
            return contactJson(requestContact(me, target), me);
        });
        rpcs.put("dw_request_contact_by_id", (me, a) -> {
            User target = users.get(first(a, "target_user_id"));
            if (target == null) throw new Fail(400, "P0001", "No account uses that id.");
            return contactJson(requestContact(me, target), me);
        });
        rpcs.put("dw_accept_contact", (me, a) -> contactJson(answerContact(me, first(a, "contact_id", "objectId"), "accepted"), me));
        rpcs.put("dw_ignore_contact", (me, a) -> contactJson(answerContact(me, first(a, "contact_id", "objectId"), "ignored"), me));
        rpcs.put("dw_block_contact", (me, a) -> {
            Contact contact = contacts.get(first(a, "contact_id", "objectId"));
            if (contact == null || !(contact.requesterId.equals(me.id) || contact.targetId.equals(me.id))) {
                throw new Fail(400, "P0001", "Contact not found.");
            }
            contact.status = "blocked";
            return contactJson(contact, me);
        });
        rpcs.put("dw_create_contact_invite_code", (me, a) -> {
            String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            inviteCodes.put(code.toString(), me.id);
            return new JSONObject().put("code", code.toString()).put("link", "eagle://contact/invite?code=" + code);
        });
        rpcs.put("dw_admin_list_contact_reviews", (me, a) -> {
            requireAdmin(me);
            JSONArray rows = new JSONArray();
            int limit = a.optInt("row_limit", 100);
            for (Contact contact : contacts.values()) {
                if (rows.length() >= limit || !contact.reviewState.isEmpty()) continue;
                User requester = users.get(contact.requesterId), target = users.get(contact.targetId);
                rows.put(new JSONObject().put("objectId", contact.id).put("status", contact.status).put("createdAt", contact.createdAt)
                        .put("requesterEmail", requester.email).put("requesterName", requester.displayName).put("requesterNickname", requester.nickname)
                        .put("targetEmail", target.email).put("targetName", target.displayName).put("targetNickname", target.nickname));
            }
            return rows;
        });
        rpcs.put("dw_admin_review_contact", (me, a) -> {
            requireAdmin(me);
            Contact contact = contacts.get(first(a, "contact_id"));
            if (contact == null) throw new Fail(400, "P0001", "Contact not found.");
            contact.reviewState = a.optBoolean("approved") ? "approved" : "rejected";
            if (!a.optBoolean("approved")) contact.status = "blocked";
            return new JSONObject().put("objectId", contact.id).put("status", contact.status);
        });

        // Users and administration.
        rpcs.put("dw_admin_search_users", (me, a) -> {
            requireAdmin(me);
            String query = a.optString("search_query").trim().toLowerCase(Locale.ROOT);
            String filter = a.optString("status_filter", "all");
            List<User> matches = new ArrayList<>();
            for (User user : users.values()) {
                boolean text = query.isEmpty() || user.email.contains(query) || user.nickname.contains(query)
                        || user.displayName.toLowerCase(Locale.ROOT).contains(query);
                boolean state = "active".equals(filter) ? user.active : "disabled".equals(filter) ? !user.active
                        : !"admins".equals(filter) || "admin".equals(user.role);
                if (text && state) matches.add(user);
            }
            return page(matches, a, user -> new JSONObject().put("objectId", user.id).put("email", user.email)
                    .put("displayName", user.displayName).put("nickname", user.nickname).put("phone", user.phone)
                    .put("region", user.region).put("language", user.language).put("role", user.role).put("active", user.active)
                    .put("avatarUrl", user.avatarUrl).put("avatarFileName", ""));
        });
        rpcs.put("dw_admin_set_user_active", (me, a) -> {
            requireAdmin(me);
            User user = users.get(first(a, "target_user_id", "objectId"));
            if (user == null) throw new Fail(400, "P0001", "User not found.");
            user.active = a.has("active") ? a.optBoolean("active") : a.optBoolean("enabled");
            if (!user.active) accessTokens.values().removeIf(user.id::equals);
            return new JSONObject().put("objectId", user.id).put("active", user.active);
        });
        rpcs.put("dw_owner_feature_grants", (me, a) -> {
            requireAdmin(me);
            String query = a.optString("search_query").trim().toLowerCase(Locale.ROOT);
            List<User> matches = new ArrayList<>();
            for (User user : users.values()) if (query.isEmpty() || user.email.contains(query)) matches.add(user);
            return page(matches, a, user -> new JSONObject().put("objectId", user.id).put("email", user.email)
                    .put("displayName", user.displayName).put("nearbyBluetooth", Boolean.TRUE.equals(user.grants.get("nearby_bluetooth"))));
        });
        rpcs.put("dw_owner_set_feature_grant", (me, a) -> {
            requireAdmin(me);
            User user = users.get(a.optString("target_user_id"));
            if (user == null) throw new Fail(400, "P0001", "User not found.");
            user.grants.put(a.optString("feature_key_value"), a.optBoolean("enabled_value"));
            return new JSONObject(user.grants);
        });
        rpcs.put("dw_my_feature_grants", (me, a) -> new JSONObject().put("nearbyBluetooth", Boolean.TRUE.equals(me.grants.get("nearby_bluetooth"))));
        // The owner's figures: accounts signed in during the last 24 hours and those assigned Nearby direct; no
        // client reports its version here, so none counts as outdated.
        rpcs.put("dw_owner_dashboard", (me, a) -> {
            requireAdmin(me);
            int online = 0, nearby = 0;
            for (User user : users.values()) {
                if (user.active && user.signedInAt > Instant.now().getEpochSecond() - 86400) online++;
                if (Boolean.TRUE.equals(user.grants.get("nearby_bluetooth"))) nearby++;
            }
            return new JSONObject().put("onlineLast24h", online).put("nearbyBluetoothGrants", nearby).put("outdatedClients", 0);
        });
        rpcs.put("dw_register_feature_interest", (me, a) -> {
            featureInterest.add(new JSONObject(a.toString()).put("userId", me.id));
            return new JSONObject().put("registered", true);
        });
        // Conversations and messages. Direct chats are named "dm:<address>:<address>" by the app and
        // come into being with their first use.
        rpcs.put("dw_create_conversation", (me, a) -> {
            JSONObject p = payload(a);
            Conversation conversation = new Conversation();
            conversation.type = p.optString("type", "Group");
            conversation.title = p.optString("title");
            conversation.ownerId = me.id;
            conversation.members.add(me.id);
            conversation.admins.add(me.id);
            addMembers(conversation, p.optJSONArray("members"));
            addMembers(conversation, p.optJSONArray("memberIdentifiers"));
            conversations.put(conversation.id, touch(conversation));
            return conversationJson(conversation, me);
        });
        rpcs.put("dw_invite_conversation_members", (me, a) -> {
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, first(p, "conversation_key", "conversationId"));
            if (!conversation.admins.contains(me.id)) throw new Fail(403, "42501", "permission denied");
            JSONObject invited = p.optJSONObject("member_emails");
            if (invited != null) {
                addMembers(conversation, invited.optJSONArray("members"));
                addMembers(conversation, invited.optJSONArray("memberIdentifiers"));
            }
            addMembers(conversation, p.optJSONArray("member_emails"));
            addMembers(conversation, p.optJSONArray("members"));
            return conversationJson(touch(conversation), me);
        });
        rpcs.put("dw_group_members", (me, a) -> {
            Conversation conversation = memberConversation(me, first(a, "conversation_id", "conversation_key"));
            JSONArray rows = new JSONArray();
            for (String id : conversation.members) {
                User user = users.get(id);
                rows.put(personJson(user, me).put("role", id.equals(conversation.ownerId) ? "owner"
                        : conversation.admins.contains(id) ? "admin" : "member"));
            }
            return rows;
        });
        rpcs.put("dw_set_conversation_avatar", (me, a) -> {
            Conversation conversation = memberConversation(me, first(a, "conversation_id", "conversation_key"));
            if (!conversation.admins.contains(me.id)) throw new Fail(403, "42501", "permission denied");
            String url = a.optString("avatar_url").trim();
            if (url.isEmpty()) {
                // A file uploaded before: its public address in the bucket it went to; neither removes the photo.
                String name = a.optString("file_name").trim();
                url = name.startsWith("http") ? name : "";
                for (String key : objects.keySet()) {
                    if (url.isEmpty() && !name.isEmpty() && (key.equals(name) || key.endsWith("/" + name))) url = "/storage/v1/object/public/" + key;
                }
                if (url.isEmpty() && !name.isEmpty()) throw new Fail(400, "P0001", "The group photo was not uploaded.");
            }
            conversation.avatarUrl = url;
            return conversationJson(touch(conversation), me);
        });
        rpcs.put("dw_manage_conversation", (me, a) -> {
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, first(p, "conversation_key", "conversationId"));
            String action = first(p, "action_value", "action");
            boolean admin = conversation.admins.contains(me.id);
            switch (action) {
                case "rename":
                    if (!admin) throw new Fail(403, "42501", "permission denied");
                    conversation.title = first(p, "new_title", "title");
                    break;
                case "leave":
                    conversation.members.remove(me.id);
                    conversation.admins.remove(me.id);
                    me.leftAt = ++messageSeq;
                    break;
                case "remove":
                case "promote":
                case "demote": {
                    if (!admin) throw new Fail(403, "42501", "permission denied");
                    User target = findUser(first(p, "target_email", "targetEmail"));
                    if (target == null || !conversation.members.contains(target.id)) throw new Fail(400, "P0001", "Member not found.");
                    if (action.equals("remove")) {
                        conversation.members.remove(target.id);
                        conversation.admins.remove(target.id);
                        target.leftAt = ++messageSeq;
                    } else if (action.equals("promote")) {
                        conversation.admins.add(target.id);
                    } else {
                        conversation.admins.remove(target.id);
                    }
                    break;
                }
                case "delete":
                    if (!me.id.equals(conversation.ownerId)) throw new Fail(403, "42501", "permission denied");
                    conversations.remove(conversation.id);
                    messageSeq++;
                    for (String id : conversation.members) users.get(id).leftAt = messageSeq;
                    return new JSONObject().put("deleted", true).put("conversationId", conversation.id);
                default:
                    throw new Fail(400, "22023", "Unknown action " + action);
            }
            return conversationJson(touch(conversation), me).put("deleted", false);
        });
        rpcs.put("dw_save_message", (me, a) -> {
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, first(p, "conversation_id", "conversationId", "conversation_key"));
            String clientId = first(p, "client_message_id", "clientMessageId");
            Message sent = sentBefore(me, clientId);
            return sent != null ? messageJson(sent, me) : messageJson(addMessage(me, conversation, p), me);
        });
        rpcs.put("dw_send_view_once", (me, a) -> {
            Conversation conversation = memberConversation(me, first(a, "conversation_id", "conversation_key"));
            if (a.optString("media_url").trim().isEmpty() && a.optString("body").trim().isEmpty()) throw new Fail(400, "22023", "A view-once message needs its text or media.");
            Message sent = sentBefore(me, a.optString("message_id"));
            if (sent != null) return messageJson(sent, me);
            JSONObject fields = new JSONObject().put("client_message_id", a.optString("message_id")).put("media_url", a.optString("media_url"))
                    .put("media_type", a.optString("media_type")).put("file_name", a.optString("file_name")).put("body", a.optString("body"))
                    .put("formatting", a.optString("formatting")).put("view_once", true);
            return messageJson(addMessage(me, conversation, fields), me);
        });
        rpcs.put("dw_mutate_message", (me, a) -> {
            JSONObject p = payload(a);
            Message message = findMessage(first(p, "objectId", "messageId", "message_id"));
            if (message == null) throw new Fail(400, "P0001", "Message not found.");
            memberConversation(me, message.conversationId);
            String action = first(p, "action", "action_value").toLowerCase(Locale.ROOT);
            boolean mine = message.senderId.equals(me.id);
            switch (action) {
                case "react":
                    if (p.optString("reaction").isEmpty()) message.reactions.remove(me.id); else message.reactions.put(me.id, p.optString("reaction"));
                    break;
                case "star":
                    if (p.optBoolean("enabled")) message.starredBy.add(me.id); else message.starredBy.remove(me.id);
                    break;
                case "important":
                    message.important = p.optBoolean("enabled");
                    break;
                case "edit":
                    if (!mine || message.deleted) throw new Fail(403, "42501", "permission denied");
                    for (String key : new String[]{"body", "translation", "formatting", "encryptedPayload", "encryptionVersion"}) {
                        if (p.has(key)) message.fields.put(key, p.get(key));
                    }
                    if (p.has("targetLang")) message.fields.put("target_lang", p.optString("targetLang"));
                    message.edited = true;
                    break;
                case "delete":
                case "deleteforeveryone":
                    if (!mine) throw new Fail(403, "42501", "permission denied");
                    message.deleted = true;
                    break;
                case "deleteforme":
                    message.hiddenFor.add(me.id);
                    break;
                default:
                    throw new Fail(400, "22023", "Unknown message action " + action);
            }
            message.seq = ++messageSeq;
            return messageJson(message, me);
        });
        rpcs.put("dw_forward_message", (me, a) -> {
            Message source = findMessage(first(a, "source_message_id", "sourceMessageId"));
            if (source == null || source.deleted) throw new Fail(400, "P0001", "Message not found.");
            memberConversation(me, source.conversationId);
            JSONArray out = new JSONArray();
            JSONArray targets = a.optJSONArray("targets") == null ? new JSONArray() : a.optJSONArray("targets");
            for (int i = 0; i < targets.length(); i++) {
                JSONObject target = targets.optJSONObject(i);
                if (target == null) continue;
                Conversation conversation = memberConversation(me, target.optString("conversationId"));
                Message copy = sentBefore(me, target.optString("clientMessageId"));
                if (copy == null) {
                    JSONObject fields = new JSONObject(source.fields.toString()).put("forwarded", true)
                            .put("client_message_id", target.optString("clientMessageId"));
                    copy = addMessage(me, conversation, fields);
                }
                out.put(new JSONObject().put("conversationId", conversation.id).put("message", messageJson(copy, me)));
            }
            return new JSONObject().put("messages", out);
        });
        rpcs.put("dw_sync_message_deltas", (me, a) -> {
            Conversation conversation = memberConversation(me, first(a, "conversation_key", "conversation_id"));
            long known = parseCursor(a.optString("known_cursor"));
            // A cursor from before this server started over gets everything again, replacing what the app holds.
            boolean reset = known > messageSeq;
            long cursor = reset ? 0 : known;
            List<Message> later = new ArrayList<>();
            for (Message message : messages) {
                if (message.conversationId.equals(conversation.id) && delivered(message, me).seq > cursor) later.add(message);
            }
            later.sort((x, y) -> Long.compare(x.seq, y.seq));
            JSONArray changed = new JSONArray();
            JSONArray removed = new JSONArray();
            for (int i = 0; i < later.size() && i < a.optInt("row_limit", 180); i++) {
                Message message = later.get(i);
                // Deleted for everyone comes as its marker; deleted for me goes from my phone.
                if (message.hiddenFor.contains(me.id)) removed.put(message.id); else changed.put(messageJson(message, me));
                cursor = message.seq;
            }
            return new JSONObject().put("cursor", String.valueOf(cursor)).put("changed", changed.length() + removed.length() > 0)
                    .put("messages", changed).put("removed_ids", removed).put("reset", reset);
        });
        rpcs.put("dw_messages", (me, a) -> {
            Conversation conversation = memberConversation(me, first(a, "conversation_id", "conversation_key"));
            long after = parseCursor(a.optString("after"));
            JSONArray rows = new JSONArray();
            for (Message message : messages) {
                if (message.conversationId.equals(conversation.id) && delivered(message, me).seq > after && !message.hiddenFor.contains(me.id)) rows.put(messageJson(message, me));
            }
            return rows;
        });
        rpcs.put("dw_mark_conversation_read", (me, a) -> {
            Conversation conversation = memberConversation(me, first(a, "conversation_key", "conversation_id", "conversationId"));
            // The messages read now change for their senders, who see them read on their next sync.
            for (Message message : messages) {
                if (message.conversationId.equals(conversation.id) && !message.senderId.equals(me.id) && message.readBy.add(me.id)) {
                    message.seq = ++messageSeq;
                    if (message.readAt.isEmpty()) message.readAt = now();
                    if (message.deliveredAt.isEmpty()) message.deliveredAt = message.readAt;
                }
            }
            return new JSONObject().put("conversationId", conversation.id).put("unread", 0);
        });
        rpcs.put("dw_open_view_once", (me, a) -> {
            Message message = findMessage(first(a, "message_id", "objectId"));
            if (message == null || !message.fields.optBoolean("view_once")) throw new Fail(400, "P0001", "Message not found.");
            memberConversation(me, message.conversationId);
            if (message.senderId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
            boolean already = !message.openedBy.add(me.id);
            JSONObject shown = messageJson(message, me);
            if (!already) for (String key : VIEW_ONCE_CONTENT) shown.put(key, message.fields.optString(key));
            return new JSONObject().put("opened", !already).put("alreadyOpened", already).put("message", shown);
        });
        // The inbox: my chats with their last message and unread count, latest first. Its revision moves
        // with every message and every change to a chat of mine, and when a chat leaves my set.
        rpcs.put("dw_important_messages", (me, a) -> {
            List<JSONObject> rows = new ArrayList<>();
            long revision = me.leftAt;
            for (Conversation conversation : conversations.values()) {
                if (!conversation.members.contains(me.id)) continue;
                long activity = conversation.version;
                for (Message message : messages) if (message.conversationId.equals(conversation.id)) activity = Math.max(activity, message.seq);
                revision = Math.max(revision, activity);
                rows.add(inboxJson(conversation, me).put("revision", activity));
            }
            rows.sort((x, y) -> Long.compare(y.optLong("revision"), x.optLong("revision")));
            return new JSONObject().put("items", new JSONArray(rows)).put("revision", revision == 0 ? "" : String.valueOf(revision));
        });

        // Calls: a call rings the members of its chat; signals go to the others in it.
        rpcs.put("dw_start_call", (me, a) -> {
            Call call = new Call();
            call.callerId = me.id;
            call.callType = a.optString("call_type", "voice").trim().isEmpty() ? "voice" : a.optString("call_type").trim();
            call.transport = a.optString("provider", "supabase");
            String conversationId = a.optString("form_id").trim();
            if (!conversationId.isEmpty()) {
                Conversation conversation = memberConversation(me, conversationId);
                call.conversationId = conversation.id;
                call.invited.addAll(conversation.members);
            } else {
                call.conversationId = "";
                JSONArray named = a.optJSONArray("options") == null ? new JSONArray() : a.optJSONArray("options");
                for (int i = 0; i < named.length(); i++) {
                    User user = findUser(named.optString(i));
                    if (user != null) call.invited.add(user.id);
                }
            }
            User peer = findUser(a.optString("file_name"));
            if (peer != null && call.invited.contains(peer.id)) call.targetId = peer.id;
            call.invited.remove(me.id);
            if (call.invited.isEmpty()) throw new Fail(400, "P0001", "There is nobody to call in this chat.");
            if (call.targetId.isEmpty() && call.invited.size() == 1) call.targetId = call.invited.iterator().next();
            calls.put(call.id, call);
            return new JSONObject().put("call", callJson(call));
        });
        rpcs.put("dw_calls", (me, a) -> {
            JSONArray rows = new JSONArray();
            List<Call> list = new ArrayList<>(calls.values());
            for (int i = list.size() - 1; i >= 0 && rows.length() < 50; i--) {
                Call call = list.get(i);
                if (!call.callerId.equals(me.id) && !call.invited.contains(me.id)) continue;
                // Missed: rung here, never answered, over; seen once I looked at my missed calls after it.
                boolean missed = !call.callerId.equals(me.id) && !call.endedAt.isEmpty() && !call.answered;
                rows.put(callJson(call).put("missed", missed)
                        .put("seen", !missed || call.endedAt.compareTo(missedCallsSeen.getOrDefault(me.id, "")) <= 0));
            }
            return rows;
        });
        rpcs.put("dw_post_call_signal", (me, a) -> {
            Call call = call(me, a.optString("call_id"));
            String signal = a.optString("signal").trim();
            if (signal.isEmpty()) throw new Fail(400, "22023", "A signal type is required.");
            if (!call.endedAt.isEmpty() && !signal.equals("hangup")) throw new Fail(409, "P0001", "This call has ended.");
            JSONObject row = new JSONObject().put("signalId", call.signals.size() + 1).put("callId", call.id).put("sender", users.get(me.id).email)
                    .put("signal", signal).put("payload", a.opt("payload") == null ? JSONObject.NULL : a.opt("payload")).put("createdAt", now());
            call.signals.add(row);
            if (signal.equals("ringing") && call.state.equals("requested")) call.state = "ringing";
            if (signal.equals("answer") && call.endedAt.isEmpty()) {
                call.state = "active";
                call.answered = true;
            }
            if (signal.equals("hangup")) endCall(call, "ended");
            return row.put("state", call.state);
        });
        // The call page reads the others' signals after the last one it saw.
        rpcs.put("dw_list_call_signals", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject row : call(me, a.optString("call_id")).signals)
                if (row.optInt("signalId") > a.optInt("after") && !row.optString("sender").equals(users.get(me.id).email)) rows.put(row);
            return rows;
        });
        rpcs.put("dw_end_call", (me, a) -> callJson(endCall(call(me, a.optString("call_id")), "ended")));
        rpcs.put("dw_decline_call", (me, a) -> {
            Call call = call(me, a.optString("call_id"));
            if (call.callerId.equals(me.id)) throw new Fail(400, "P0001", "You cannot decline your own call.");
            call.invited.remove(me.id);
            // A call ends once everybody it rang has declined.
            return callJson(call.invited.isEmpty() ? endCall(call, "declined") : call);
        });
        rpcs.put("dw_mark_missed_calls_seen", (me, a) -> {
            missedCallsSeen.put(me.id, now());
            return new JSONObject().put("seenAt", missedCallsSeen.get(me.id));
        });

        // Statuses.
        rpcs.put("dw_publish_status", (me, a) -> {
            JSONObject p = payload(a);
            JSONObject status = new JSONObject(p.toString()).put("objectId", UUID.randomUUID().toString())
                    .put("author", me.displayName.isEmpty() ? me.email : me.displayName).put("authorEmail", me.email)
                    .put("authorId", me.id).put("createdAt", now()).put("expiresAt", Instant.now().plusSeconds(86400).toString());
            statuses.add(status);
            return status;
        });
        rpcs.put("dw_list_statuses", (me, a) -> {
            JSONArray rows = new JSONArray();
            int limit = a.optInt("row_limit", a.optInt("limit", 50));
            for (int i = statuses.size() - 1; i >= 0 && rows.length() < limit; i--) {
                JSONObject status = statuses.get(i);
                boolean mine = status.optString("authorId").equals(me.id);
                boolean expired = Instant.parse(status.optString("expiresAt")).isBefore(Instant.now());
                if (!expired && (mine || areContacts(me.id, status.optString("authorId")) || "everyone".equals(status.optString("visibility")))) {
                    rows.put(status);
                }
            }
            return rows;
        });
        rpcs.put("dw_delete_status", (me, a) -> {
            String id = first(a, "status_id", "objectId");
            boolean removed = statuses.removeIf(s -> s.optString("objectId").equals(id) && s.optString("authorId").equals(me.id));
            if (!removed) throw new Fail(400, "P0001", "Status not found.");
            return new JSONObject().put("deleted", true);
        });

        // Companies: each company group has its chat, which its owner and accepted members share.
        rpcs.put("dw_register_company_group", (me, a) -> {
            JSONObject p = payload(a);
            Company company = new Company();
            company.name = p.optString("name").trim();
            company.handle = p.optString("handle").trim().toLowerCase(Locale.ROOT);
            if (company.name.isEmpty()) throw new Fail(400, "22023", "A company name is required.");
            for (Company other : companies.values()) {
                if (!company.handle.isEmpty() && other.handle.equals(company.handle)) throw new Fail(409, "23505", "That company handle is taken.");
            }
            company.description = p.optString("description");
            company.website = p.optString("website");
            company.contactEmail = p.optString("contactEmail");
            company.ownerId = me.id;
            company.members.add(me.id);
            Conversation chat = new Conversation();
            chat.type = "Company";
            chat.title = company.name;
            chat.ownerId = me.id;
            chat.members.add(me.id);
            chat.admins.add(me.id);
            conversations.put(chat.id, touch(chat));
            company.conversationId = chat.id;
            companies.put(company.id, company);
            return companyJson(company, me);
        });
        rpcs.put("dw_join_company_group", (me, a) -> {
            Company company = company(first(a, "company_id"));
            if (!company.members.contains(me.id) && joinRequestOf(company, me) == null) {
                JoinRequest request = new JoinRequest();
                request.companyId = company.id;
                request.userId = me.id;
                joinRequests.put(request.id, request);
            }
            return companyJson(company, me);
        });
        // Company groups found by name or handle; without action_value "search" it lists my groups.
        rpcs.put("dw_group_joins", (me, a) -> {
            String query = a.optString("query").trim().toLowerCase(Locale.ROOT);
            boolean search = "search".equals(a.optString("action_value"));
            JSONArray rows = new JSONArray();
            for (Company company : companies.values()) {
                boolean match = search ? !query.isEmpty() && (company.name.toLowerCase(Locale.ROOT).contains(query) || company.handle.contains(query))
                        : company.members.contains(me.id);
                if (match) rows.put(companyJson(company, me));
            }
            return rows;
        });
        // The pending requests to join my company groups: all of them, or one group's by its id or chat.
        rpcs.put("dw_list_company_join_requests", (me, a) -> {
            String key = first(a, "company_id", "conversation_key");
            JSONArray rows = new JSONArray();
            for (JoinRequest request : joinRequests.values()) {
                Company company = companies.get(request.companyId);
                if (!company.ownerId.equals(me.id) || !"pending".equals(request.status)) continue;
                if (!key.isEmpty() && !key.equals(company.id) && !key.equals(company.conversationId)) continue;
                User user = users.get(request.userId);
                rows.put(new JSONObject().put("id", request.id).put("user_id", user.id).put("email", user.email)
                        .put("display_name", user.displayName).put("company_id", company.id).put("company_name", company.name)
                        .put("status", request.status).put("created_at", request.createdAt));
            }
            return rows;
        });
        rpcs.put("dw_review_join_request", (me, a) -> {
            JoinRequest request = joinRequests.get(a.optString("request_id"));
            Company company = request == null ? null : companies.get(request.companyId);
            if (company == null || !company.ownerId.equals(me.id)) throw new Fail(400, "P0001", "Join request not found.");
            if (!"pending".equals(request.status)) throw new Fail(409, "P0001", "This request was already reviewed.");
            request.status = a.optBoolean("approve") ? "approved" : "rejected";
            if (a.optBoolean("approve")) {
                company.members.add(request.userId);
                touch(conversations.get(company.conversationId)).members.add(request.userId);
            }
            return new JSONObject().put("id", request.id).put("status", request.status).put("company", companyJson(company, me));
        });
        rpcs.put("dw_admin_verify_company_group", (me, a) -> {
            requireAdmin(me);
            Company company = company(first(a, "company_id"));
            company.status = a.optBoolean("approved") ? "verified" : "rejected";
            return companyJson(company, me);
        });
        rpcs.put("dw_set_company_icon", (me, a) -> {
            JSONObject p = payload(a);
            Company company = company(first(p, "company_id", "companyId"));
            if (!company.ownerId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
            company.iconUrl = first(p, "icon_url", "iconUrl", "url");
            conversations.get(company.conversationId).avatarUrl = company.iconUrl;
            return companyJson(company, me).put("status", "saved");
        });

        // Forms: published into a chat, answered by its members, closed and read out by their owner.
        rpcs.put("dw_team_forms", (me, a) -> {
            String action = a.optString("action_value");
            JSONObject p = payload(a);
            switch (action) {
                case "create": {
                    Conversation conversation = memberConversation(me, first(p, "conversation_id", "conversationId"));
                    JSONObject body = p.optJSONObject("form");
                    if (body == null || body.optString("title").trim().isEmpty()) throw new Fail(400, "22023", "A form needs a title.");
                    Form form = new Form();
                    form.ownerId = me.id;
                    form.conversationId = conversation.id;
                    form.body = new JSONObject(body.toString());
                    forms.put(form.id, form);
                    // The service posts the form's chat message, its link on the app host, and answers with both.
                    Message message = addMessage(me, conversation, new JSONObject().put("body", body.optString("title"))
                            .put("media_type", "application/x-eagle-team-form").put("media_url", url() + "/app/?teamForm=" + form.id));
                    return new JSONObject().put("form", formJson(form, me)).put("message", messageJson(message, me));
                }
                case "get":
                    return formAnswer(visibleForm(me, first(p, "formId", "form_id")), me);
                case "capabilities":
                    return new JSONObject().put("storageAuthority", "vps").put("evidence", new JSONObject().put("available", true).put("version", 1).put("uploadMethod", "PUT")
                            .put("uploadBasePath", "/team-api/v1/form-media/").put("maxFileBytes", 5 << 20).put("maxAttachments", 3)
                            .put("maxSubmissionBytes", 20 << 20).put("types", new JSONArray().put("file").put("photo").put("signature"))
                            .put("fileMimes", new JSONArray().put("application/pdf").put("image/jpeg").put("image/png").put("text/plain")));
                case "prepareAttachment": {
                    // Announces one file for a question; its bytes follow by PUT at uploadPath.
                    String formId = p.optString("formId");
                    visibleForm(me, formId);
                    String id = p.optString("requestId");
                    JSONObject attachment = new JSONObject().put("id", id).put("formId", formId).put("questionId", p.optString("questionId"))
                            .put("name", p.optString("name")).put("mime", p.optString("mime")).put("size", p.optLong("size"))
                            .put("sha256", p.optString("sha256")).put("state", "pending");
                    formMedia.put(id, attachment);
                    return new JSONObject().put("attachment", attachment).put("uploadPath", "/team-api/v1/form-media/" + id);
                }
                case "attachment": {
                    // One attachment's record as kept: its digest is that of the bytes the server holds.
                    visibleForm(me, p.optString("formId"));
                    JSONObject attachment = formMedia.get(p.optString("attachmentId"));
                    byte[] data = formMediaBytes.get(p.optString("attachmentId"));
                    if (attachment == null || data == null || !attachment.optString("formId").equals(p.optString("formId"))) throw new Fail(404, "404", "Attachment not found.");
                    return new JSONObject().put("attachment", new JSONObject(attachment.toString()).put("sha256", sha256(data)));
                }
                case "saveWorkflow": {
                    // The author sets the process; each save is the next revision.
                    Form form = visibleForm(me, p.optString("formId"));
                    if (!form.ownerId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
                    JSONObject current = workflows.get(form.id);
                    if (p.optInt("expectedRevision") != (current == null ? 0 : current.getInt("revision"))) throw new Fail(409, "40001", "The process changed.");
                    JSONArray steps = p.optJSONArray("steps");
                    if (steps == null || steps.length() == 0) throw new Fail(400, "22023", "Add 1 to 8 approval stages.");
                    JSONObject workflow = new JSONObject().put("formId", form.id).put("revision", p.optInt("expectedRevision") + 1)
                            .put("name", p.optString("name")).put("steps", steps);
                    workflows.put(form.id, workflow);
                    return new JSONObject().put("workflow", workflow);
                }
                case "startApproval": {
                    // My answer to a form goes to the first stage's approvers.
                    Form form = visibleForm(me, p.optString("formId"));
                    JSONObject workflow = workflows.get(form.id);
                    if (workflow == null) throw new Fail(400, "P0001", "This form has no approval process.");
                    JSONObject answer = form.answers.stream().filter(x -> x.optString("answerId").equals(p.optString("responseId")) && x.optString("userId").equals(me.id))
                            .findFirst().orElseThrow(() -> new Fail(400, "P0001", "Response not found."));
                    // The request keeps its route (each stage with its approvers' names) and the answer as it was sent, with its hash.
                    JSONArray steps = new JSONArray(workflow.getJSONArray("steps").toString());
                    for (int i = 0; i < steps.length(); i++) {
                        JSONArray approvers = new JSONArray(), ids = steps.getJSONObject(i).getJSONArray("approverIds");
                        for (int j = 0; j < ids.length(); j++) approvers.put(new JSONObject().put("id", ids.getString(j)).put("name", users.get(ids.getString(j)).displayName));
                        steps.getJSONObject(i).put("approvers", approvers).put("mode", steps.getJSONObject(i).optString("mode", "any"));
                    }
                    JSONObject snapshot = new JSONObject().put("title", form.body.optString("title")).put("respondentName", me.displayName)
                            .put("submittedAt", answer.getString("submittedAt")).put("questions", form.body.optJSONArray("questions")).put("answers", answer.getJSONArray("answers"));
                    JSONObject request = new JSONObject().put("id", UUID.randomUUID().toString()).put("form_id", form.id)
                            .put("response_id", p.optString("responseId")).put("initiator_id", me.id).put("initiator_name", me.displayName)
                            .put("status", "pending").put("current_step", 0).put("step_count", steps.length()).put("version", 1)
                            .put("workflow_name", workflow.getString("name")).put("steps", steps).put("snapshot", snapshot)
                            .put("source_hash", sha256(snapshot.toString().getBytes(StandardCharsets.UTF_8))).put("decisions", new JSONArray());
                    approvalRequests.put(request.getString("id"), request.put("due_at", dueAt(request)));
                    return new JSONObject().put("request", request);
                }
                case "approval":
                case "cancelApproval":
                case "decideApproval": {
                    // One request with its decisions and whether its answer still stands; an approver of the current stage approves
                    // (on to the next stage, approved after the last), rejects or returns it; its initiator cancels it.
                    Form form = visibleForm(me, p.optString("formId"));
                    JSONObject request = approvalRequests.get(p.optString("approvalId"));
                    if (request == null || !request.getString("form_id").equals(form.id) || !sees(me, form, request)) throw new Fail(400, "P0001", "Approval not found.");
                    if ("approval".equals(action)) {
                        JSONObject detail = new JSONObject(request.toString());
                        return new JSONObject().put("decisions", detail.remove("decisions")).put("request", detail)
                                .put("sourceMatches", form.answers.stream().anyMatch(x -> x.optString("answerId").equals(request.optString("response_id"))));
                    }
                    if (request.getInt("version") != p.optInt("version") || !"pending".equals(request.getString("status"))) throw new Fail(409, "40001", "The request changed.");
                    JSONObject step = request.getJSONArray("steps").getJSONObject(request.getInt("current_step"));
                    boolean cancel = "cancelApproval".equals(action);
                    if (cancel ? !request.getString("initiator_id").equals(me.id) : !step.getJSONArray("approverIds").toString().contains("\"" + me.id + "\"")) throw new Fail(403, "42501", "permission denied");
                    String decision = cancel ? "cancelled" : p.optString("decision");
                    if (!cancel && !List.of("approved", "rejected", "returned").contains(decision)) throw new Fail(400, "22023", "Unknown decision " + decision);
                    request.getJSONArray("decisions").put(new JSONObject().put("stage_index", request.getInt("current_step")).put("actor_id", me.id).put("actor_name", me.displayName)
                            .put("decision", decision).put("note", p.optString("note")).put("signature", p.opt("signature")).put("created_at", now()));
                    boolean next = "approved".equals(decision) && request.getInt("current_step") + 1 < request.getInt("step_count");
                    request.put("current_step", request.getInt("current_step") + (next ? 1 : 0)).put("status", next ? "pending" : decision)
                            .put("version", request.getInt("version") + 1);
                    if (next) request.put("due_at", dueAt(request));
                    return new JSONObject().put("request", request);
                }
                case "list": {
                    String conversationId = first(p, "conversationId", "conversation_id");
                    JSONArray rows = new JSONArray();
                    for (Form form : forms.values()) {
                        Conversation conversation = conversations.get(form.conversationId);
                        if (conversation != null && conversation.members.contains(me.id)
                                && (conversationId.isEmpty() || conversationId.equals(form.conversationId))) {
                            rows.put(formJson(form, me));
                        }
                    }
                    return new JSONObject().put("items", rows)
                            .put("pinnedForms", new JSONArray(pinnedForms.getOrDefault(me.id, new LinkedHashSet<>())));
                }
                case "status":
                case "setDWFormStatus": {
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    if (!form.ownerId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
                    String status = p.optString("status").trim().toLowerCase(Locale.ROOT);
                    if (!status.equals("open") && !status.equals("closed")) throw new Fail(400, "22023", "Unknown form status " + status);
                    form.status = status;
                    return new JSONObject().put("form", formJson(form, me));
                }
                case "submit":
                case "submitDWForm": {
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    if (!"open".equals(form.status)) throw new Fail(409, "P0001", "This form is closed.");
                    JSONArray answers = p.optJSONArray("answers");
                    if (answers == null) throw new Fail(400, "22023", "The answers are missing.");
                    // A form locked after submitting keeps a member's first answer; a new one replaces it only when not locked.
                    if (form.body.optBoolean("locked") && form.answers.stream().anyMatch(answer -> answer.optString("userId").equals(me.id))) {
                        throw new Fail(409, "P0001", "You already submitted this form. It is locked after submitting.");
                    }
                    form.answers.removeIf(answer -> answer.optString("userId").equals(me.id));
                    JSONObject answer = new JSONObject().put("answerId", UUID.randomUUID().toString()).put("formId", form.id)
                            .put("userId", me.id).put("email", me.email).put("displayName", me.displayName)
                            .put("requestId", p.optString("requestId")).put("answers", answers).put("submittedAt", now());
                    form.answers.add(answer);
                    return new JSONObject().put("answer", answerJson(answer)).put("form", formJson(form, me));
                }
                case "results":
                case "getDWFormResults": {
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    if (!form.ownerId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
                    int offset = Math.max(0, p.optInt("offset"));
                    JSONArray rows = new JSONArray();
                    // Pages of 25, the app's step (PageStepClickListener).
                    for (int i = offset; i < form.answers.size() && rows.length() < 25; i++) rows.put(answerJson(form.answers.get(i)));
                    return new JSONObject().put("form", formJson(form, me)).put("answers", rows).put("offset", offset)
                            .put("total", form.answers.size()).put("hasMore", offset + rows.length() < form.answers.size());
                }
                case "spaceList": {
                    // One page (25) of the chat's forms, quizzes and workflows of one kind ("all" for every kind).
                    String conversationId = first(p, "conversationId", "conversation_id"), kind = p.optString("kind");
                    int offset = Math.max(0, p.optInt("offset"));
                    List<JSONObject> rows = new ArrayList<>();
                    for (Form form : forms.values()) {
                        Conversation conversation = conversations.get(form.conversationId);
                        String type = kindOf(form);
                        if (conversation != null && conversation.members.contains(me.id) && (conversationId.isEmpty() || conversationId.equals(form.conversationId))
                                && ("all".equals(kind) || type.equals(kind))) {
                            rows.add(formJson(form, me).put("kind", type).put("quiz", "quiz".equals(form.body.optString("scoringMode"))).put("audience", form.audience).put("submissionCount", form.answers.size()));
                        }
                    }
                    JSONArray page = new JSONArray();
                    for (int i = offset; i < rows.size() && page.length() < 25; i++) page.put(rows.get(i));
                    return new JSONObject().put("offset", offset).put("spaces", page).put("hasMore", offset + page.length() < rows.size());
                }
                case "space":
                    return spaceAnswer(visibleForm(me, first(p, "formId", "form_id")), me);
                case "saveSpace": {
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    if (!form.ownerId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
                    if (p.optInt("expectedVersion") != form.version) throw new Fail(409, "40001", "Workspace changed. Reload before saving.");
                    if (!List.of("group", "public").contains(p.optString("audience")) || !List.of("organizer", "after_close", "live").contains(p.optString("resultsMode"))) {
                        throw new Fail(400, "22023", "Invalid workspace settings.");
                    }
                    form.audience = p.optString("audience");
                    form.resultsMode = p.optString("resultsMode");
                    form.ranking = p.optBoolean("rankingEnabled");
                    form.passPercent = p.optInt("passPercent");
                    form.version++;
                    return spaceAnswer(form, me);
                }
                case "rankingConsent": {
                    // Whether the viewer's name may show in the quiz's rankings.
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    if (p.optBoolean("consent")) form.rankingConsents.add(me.id); else form.rankingConsents.remove(me.id);
                    return new JSONObject().put("formId", form.id).put("consent", form.rankingConsents.contains(me.id));
                }
                case "spaceReport": {
                    // Counts of the answers: in all and by UTC day over the last 30 days (one answer per member, so participants = responses).
                    // A scored form (quiz, audit) scores each answer: the points of the questions answered with their correct answer (note).
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    if (!spaceAnswer(form, me).getBoolean("canViewResults")) throw new Fail(403, "42501", "permission denied");
                    Map<String, Integer> days = new java.util.TreeMap<>();
                    Map<String, Double> daySums = new HashMap<>();
                    for (JSONObject answer : form.answers) days.merge(answer.optString("submittedAt").substring(0, 10), 1, Integer::sum);
                    java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
                    int count = form.answers.size(), passed = 0;
                    JSONArray questions = form.body.optJSONArray("questions") == null ? new JSONArray() : form.body.optJSONArray("questions");
                    double total = 0, sum = 0;
                    for (int i = 0; i < questions.length(); i++) if (!questions.getJSONObject(i).optString("note").isEmpty()) total += questions.getJSONObject(i).optDouble("weight", 0);
                    boolean scored = List.of("quiz", "audit").contains(form.body.optString("scoringMode")) && total > 0;
                    int[] bands = new int[5];
                    List<JSONObject> ranking = new ArrayList<>();
                    for (JSONObject answer : form.answers) {
                        double earned = 0;
                        JSONArray given = answer.getJSONArray("answers");
                        for (int i = 0; i < questions.length(); i++) {
                            JSONObject question = questions.getJSONObject(i);
                            for (int j = 0; j < given.length(); j++) {
                                if (question.optString("id").equals(given.getJSONObject(j).optString("questionId")) && !question.optString("note").isEmpty()
                                        && question.optString("note").trim().equalsIgnoreCase(given.getJSONObject(j).optString("value").trim())) earned += question.optDouble("weight", 0);
                            }
                        }
                        double percent = scored ? earned * 100 / total : 0;
                        sum += percent;
                        daySums.merge(answer.optString("submittedAt").substring(0, 10), percent, Double::sum);
                        passed += percent >= form.passPercent ? 1 : 0;
                        bands[Math.min(4, (int) percent / 20)]++;
                        boolean mine = answer.optString("userId").equals(me.id);
                        ranking.add(new JSONObject().put("name", form.rankingConsents.contains(answer.optString("userId")) ? answer.optString("displayName") : "")
                                .put("score", earned).put("maxScore", total).put("percentage", percent).put("mine", mine));
                    }
                    ranking.sort((x, y) -> Double.compare(y.optDouble("percentage"), x.optDouble("percentage")));
                    for (int i = 0; i < ranking.size(); i++) ranking.get(i).put("rank", i + 1);
                    // A day's row carries the average score of its answers when the form is scored.
                    JSONArray daily = new JSONArray();
                    for (Map.Entry<String, Integer> day : days.entrySet()) daily.put(new JSONObject().put("date", day.getKey()).put("responses", day.getValue()).put("participants", day.getValue())
                            .put("averagePercentage", scored ? daySums.get(day.getKey()) / day.getValue() : JSONObject.NULL));
                    JSONObject summary = new JSONObject().put("participants", count).put("attempts", count).put("passPercent", form.passPercent);
                    JSONObject dashboard = new JSONObject().put("scoreBasis", "best_current_per_participant").put("responseBasis", "all_attempts").put("timeZone", "UTC")
                            .put("totalResponses", count).put("daily", daily).put("periodStart", today.minusDays(29).toString()).put("periodEnd", today.toString());
                    if (scored) {
                        summary.put("scoredParticipants", count).put("passCount", passed).put("averagePercentage", count == 0 ? JSONObject.NULL : sum / count);
                        JSONArray scoreBands = new JSONArray();
                        String[] labels = {"0-19%", "20-39%", "40-59%", "60-79%", "80-100%"};
                        for (int i = 0; i < labels.length; i++) scoreBands.put(new JSONObject().put("label", labels[i]).put("count", bands[i]));
                        dashboard.put("scoreBands", scoreBands);
                    }
                    return new JSONObject().put("offset", Math.max(0, p.optInt("offset"))).put("rankingEnabled", form.ranking).put("final", "closed".equals(form.status))
                            .put("summary", summary).put("dashboard", dashboard).put("leaderboard", new JSONArray(scored && form.ranking ? ranking : List.of()))
                            .put("winners", new JSONArray(scored && form.ranking && "closed".equals(form.status) ? ranking.subList(0, Math.min(3, ranking.size())) : List.of()))
                            .put("hasMore", false);
                }
                case "workflow": {
                    // The form's approval directory: the group's members who can approve, and its process once saved.
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    JSONArray members = new JSONArray();
                    for (String id : conversations.get(form.conversationId).members) members.put(new JSONObject().put("id", id).put("name", users.get(id).displayName));
                    return new JSONObject().put("viewerId", me.id).put("canManage", form.ownerId.equals(me.id)).put("members", members).put("workflow", workflows.containsKey(form.id) ? workflows.get(form.id) : JSONObject.NULL);
                }
                case "approvals": {
                    Form form = visibleForm(me, first(p, "formId", "form_id"));
                    JSONArray requests = new JSONArray();
                    for (JSONObject request : approvalRequests.values()) if (request.optString("form_id").equals(form.id) && sees(me, form, request)) requests.put(request);
                    return new JSONObject().put("formId", form.id).put("viewerId", me.id).put("canManage", form.ownerId.equals(me.id)).put("hasMore", false)
                            .put("offset", Math.max(0, p.optInt("offset"))).put("requests", requests);
                }
                case "actions":
                case "actionHistory": {
                    // A page (25) of the audit form's actions with the group's members, or of one action's history.
                    Form form = visibleForm(me, p.optString("formId"));
                    Conversation conversation = conversations.get(form.conversationId);
                    int offset = Math.max(0, p.optInt("offset"));
                    List<JSONObject> rows = "actions".equals(action) ? auditActions.values().stream().filter(x -> x.optString("form_id").equals(form.id)).toList()
                            : actionHistory.getOrDefault(p.optString("actionId"), List.of());
                    JSONArray page = new JSONArray();
                    for (int i = offset; i < rows.size() && page.length() < 25; i++) page.put(rows.get(i));
                    JSONObject answer = new JSONObject().put("offset", offset).put("hasMore", offset + page.length() < rows.size());
                    if (!"actions".equals(action)) return answer.put("events", page);
                    JSONArray members = new JSONArray();
                    for (String id : conversation.members) members.put(new JSONObject().put("id", id).put("name", users.get(id).displayName)
                            .put("role", id.equals(conversation.ownerId) ? "owner" : conversation.admins.contains(id) ? "admin" : "member"));
                    return answer.put("viewerId", me.id).put("creatorId", form.ownerId).put("actions", page).put("members", members)
                            .put("canManage", form.ownerId.equals(me.id) || conversation.admins.contains(me.id));
                }
                case "createAction":
                case "updateAction":
                case "reassignAction": {
                    // The form's author or a group admin creates and reassigns; the assignee acknowledges or marks ready; the reviewer verifies or reopens.
                    Form form = visibleForm(me, p.optString("formId"));
                    Conversation conversation = conversations.get(form.conversationId);
                    boolean manager = form.ownerId.equals(me.id) || conversation.admins.contains(me.id);
                    JSONObject item = "createAction".equals(action) ? new JSONObject().put("id", UUID.randomUUID().toString()).put("form_id", form.id)
                            .put("creator_id", me.id).put("status", "open").put("version", 0).put("title", p.optString("title").trim()).put("finding", p.optString("finding").trim())
                            .put("question_id", p.optString("questionId")).put("response_id", p.opt("responseId")) : auditActions.get(p.optString("actionId"));
                    if (item == null || !item.getString("form_id").equals(form.id)) throw new Fail(400, "P0001", "Action not found.");
                    if (!"createAction".equals(action) && item.getInt("version") != p.optInt("version")) throw new Fail(409, "40001", "The action changed. Refresh it.");
                    if ("updateAction".equals(action)) {
                        String from = item.getString("status"), to = p.optString("status");
                        boolean assignee = me.id.equals(item.getString("assignee_id")), reviewer = me.id.equals(item.getString("reviewer_id"));
                        if (!(assignee && ("acknowledged".equals(to) && List.of("open", "reopened").contains(from) || "ready".equals(to) && List.of("open", "acknowledged", "reopened").contains(from))
                                || reviewer && ("verified".equals(to) && "ready".equals(from) || "reopened".equals(to) && List.of("ready", "verified").contains(from)))) throw new Fail(403, "42501", "permission denied");
                        item.put("status", to);
                    } else {
                        if (!manager || "verified".equals(item.getString("status"))) throw new Fail(403, "42501", "permission denied");
                        User assignee = users.get(p.optString("assigneeId")), reviewer = users.get(p.optString("reviewerId"));
                        if (assignee == null || reviewer == null || assignee == reviewer || !conversation.members.contains(assignee.id) || !conversation.members.contains(reviewer.id)) {
                            throw new Fail(400, "22023", "Choose an assignee and a different reviewer from the group.");
                        }
                        if (item.getString("title").isEmpty()) throw new Fail(400, "22023", "Add an action title.");
                        item.put("assignee_id", assignee.id).put("assignee_name", assignee.displayName).put("reviewer_id", reviewer.id)
                                .put("reviewer_name", reviewer.displayName).put("due_at", p.optString("dueAt"));
                    }
                    item.put("version", item.getInt("version") + 1);
                    auditActions.put(item.getString("id"), item);
                    actionHistory.computeIfAbsent(item.getString("id"), x -> new ArrayList<>()).add(0, new JSONObject().put("version", item.getInt("version"))
                            .put("status", item.getString("status")).put("actor_name", me.displayName).put("note", p.optString("note")).put("created_at", now())
                            .put("assignee_name", item.getString("assignee_name")).put("reviewer_name", item.getString("reviewer_name")).put("due_at", item.getString("due_at")));
                    return new JSONObject().put("action", item).put("requestId", p.optString("requestId"));
                }
                default:
                    throw new Fail(400, "22023", "Unknown form action " + action);
            }
        });
        rpcs.put("dw_get_form", (me, a) -> formAnswer(visibleForm(me, first(a, "form_id", "formId")), me));
        // My own forms, to publish again.
        rpcs.put("dw_reusable_forms", (me, a) -> {
            String query = a.optString("query").trim().toLowerCase(Locale.ROOT);
            JSONArray rows = new JSONArray();
            for (Form form : forms.values()) {
                if (form.ownerId.equals(me.id) && form.body.optString("title").toLowerCase(Locale.ROOT).contains(query)) rows.put(formJson(form, me));
            }
            return new JSONObject().put("items", rows);
        });
        // Saved forms for the form builder's template picker: my own forms, at most the limit asked for.
        rpcs.put("listDWFormTemplates", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (Form form : forms.values()) {
                if (form.ownerId.equals(me.id) && rows.length() < a.optInt("limit", 50)) rows.put(formJson(form, me));
            }
            return rows;
        });
        // The answers given to my forms, newest first.
        rpcs.put("dw_form_answers", (me, a) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Form form : forms.values()) {
                if (!form.ownerId.equals(me.id)) continue;
                for (JSONObject answer : form.answers) rows.add(answerJson(answer).put("formTitle", form.body.optString("title")));
            }
            rows.sort((x, y) -> y.optString("submittedAt").compareTo(x.optString("submittedAt")));
            return new JSONObject().put("items", new JSONArray(rows));
        });
        rpcs.put("dw_pin_form", (me, a) -> {
            Set<String> pins = pinnedForms.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
            String formId = a.optString("form_id").trim().replaceFirst("^vps:", "");
            if (formId.isEmpty()) throw new Fail(400, "22023", "A form id is required.");
            if (a.optBoolean("pinned")) pins.add(formId); else pins.remove(formId);
            return new JSONObject().put("formId", formId).put("pinned", pins.contains(formId)).put("pinnedForms", new JSONArray(pins));
        });

        // Action requests in a group: every answer is the group's page of requests as the viewer sees it.
        rpcs.put("dw_action_requests", (me, a) -> {
            String action = a.optString("action_value");
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, first(p, "conversationId", "conversation_id"));
            switch (action) {
                case "list":
                    break;
                case "create": {
                    String title = p.optString("title").trim();
                    if (title.isEmpty()) throw new Fail(400, "22023", "An action request needs a title.");
                    ActionRequest request = new ActionRequest();
                    request.conversationId = conversation.id;
                    request.creatorId = me.id;
                    request.title = title;
                    request.dueAt = p.optString("dueAt").trim();
                    request.sourceMessageId = p.optString("sourceMessageId").trim();
                    JSONArray assignees = p.optJSONArray("assigneeIds") != null ? p.optJSONArray("assigneeIds") : p.optJSONArray("assignees");
                    for (int i = 0; assignees != null && i < assignees.length(); i++) {
                        User user = findUser(assignees.optString(i));
                        if (user == null || !conversation.members.contains(user.id)) throw new Fail(400, "P0001", "Assign members of this group only.");
                        request.assignees.put(user.id, "open");
                    }
                    if (request.assignees.isEmpty()) throw new Fail(400, "22023", "Choose at least one member.");
                    actionRequests.put(request.id, request);
                    break;
                }
                default: {
                    ActionRequest request = actionRequests.get(p.optString("id"));
                    if (request == null || !request.conversationId.equals(conversation.id)) throw new Fail(400, "P0001", "Action request not found.");
                    if (p.optInt("revision", -1) != request.revision) throw new Fail(409, "40001", "This request changed. Refresh it.");
                    if (action.equals("respond")) {
                        if (!request.assignees.containsKey(me.id) || request.closed) throw new Fail(403, "42501", "permission denied");
                        request.assignees.put(me.id, p.optString("status", "done"));
                    } else if (action.equals("close") || action.equals("reopen")) {
                        if (!request.creatorId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
                        request.closed = action.equals("close");
                    } else {
                        throw new Fail(400, "22023", "Unknown action " + action);
                    }
                    request.revision++;
                }
            }
            return actionPage(me, conversation, p);
        });

        // Reminders between members of a chat: "list", "create", "snooze", "done", "cancel".
        rpcs.put("dw_contact_invite_reminders", (me, a) -> {
            String action = a.optString("action_value");
            JSONObject p = payload(a);
            String conversationId = first(p, "conversationId");
            if (!conversationId.isEmpty()) memberConversation(me, conversationId);
            if (action.equals("create")) {
                User recipient = users.get(p.optString("recipientId"));
                Conversation conversation = memberConversation(me, conversationId);
                if (recipient == null || !conversation.members.contains(recipient.id)) throw new Fail(400, "P0001", "Choose a member of this chat.");
                if (reminders.containsKey(p.optString("id"))) throw new Fail(409, "23505", "This reminder exists already.");
                Reminder reminder = new Reminder();
                reminder.id = p.optString("id").trim().isEmpty() ? UUID.randomUUID().toString() : p.optString("id").trim();
                reminder.conversationId = conversation.id;
                reminder.creatorId = me.id;
                reminder.recipientId = recipient.id;
                reminder.title = p.optString("title").trim();
                reminder.dueAt = Instant.parse(p.optString("dueAt")).toString();
                reminders.put(reminder.id, reminder);
            } else if (!action.equals("list")) {
                Reminder reminder = reminders.get(p.optString("id"));
                if (reminder == null) throw new Fail(400, "P0001", "Reminder not found.");
                if (p.optInt("revision", -1) != reminder.revision) throw new Fail(409, "40001", "This reminder changed. Refresh it.");
                reminder.revision++;
                boolean assigned = reminder.recipientId.equals(me.id);
                if (action.equals("snooze") && assigned) {
                    reminder.dueAt = Instant.now().plusSeconds(3600).toString();
                    reminder.state = "snoozed";
                } else if (action.equals("done") && assigned || action.equals("cancel") && reminder.creatorId.equals(me.id)) {
                    reminders.remove(reminder.id);
                } else {
                    throw new Fail(403, "42501", "permission denied");
                }
            }
            JSONArray rows = new JSONArray();
            for (Reminder reminder : reminders.values()) {
                boolean assigned = reminder.recipientId.equals(me.id);
                if (!assigned && !reminder.creatorId.equals(me.id)) continue;
                if (!conversationId.isEmpty() && !conversationId.equals(reminder.conversationId)) continue;
                boolean due = !Instant.parse(reminder.dueAt).isAfter(Instant.now());
                User person = users.get(assigned ? reminder.creatorId : reminder.recipientId);
                rows.put(new JSONObject().put("id", reminder.id).put("conversationId", reminder.conversationId).put("title", reminder.title)
                        .put("dueAt", reminder.dueAt).put("state", due ? "due" : reminder.state).put("assignedToMe", assigned).put("revision", reminder.revision)
                        .put("person", person.displayName.isEmpty() ? person.email : person.displayName));
            }
            JSONArray recipients = new JSONArray();
            Conversation conversation = conversationId.isEmpty() ? null : conversations.get(conversationId);
            for (String id : conversation == null ? Set.<String>of() : conversation.members) {
                User user = users.get(id);
                if (user != me) recipients.put(new JSONObject().put("id", user.id).put("name", user.displayName.isEmpty() ? user.email : user.displayName));
            }
            return new JSONObject().put("reminders", rows).put("recipients", recipients);
        });

        // Topic threads and scheduled messages of a group: "capabilities", "thread", "reply", "schedules",
        // "schedule", "reschedule", "cancel"; every schedule answer is my page of the group's schedules.
        rpcs.put("dw_conversation_tools", (me, a) -> {
            String action = a.optString("action_value");
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, p.optString("conversationId"));
            switch (action) {
                case "capabilities":
                    return new JSONObject().put("scheduling", true).put("threads", true);
                case "thread":
                case "reply": {
                    Message root = findMessage(first(p, "rootMessageId", "topicId"));
                    if (root == null || root.deleted || !root.conversationId.equals(conversation.id)) throw new Fail(400, "P0001", "This topic is unavailable.");
                    if (action.equals("reply")) {
                        String body = p.optString("body").trim();
                        if (body.isEmpty()) throw new Fail(400, "22023", "A reply needs its text.");
                        Message reply = sentBefore(me, p.optString("clientMessageId"));
                        if (reply == null) reply = addMessage(me, conversation, new JSONObject().put("body", body)
                                .put("topic_id", root.id).put("client_message_id", p.optString("clientMessageId")));
                        return new JSONObject().put("message", topicJson(reply));
                    }
                    JSONArray rows = new JSONArray();
                    for (int i = messages.size() - 1; i >= 0 && rows.length() < 50; i--) {
                        Message message = messages.get(i);
                        if (!message.deleted && root.id.equals(message.fields.optString("topic_id"))) rows.put(topicJson(message));
                    }
                    return new JSONObject().put("root", topicJson(root)).put("messages", rows).put("hasMore", false);
                }
                case "schedules":
                    break;
                case "schedule": {
                    for (Schedule schedule : schedules.values()) {
                        if (schedule.senderId.equals(me.id) && schedule.clientRequestId.equals(p.optString("clientRequestId"))) return schedulePage(me, conversation);
                    }
                    Schedule schedule = new Schedule();
                    schedule.conversationId = conversation.id;
                    schedule.senderId = me.id;
                    schedule.clientRequestId = p.optString("clientRequestId");
                    scheduleText(schedule, p);
                    schedules.put(schedule.id, schedule);
                    break;
                }
                default: {
                    Schedule schedule = schedules.get(p.optString("scheduleId"));
                    if (schedule == null || !schedule.senderId.equals(me.id)) throw new Fail(400, "P0001", "Scheduled message not found.");
                    if (!schedule.status.equals("scheduled") || p.optInt("revision", -1) != schedule.revision) throw new Fail(409, "40001", "This scheduled message changed. Refresh it.");
                    if (action.equals("reschedule")) scheduleText(schedule, p);
                    else if (action.equals("cancel")) schedule.status = "cancelled";
                    else throw new Fail(400, "22023", "Unknown action " + action);
                    schedule.revision++;
                }
            }
            return schedulePage(me, conversation);
        });

        // Online translation needs a translation engine, which this stand-in does not have.
        rpcs.put("dw_translate", (me, a) -> {
            throw new Fail(503, "503", "Online translation is unavailable on this server.");
        });

        // Translation corrections.
        rpcs.put("dw_save_translation_correction", (me, a) -> {
            JSONObject p = payload(a);
            corrections.removeIf(c -> sameCorrection(c, me, p));
            JSONObject row = new JSONObject().put("objectId", UUID.randomUUID().toString()).put("userId", me.id)
                    .put("sourceLanguage", p.optString("sourceLanguage")).put("targetLanguage", p.optString("targetLanguage"))
                    .put("sourceText", p.optString("sourceText")).put("translation", p.optString("translation"));
            corrections.add(row);
            return row;
        });
        rpcs.put("dw_list_translation_corrections", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : corrections) if (c.optString("userId").equals(me.id)) rows.put(c);
            return new JSONObject().put("results", rows);
        });
        rpcs.put("dw_delete_translation_correction", (me, a) -> {
            JSONObject p = payload(a);
            return new JSONObject().put("deleted", corrections.removeIf(c -> sameCorrection(c, me, p)));
        });

        // Broadcasts, installations, device identities.
        rpcs.put("dw_send_broadcast", (me, a) -> {
            requireAdmin(me);
            if (a.optString("title").trim().isEmpty()) throw new Fail(400, "22023", "An announcement needs a title.");
            JSONObject broadcast = new JSONObject(a.toString()).put("id", UUID.randomUUID().toString())
                    .put("authorEmail", me.email).put("createdAt", now());
            broadcasts.add(broadcast);
            return broadcast;
        });
        // Announcements for me that I have not closed; one shown once stays away after it was displayed.
        rpcs.put("dw_broadcasts", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject broadcast : broadcasts) {
                String target = normalize(broadcast.optString("targetEmail"));
                String state = broadcastStates.get(me.id + "/" + broadcast.optString("id"));
                boolean closed = state != null && (!"displayed".equals(state) || broadcast.optBoolean("showOnce"));
                if ((target.isEmpty() || target.equals(me.email)) && !closed) rows.put(broadcast);
            }
            return rows;
        });
        rpcs.put("dw_mark_broadcast_state", (me, a) -> {
            boolean known = false;
            for (JSONObject broadcast : broadcasts) known |= broadcast.optString("id").equals(a.optString("broadcast_id"));
            if (!known) throw new Fail(400, "P0001", "Announcement not found.");
            // "displayed" (sent as the notice shows, on another thread than its tap's state) never takes back a later state.
            broadcastStates.merge(me.id + "/" + a.optString("broadcast_id"), a.optString("state_value"), (was, now) -> "displayed".equals(now) ? was : now);
            return new JSONObject().put("broadcastId", a.optString("broadcast_id")).put("state", a.optString("state_value"));
        });
        rpcs.put("dw_report_client_installation", (me, a) -> {
            JSONObject p = payload(a);
            installations.put(p.optString("installationId"), new JSONObject(p.toString()).put("userId", me.id).put("reportedAt", now()));
            return new JSONObject().put("installationId", p.optString("installationId"));
        });
        rpcs.put("dw_publish_device_identity", (me, a) -> {
            JSONObject p = payload(a);
            deviceIdentities.put(me.id + "/" + p.optString("deviceId"), new JSONObject(p.toString()).put("userId", me.id));
            return new JSONObject().put("deviceId", p.optString("deviceId")).put("fingerprint", p.optString("fingerprint"));
        });

        // Language-pack sharing between devices.
        rpcs.put("dw_publish_model_source", (me, a) -> {
            String key = a.optString("device_key_value");
            modelSources.put(key, new JSONObject().put("deviceKey", key).put("userId", me.id)
                    .put("enabled", a.optBoolean("enabled_value")).put("catalog", a.opt("catalog_payload"))
                    // The listing as the app reads a source: its id, name and manifest of resources.
                    .put("id", key).put("name", a.optJSONObject("catalog_payload") == null ? "" : a.optJSONObject("catalog_payload").optString("deviceName"))
                    .put("manifest", a.opt("catalog_payload")));
            JSONArray requests = new JSONArray();
            for (JSONObject transfer : transfers.values()) {
                if (transfer.optString("sourceKey").equals(key) && "requested".equals(transfer.optString("state"))) requests.put(transfer);
            }
            return new JSONObject().put("requests", requests);
        });
        rpcs.put("dw_list_model_sources", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject source : modelSources.values()) {
                if (source.optBoolean("enabled") && !source.optString("deviceKey").equals(a.optString("requester_device_key"))) rows.put(source);
            }
            return rows;
        });
        rpcs.put("dw_request_model_transfer", (me, a) -> {
            JSONObject p = payload(a);
            String key = UUID.randomUUID().toString();
            JSONObject transfer = new JSONObject().put("transferKey", key).put("state", "requested")
                    .put("sourceKey", first(p, "source_key", "sourceDeviceId")).put("requesterKey", first(p, "requester_device_key", "requesterDeviceId"))
                    .put("resourceKind", p.optString("resource_kind")).put("resourceId", p.optString("resource_id"))
                    .put("resourceVersion", p.optString("resource_version"));
            transfers.put(key, transfer);
            return transfer;
        });
        rpcs.put("dw_update_model_transfer_state", (me, a) -> {
            JSONObject transfer = transfers.get(a.optString("transfer_key"));
            if (transfer == null) throw new Fail(400, "P0001", "Transfer not found.");
            return transfer.put("state", a.optString("state_value")).put("failure", a.optString("failure_value"));
        });
        rpcs.put("dw_post_model_transfer_signal", (me, a) -> {
            JSONObject signal = new JSONObject().put("signalId", transferSignals.size() + 1).put("transferKey", a.optString("transfer_key"))
                    .put("senderKey", a.optString("sender_device_key_value")).put("type", a.optString("signal_type_value"))
                    .put("payload", a.opt("signal_payload"));
            transferSignals.add(signal);
            return signal;
        });
        rpcs.put("dw_list_model_transfer_signals", (me, a) -> {
            JSONArray rows = new JSONArray();
            long after = a.optLong("after_signal_id");
            for (JSONObject signal : transferSignals) {
                if (signal.optString("transferKey").equals(a.optString("transfer_key")) && signal.optLong("signalId") > after
                        && !signal.optString("senderKey").equals(a.optString("sender_device_key_value"))) {
                    rows.put(signal);
                }
            }
            return rows;
        });

        // Mini-app rooms: every game keeps an ordered move log with a version for optimistic updates.
        for (String prefix : new String[]{"dw_mini_game_session_", "dw_race_room_", "dw_hangman_session_"}) {
            rpcs.put(prefix + "create", (me, a) -> {
                Room room = new Room();
                room.gameId = a.optString("p_game_id");
                room.options = a.opt("p_options");
                room.inviteCode = a.optString("p_invite_code").isEmpty() ? randomHex(3).toUpperCase(Locale.ROOT) : a.optString("p_invite_code");
                room.peers.add(me.id);
                rooms.put(room.id, room);
                return roomJson(room, me);
            });
            rpcs.put(prefix + "join", (me, a) -> {
                Room room = null;
                for (Room candidate : rooms.values()) {
                    if (candidate.inviteCode.equalsIgnoreCase(a.optString("p_invite_code"))) room = candidate;
                }
                if (room == null) throw new Fail(400, "P0001", "No game uses that invite code.");
                room.peers.add(me.id);
                room.version++;
                return roomJson(room, me);
            });
            rpcs.put(prefix + "move", (me, a) -> roomMove(me, a));
            rpcs.put(prefix + "event", (me, a) -> roomMove(me, a));
            rpcs.put(prefix + "leave", (me, a) -> {
                Room room = room(me, a);
                room.peers.remove(me.id);
                room.version++;
                return roomJson(room, me);
            });
            rpcs.put(prefix + "snapshot", (me, a) -> {
                Room room = room(me, a);
                JSONObject out = roomJson(room, me);
                JSONArray moves = new JSONArray();
                long after = a.optLong("p_after_version");
                for (JSONObject move : room.moves) if (move.optLong("version") > after) moves.put(move);
                return out.put("moves", moves);
            });
        }
        rpcs.put("dw_eagle_trail_submit", (me, a) -> {
            JSONObject row = new JSONObject().put("userId", me.id).put("puzzleId", a.optString("p_puzzle_id"))
                    .put("elapsedMs", a.optLong("p_elapsed_ms")).put("hints", a.optInt("p_hints")).put("mistakes", a.optInt("p_mistakes"))
                    .put("route", a.opt("p_route")).put("player", me.nickname.isEmpty() ? me.displayName : me.nickname);
            trailResults.add(row);
            return row;
        });
        rpcs.put("dw_eagle_trail_leaderboard", (me, a) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : trailResults) if (row.optString("puzzleId").equals(a.optString("p_puzzle_id"))) rows.add(row);
            rows.sort((x, y) -> x.optInt("mistakes") != y.optInt("mistakes") ? Integer.compare(x.optInt("mistakes"), y.optInt("mistakes"))
                    : Long.compare(x.optLong("elapsedMs"), y.optLong("elapsedMs")));
            JSONArray out = new JSONArray();
            for (int i = 0; i < rows.size() && i < a.optInt("p_row_limit", 20); i++) out.put(rows.get(i));
            return out;
        });

        // Catalogues the server publishes: none but one language pack are loaded into the stand-in, so they answer empty.
        rpcs.put("dw_miniapp_pack_catalog", (me, a) -> new JSONObject().put("packs", new JSONArray()));
        // One language pack is published; its file is offered over https only, which this stand-in does not serve.
        rpcs.put("dw_language_packs", (me, a) -> new JSONArray().put(new JSONObject().put("packId", "dw-en-hi").put("version", 1)
                .put("name", "English - Hindi").put("size", 18874368).put("sha256", "")
                .put("fileUrl", url().replace("http://", "https://") + "/storage/v1/object/public/dw-language-packs/dw-en-hi-1.dwpack")));
        rpcs.put("dw_jatayu_auto_replies", (me, a) -> new JSONObject().put("questions", new JSONArray()));
        rpcs.put("dw_eagle_prince_world", (me, a) -> new JSONObject().put("version", a.optString("p_known_version")).put("changed", false));

        // Academy courses are published by the server; none are loaded into the stand-in, so the catalogue is
        // empty and a course to assign is never found. The people to assign are the members of my company groups.
        rpcs.put("ea_course_catalog", (me, a) -> new JSONObject().put("courses", new JSONArray()));
        rpcs.put("ea_course_access_panel", (me, a) -> {
            JSONArray groups = new JSONArray();
            for (Company company : companies.values()) {
                if (company.ownerId.equals(me.id)) groups.put(new JSONObject().put("id", company.id).put("name", company.name));
            }
            return new JSONObject().put("courses", new JSONArray()).put("groups", groups);
        });
        rpcs.put("ea_search_assignable_users", (me, a) -> {
            String query = a.optString("p_search_query").trim().toLowerCase(Locale.ROOT);
            String groupId = a.optString("p_company_group_id");
            Set<String> seen = new LinkedHashSet<>();
            for (Company company : companies.values()) {
                if (company.ownerId.equals(me.id) && (groupId.isEmpty() || groupId.equals(company.id))) seen.addAll(company.members);
            }
            JSONArray rows = new JSONArray();
            for (String id : seen) {
                User user = users.get(id);
                if (rows.length() < a.optInt("p_row_limit", 30) && (user.email.contains(query) || user.displayName.toLowerCase(Locale.ROOT).contains(query))) {
                    rows.put(new JSONObject().put("id", user.id).put("email", user.email).put("displayName", user.displayName));
                }
            }
            return rows;
        });
        for (String name : new String[]{"ea_assign_course_to_user", "ea_allocate_course_to_group"}) {
            rpcs.put(name, (me, a) -> {
                throw new Fail(400, "P0001", "Course not found.");
            });
        }

        // Professional network: one profile per user, companies found by name.
        rpcs.put("dw_professional_profile", (me, a) -> professional(me, a, false));
        rpcs.put("dw_professional_company", (me, a) -> professional(me, a, true));
        rpcs.put("dw_discovery", (me, a) -> a.has("action_value") ? professional(me, a, false)
                : discovery(me, a.optString("query"), a.optJSONObject("form") == null ? new JSONObject() : a.optJSONObject("form")));
    }

    /**
     * The professional directory. dw_professional_profile answers "self", "save", "detail" and "search" (and, with no action, the account profile editor's save),
     * dw_discovery "contact_request", dw_professional_company "search", "check" and "create".
     */
    private Object professional(User me, JSONObject a, boolean companyAction) throws JSONException {
        String action = (companyAction ? "company_" : "") + a.optString("action_value");
        JSONObject p = payload(a);
        switch (action) {
            case "self":
                return new JSONObject().put("profile", profileJson(me, me));
            case "": {
                // The account's own profile editor (ProfileSaveRunnable) sends no action: its name, phone and nickname under the names it gives them.
                applyProfile(me, new JSONObject().put("display_name", a.optString("first_name")).put("phone", a.optString("last_name"))
                        .put("nickname", a.optString("location")));
                return new JSONObject().put("profile", profileJson(me, me));
            }
            case "save": {
                int revision = me.professional == null ? 0 : me.professional.optInt("revision");
                if (p.optInt("revision", -1) != revision) throw new Fail(409, "40001", "The profile changed on another device.");
                Object companyId = p.opt("companyId");
                if (companyId instanceof String && !directoryCompanies.containsKey(companyId)) throw new Fail(400, "22023", "Choose a listed company.");
                JSONObject saved = new JSONObject();
                for (String key : new String[]{"directoryOptIn", "jobTitle", "industry", "skills", "languages", "helpWith", "timeZone"}) {
                    Object value = p.opt(key);
                    saved.put(key, value instanceof String ? ((String) value).trim() : value);
                }
                saved.put("companyId", companyId instanceof String ? companyId : JSONObject.NULL).put("revision", revision + 1);
                me.professional = saved;
                return new JSONObject().put("profile", profileJson(me, me));
            }
            case "detail":
                return new JSONObject().put("profile", profileJson(listedProfile(me, p.optString("profileId")), me));
            case "search": {
                String query = p.optString("query").trim().toLowerCase(Locale.ROOT);
                String companyId = p.optString("companyId");
                int limit = Math.max(1, Math.min(20, p.optInt("limit", 20)));
                String afterId = p.optString("afterId");
                boolean past = afterId.isEmpty();
                JSONArray people = new JSONArray();
                boolean more = false;
                for (User user : users.values()) {
                    JSONObject pro = user.professional;
                    if (pro == null || !pro.optBoolean("directoryOptIn") || user == me || !user.active) continue;
                    if (!companyId.isEmpty() && !companyId.equals(pro.optString("companyId"))) continue;
                    String text = (user.displayName + " " + user.nickname + " " + pro.optString("jobTitle") + " " + pro.optString("industry")
                            + " " + pro.opt("skills") + " " + directoryCompanies.getOrDefault(pro.optString("companyId"), "")).toLowerCase(Locale.ROOT);
                    if (!text.contains(query)) continue;
                    if (!past) {
                        past = user.id.equals(afterId);
                        continue;
                    }
                    if (people.length() == limit) {
                        more = true;
                        break;
                    }
                    people.put(profileJson(user, me));
                }
                return new JSONObject().put("people", people).put("hasMore", more)
                        .put("nextCursor", more ? people.getJSONObject(people.length() - 1).optString("profileId") : "");
            }
            case "contact_request": {
                User target = listedProfile(me, p.optString("profileId"));
                Contact contact = requestContact(me, target);
                return new JSONObject().put("contact", new JSONObject().put("contactId", contact.id).put("profileId", target.id)
                        .put("status", contact.status).put("direction", contact.requesterId.equals(me.id) ? "outgoing" : "incoming"));
            }
            case "company_check": {
                // A name to add: the listed company of that name, else names like it and a check to create it with.
                String name = p.optString("name").trim();
                JSONObject check = new JSONObject().put("name", name);
                JSONArray suggestions = new JSONArray();
                String exact = null;
                for (Map.Entry<String, String> company : directoryCompanies.entrySet()) {
                    if (company.getValue().equalsIgnoreCase(name)) exact = company.getKey();
                    else if (company.getValue().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) suggestions.put(directoryCompany(company.getKey()));
                }
                check.put("suggestions", suggestions);
                if (exact != null) return check.put("exactCompany", directoryCompany(exact));
                String checkId = UUID.randomUUID().toString();
                String expiresAt = Instant.now().plusSeconds(600).toString();
                companyChecks.put(checkId, new JSONObject().put("name", name).put("userId", me.id).put("expiresAt", expiresAt));
                return check.put("exactCompany", JSONObject.NULL).put("checkId", checkId).put("expiresAt", expiresAt);
            }
            case "company_create": {
                JSONObject check = companyChecks.remove(p.optString("checkId"));
                if (check == null || !check.optString("userId").equals(me.id) || Instant.parse(check.optString("expiresAt")).isBefore(Instant.now())) {
                    throw new Fail(400, "22023", "The company check expired.");
                }
                String id = null;
                for (Map.Entry<String, String> company : directoryCompanies.entrySet()) {
                    if (company.getValue().equalsIgnoreCase(check.optString("name"))) id = company.getKey();
                }
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    directoryCompanies.put(id, check.optString("name"));
                }
                return new JSONObject().put("company", directoryCompany(id));
            }
            case "company_search": {
                String query = p.optString("query").trim().toLowerCase(Locale.ROOT);
                int limit = Math.max(1, Math.min(10, p.optInt("limit", 10)));
                JSONArray rows = new JSONArray();
                for (String id : directoryCompanies.keySet()) {
                    if (rows.length() < limit && directoryCompanies.get(id).toLowerCase(Locale.ROOT).contains(query)) rows.put(directoryCompany(id));
                }
                return new JSONObject().put("companies", rows);
            }
            default:
                throw new Fail(400, "22023", "Unknown action " + action);
        }
    }

    /** Another person's profile, which only a listed one shows. */
    private User listedProfile(User me, String id) {
        User user = users.get(id);
        if (user == null || user != me && (user.professional == null || !user.professional.optBoolean("directoryOptIn") || !user.active)) {
            throw new Fail(403, "42501", "This profile is no longer available.");
        }
        return user;
    }

    private JSONObject directoryCompany(String id) throws JSONException {
        return new JSONObject().put("companyId", id).put("name", directoryCompanies.get(id));
    }

    private JSONObject profileJson(User user, User viewer) throws JSONException {
        JSONObject pro = user.professional == null
                ? new JSONObject().put("directoryOptIn", false).put("revision", 0).put("companyId", JSONObject.NULL)
                        .put("skills", new JSONArray()).put("languages", new JSONArray())
                : new JSONObject(user.professional.toString());
        Contact contact = user == viewer ? null : contactBetween(user.id, viewer.id);
        String status = contact == null || "blocked".equals(contact.status) ? "none" : contact.status;
        String companyId = pro.optString("companyId");
        pro.put("profileId", user.id).put("displayName", user.displayName).put("nickname", user.nickname)
                .put("company", directoryCompanies.getOrDefault(companyId, ""))
                .put("contactStatus", status)
                .put("contactDirection", status.equals("none") ? "none" : contact.requesterId.equals(viewer.id) ? "outgoing" : "incoming");
        if (user != viewer) pro.remove("revision");
        return pro;
    }

    /**
     * Discovery (BackendClient.discover): the people and group finder. "query" names the endpoint and
     * "form" carries its fields; lists are pages of at most 20 with "hasMore" and "nextCursor".
     */
    private JSONObject discovery(User me, String endpoint, JSONObject f) throws JSONException {
        String conversationId = f.optString("conversationId");
        String query = f.optString("query").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        String list;
        switch (endpoint) {
            case "search_people":
            case "peers":
            case "connections":
                list = "people";
                for (User user : users.values()) {
                    if (user == me || !user.active) continue;
                    JSONObject item = discoveryProfile(user, me);
                    String status = item.optString("contactStatus");
                    boolean peer = item.optBoolean("sharedGroup") || item.optBoolean("sameCompany");
                    boolean text = query.isEmpty() || (user.displayName + " " + user.nickname + " " + user.email).toLowerCase(Locale.ROOT).contains(query);
                    boolean wanted = endpoint.equals("connections") ? status.equals("accepted")
                            : endpoint.equals("peers") ? (f.optBoolean("companyOnly") ? item.optBoolean("sameCompany") : peer)
                            : query.length() >= 2;
                    if (wanted && text && !status.equals("blocked")) rows.add(item);
                }
                break;
            case "search_groups":
                list = "groups";
                for (Conversation conversation : conversations.values()) {
                    if ((conversation.discoverable || conversation.members.contains(me.id)) && conversation.title.toLowerCase(Locale.ROOT).contains(query)
                            && (conversation.type.equals("Group") || conversation.type.equals("Company"))) {
                        rows.add(groupItem(conversation, me));
                    }
                }
                break;
            case "contact_requests":
                list = "contacts";
                for (Contact contact : contacts.values()) {
                    if (contact.targetId.equals(me.id) && "pending".equals(contact.status)) {
                        rows.add(new JSONObject().put("id", contact.id).put("contactId", contact.id).put("status", contact.status)
                                .put("direction", "incoming").put("profile", discoveryProfile(users.get(contact.requesterId), me)));
                    }
                }
                break;
            case "group_requests":
                list = "requests";
                for (JSONObject request : groupRequests.values()) {
                    if (request.optString("conversationId").equals(adminGroup(me, conversationId).id) && "pending".equals(request.optString("status"))) {
                        rows.add(new JSONObject(request.toString()).put("requestId", request.optString("id")).put("direction", "incoming")
                                .put("profile", discoveryProfile(users.get(request.optString("userId")), me)));
                    }
                }
                break;
            case "invite_list":
                list = "invites";
                for (JSONObject invite : groupInvites.values()) {
                    if (invite.optString("conversationId").equals(adminGroup(me, conversationId).id)) rows.add(inviteItem(invite, me));
                }
                break;
            case "group_settings":
                return new JSONObject().put("group", groupItem(memberConversation(me, conversationId), me));
            case "group_publish": {
                Conversation conversation = adminGroup(me, conversationId);
                conversation.discoverable = f.optBoolean("discoverable");
                return new JSONObject().put("group", groupItem(touch(conversation), me));
            }
            case "contact_request": {
                User target = f.has("inviteCode") ? users.get(inviteCodes.get(f.optString("inviteCode").trim().toUpperCase(Locale.ROOT)))
                        : users.get(f.optString("profileId"));
                if (target == null) throw new Fail(400, "P0001", "This person is unavailable.");
                Contact contact = requestContact(me, target);
                return new JSONObject().put("contact", new JSONObject().put("contactId", contact.id).put("profileId", target.id)
                        .put("status", contact.status).put("direction", contact.requesterId.equals(me.id) ? "outgoing" : "incoming"));
            }
            case "contact_invite_resolve": {
                User owner = users.get(inviteCodes.get(f.optString("code").trim().toUpperCase(Locale.ROOT)));
                if (owner == null) throw new Fail(400, "P0001", "This invitation is not valid.");
                return new JSONObject().put("person", discoveryProfile(owner, me));
            }
            case "invite_create": {
                Conversation conversation = adminGroup(me, conversationId);
                String id = f.optString("inviteId");
                if (!id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}") || groupInvites.containsKey(id)) throw new Fail(400, "22023", "Invalid invitation.");
                JSONObject invite = new JSONObject().put("id", id).put("inviteId", id).put("conversationId", conversation.id)
                        .put("token", randomHex(32)).put("creatorId", me.id).put("revoked", false)
                        .put("expiresAt", Instant.parse(f.optString("expiresAt")).toString());
                groupInvites.put(id, invite);
                return new JSONObject().put("token", invite.optString("token")).put("invite", inviteItem(invite, me));
            }
            case "invite_revoke": {
                JSONObject invite = groupInvites.get(f.optString("inviteId"));
                if (invite == null || !invite.optString("conversationId").equals(adminGroup(me, conversationId).id)) throw new Fail(400, "P0001", "Invitation not found.");
                invite.put("revoked", true);
                return new JSONObject().put("invite", inviteItem(invite, me));
            }
            case "invite_resolve":
            case "group_request": {
                Conversation conversation;
                JSONObject invite = null;
                if (f.has("token")) {
                    for (JSONObject candidate : groupInvites.values()) if (candidate.optString("token").equals(f.optString("token"))) invite = candidate;
                    if (invite == null || invite.optBoolean("revoked") || !Instant.parse(invite.optString("expiresAt")).isAfter(Instant.now())) {
                        throw new Fail(400, "P0001", "This invitation is not valid.");
                    }
                    conversation = conversations.get(invite.optString("conversationId"));
                } else {
                    conversation = conversations.get(conversationId);
                    if (conversation == null || !conversation.discoverable && !conversation.members.contains(me.id)) throw new Fail(400, "P0001", "Group not found.");
                }
                if (endpoint.equals("group_request") && !conversation.members.contains(me.id)) {
                    if (invite != null) {
                        // An invitation lets its holder in at once; a discoverable group asks its admins.
                        touch(conversation).members.add(me.id);
                    } else if (groupRequestOf(conversation, me) == null) {
                        String id = UUID.randomUUID().toString();
                        groupRequests.put(id, new JSONObject().put("id", id).put("conversationId", conversation.id).put("userId", me.id)
                                .put("status", "pending").put("createdAt", now()));
                    }
                }
                JSONObject out = new JSONObject().put("group", groupItem(conversation, me));
                return invite == null ? out : out.put("token", invite.optString("token")).put("invite", inviteItem(invite, me));
            }
            case "contact_request_decide": {
                Contact contact = answerContact(me, f.optString("contactId"), f.optBoolean("approve") ? "accepted" : "ignored");
                return new JSONObject().put("contact", new JSONObject().put("contactId", contact.id).put("status", contact.status));
            }
            case "group_request_decide": {
                Conversation conversation = adminGroup(me, conversationId);
                JSONObject request = groupRequests.get(f.optString("requestId"));
                if (request == null || !request.optString("conversationId").equals(conversation.id) || !"pending".equals(request.optString("status"))) {
                    throw new Fail(400, "P0001", "Join request not found.");
                }
                request.put("status", f.optBoolean("approve") ? "approved" : "declined");
                if (f.optBoolean("approve")) touch(conversation).members.add(request.optString("userId"));
                return new JSONObject().put("group", groupItem(conversation, me));
            }
            default:
                throw new Fail(400, "22023", "Unknown discovery request " + endpoint);
        }
        // Pages run after the item whose id is the cursor.
        String cursor = f.optString("cursor", f.optString("afterId"));
        int limit = Math.max(1, Math.min(20, f.optInt("limit", 20)));
        int start = 0;
        for (int i = 0; i < rows.size() && !cursor.isEmpty(); i++) if (cursor.equals(itemId(rows.get(i)))) start = i + 1;
        JSONArray page = new JSONArray();
        for (int i = start; i < rows.size() && page.length() < limit; i++) page.put(rows.get(i));
        boolean more = start + page.length() < rows.size();
        return new JSONObject().put(list, page).put("hasMore", more)
                .put("nextCursor", more ? itemId(page.getJSONObject(page.length() - 1)) : "");
    }

    private static String itemId(JSONObject item) {
        return item.optString("profileId", item.optString("id"));
    }

    private Conversation adminGroup(User me, String conversationId) {
        Conversation conversation = memberConversation(me, conversationId);
        if (!conversation.admins.contains(me.id)) throw new Fail(403, "42501", "permission denied");
        return conversation;
    }

    private JSONObject groupRequestOf(Conversation conversation, User me) {
        for (JSONObject request : groupRequests.values()) {
            if (request.optString("conversationId").equals(conversation.id) && request.optString("userId").equals(me.id)
                    && "pending".equals(request.optString("status"))) {
                return request;
            }
        }
        return null;
    }

    /** A person as discovery shows them to me: the contact between us and what we share. */
    private JSONObject discoveryProfile(User user, User me) throws JSONException {
        Contact contact = contactBetween(me.id, user.id);
        boolean sharedGroup = false, sameCompany = false;
        for (Conversation conversation : conversations.values()) {
            sharedGroup |= conversation.type.equals("Group") && conversation.members.contains(me.id) && conversation.members.contains(user.id);
        }
        for (Company company : companies.values()) sameCompany |= company.members.contains(me.id) && company.members.contains(user.id);
        return new JSONObject().put("profileId", user.id).put("displayName", user.displayName.isEmpty() ? user.email : user.displayName)
                .put("nickname", user.nickname).put("avatarUrl", user.avatarUrl)
                .put("contactStatus", contact == null ? "none" : contact.status)
                .put("contactDirection", contact == null ? "none" : contact.requesterId.equals(me.id) ? "outgoing" : "incoming")
                .put("sharedGroup", sharedGroup).put("sameCompany", sameCompany);
    }

    private JSONObject groupItem(Conversation conversation, User me) throws JSONException {
        boolean joined = conversation.members.contains(me.id);
        return new JSONObject().put("id", conversation.id).put("title", conversation.title).put("avatarUrl", conversation.avatarUrl)
                .put("joinStatus", joined ? "joined" : groupRequestOf(conversation, me) != null ? "pending" : "none")
                .put("direction", joined || groupRequestOf(conversation, me) == null ? "none" : "outgoing")
                .put("joined", joined).put("canReview", conversation.admins.contains(me.id))
                .put("discoverable", conversation.discoverable).put("memberCount", conversation.members.size());
    }

    private JSONObject inviteItem(JSONObject invite, User me) throws JSONException {
        Conversation conversation = conversations.get(invite.optString("conversationId"));
        boolean live = !invite.optBoolean("revoked") && Instant.parse(invite.optString("expiresAt")).isAfter(Instant.now());
        return new JSONObject().put("id", invite.optString("id")).put("inviteId", invite.optString("inviteId"))
                .put("conversationId", conversation.id).put("title", conversation.title).put("expiresAt", invite.optString("expiresAt"))
                .put("revoked", invite.optBoolean("revoked")).put("status", live ? "active" : invite.optBoolean("revoked") ? "revoked" : "expired")
                .put("direction", invite.optString("creatorId").equals(me.id) ? "outgoing" : "incoming")
                .put("profile", discoveryProfile(users.get(invite.optString("creatorId")), me));
    }

    /** Import previews kept for their commit (batch id: the company and the rows that passed). */
    private final Map<String, JSONObject> importBatches = new HashMap<>();
    /** Invitations by e-mail into a company: pending, accepted, declined or revoked. */
    private final Map<String, JSONObject> companyInvitations = new LinkedHashMap<>();
    /** Roles other than owner and member, by company id/user id. */
    private final Map<String, String> companyRoles = new HashMap<>();
    /** Invite links with their code and token; a revoked link lets no one join. */
    private final Map<String, JSONObject> inviteLinks = new LinkedHashMap<>();
    /** Company announcements with the members who have read them. */
    private final List<JSONObject> companyAnnouncements = new ArrayList<>();
    /** Members welcomed after joining by a link, by company id/user id. */
    private final Set<String> welcomed = new HashSet<>();
    /** The audit of these changes, oldest first. */
    private final List<JSONObject> companyAudit = new ArrayList<>();

    private String roleIn(Company company, String userId) {
        return userId.equals(company.ownerId) ? "owner" : companyRoles.getOrDefault(company.id + "/" + userId, "member");
    }

    private boolean manages(Company company, String userId) {
        return company.members.contains(userId) && roleIn(company, userId).matches("owner|admin");
    }

    /** The company asked for (else the one I act for), of which I'm a member; manage asks for its owner or an admin. */
    private Company memberCompany(User me, JSONObject p, boolean manage) {
        Company company = companies.get(p.optString("companyId", organizationOf(me)));
        if (company == null || !company.members.contains(me.id)) throw new Fail(403, "42501", "Not a member of this company.");
        if (manage && !manages(company, me.id)) throw new Fail(403, "42501", "Company administrator access required.");
        return company;
    }

    private void audit(Company company, User me, String action, String detail) throws JSONException {
        companyAudit.add(new JSONObject().put("companyId", company.id).put("at", now()).put("actor", me.displayName).put("action", action).put("detail", detail));
    }

    /** A new member; an invitation of theirs still open in the company is taken as accepted. */
    private void admit(Company company, String userId) throws JSONException {
        company.members.add(userId);
        touch(conversations.get(company.conversationId)).members.add(userId);
        for (JSONObject invitation : companyInvitations.values()) {
            if (invitation.optString("companyId").equals(company.id) && invitation.optString("email").equals(users.get(userId).email)
                    && "pending".equals(invitation.optString("status"))) invitation.put("status", "accepted");
        }
    }

    private static boolean has(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (value.equals(array.optString(i))) return true;
        return false;
    }

    private JSONObject announcementOf(Company company, String id) {
        for (JSONObject announcement : companyAnnouncements) {
            if (announcement.optString("id").equals(id) && announcement.optString("companyId").equals(company.id)) return announcement;
        }
        throw new Fail(404, "404", "Announcement not found.");
    }

    private JSONObject linkOf(Company company, String id) {
        JSONObject link = inviteLinks.get(id);
        if (link == null || !link.optString("companyId").equals(company.id)) throw new Fail(404, "404", "Invite link not found.");
        return link;
    }

    private JSONObject openInvitation(String id) {
        JSONObject invitation = companyInvitations.get(id);
        if (invitation == null) throw new Fail(404, "404", "Invitation not found.");
        if (!"pending".equals(invitation.optString("status"))) throw new Fail(409, "P0001", "This invitation is no longer open.");
        return invitation;
    }

    /**
     * The company people and workspace services. "companies" lists my companies and the invitations waiting for me;
     * "people", and the workspace's "home" and "directory", give the company (the one asked for, else the one I act
     * for), its members with their roles, its announcements and, to its managers, its open invitations. Its owner or
     * an admin previews an import (good rows kept under a batch id, the others with their problem) and commits it,
     * which invites the good rows by e-mail (a verified company only); the invited accept or decline, a manager
     * revokes. Managers set roles, post announcements and see who has read them (members "ack" them), read the
     * adoption figures and the audit, and make, list and revoke invite links, whose code and token let anyone join.
     */
    private JSONObject companyMembers(User me, String action, JSONObject p) throws JSONException {
        switch (action) {
            case "companies": {
                JSONArray mine = new JSONArray(), invited = new JSONArray();
                for (Company company : companies.values()) {
                    if (company.members.contains(me.id)) mine.put(new JSONObject().put("id", company.id).put("name", company.name).put("role", roleIn(company, me.id)));
                }
                for (JSONObject invitation : companyInvitations.values()) {
                    if (invitation.optString("email").equals(me.email) && "pending".equals(invitation.optString("status"))) invited.put(invitation);
                }
                return new JSONObject().put("companies", mine).put("invitations", invited);
            }
            case "people": case "home": case "directory": {
                Company company = memberCompany(me, p, false);
                JSONArray people = new JSONArray(), invited = new JSONArray(), news = new JSONArray();
                for (String id : company.members) {
                    User member = users.get(id);
                    people.put(new JSONObject().put("id", id).put("name", member.displayName).put("email", member.email).put("role", roleIn(company, id)));
                }
                for (JSONObject invitation : companyInvitations.values()) {
                    if (!invitation.optString("companyId").equals(company.id) || !"pending".equals(invitation.optString("status"))) continue;
                    if (manages(company, me.id)) invited.put(invitation);
                    if (action.equals("directory")) people.put(new JSONObject().put("id", invitation.optString("id")).put("name", invitation.optString("name"))
                            .put("email", invitation.optString("email")).put("role", "invited"));
                }
                for (JSONObject announcement : companyAnnouncements) {
                    if (announcement.optString("companyId").equals(company.id)) news.put(new JSONObject().put("id", announcement.optString("id"))
                            .put("text", announcement.optString("text")).put("at", announcement.optString("at")).put("read", has(announcement.getJSONArray("readBy"), me.id)));
                }
                return new JSONObject().put("company", new JSONObject().put("id", company.id).put("name", company.name)).put("people", people)
                        .put("invitations", invited).put("announcements", news).put("role", roleIn(company, me.id))
                        .put("welcomed", welcomed.contains(company.id + "/" + me.id));
            }
            case "preview": case "importPreview": {
                Company company = memberCompany(me, p, true);
                JSONArray rows = p.optJSONArray("rows"), ready = new JSONArray(), problems = new JSONArray();
                if (rows == null || rows.length() == 0) throw new Fail(400, "22023", "The file has no rows.");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    String problem = row.optString("name").trim().isEmpty() ? "A name is required."
                            : !row.optString("email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Email is not valid." : null;
                    if (problem == null) ready.put(row);
                    else problems.put(new JSONObject(row.toString()).put("line", i + 2).put("problem", problem));
                }
                String batchId = UUID.randomUUID().toString();
                importBatches.put(batchId, new JSONObject().put("companyId", company.id).put("rows", ready));
                return new JSONObject().put("batchId", batchId).put("total", rows.length()).put("ready", ready).put("problems", problems);
            }
            case "commit": case "importCommit": {
                Company company = memberCompany(me, p, true);
                if (!"verified".equals(company.status)) throw new Fail(403, "42501", "Company verification is required before sending bulk invitations.");
                JSONObject batch = importBatches.remove(p.optString("batchId"));
                if (batch == null || !batch.optString("companyId").equals(company.id)) throw new Fail(404, "404", "This import preview is gone. Preview the file again.");
                JSONArray rows = batch.getJSONArray("rows"), invited = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    String email = normalize(rows.getJSONObject(i).optString("email"));
                    User known = findByEmail(email);
                    if (known != null && company.members.contains(known.id)) continue;
                    JSONObject invitation = new JSONObject().put("id", UUID.randomUUID().toString()).put("companyId", company.id)
                            .put("companyName", company.name).put("name", rows.getJSONObject(i).optString("name").trim()).put("email", email)
                            .put("status", "pending").put("invitedBy", me.displayName);
                    companyInvitations.put(invitation.getString("id"), invitation);
                    invited.put(invitation);
                }
                audit(company, me, "import", invited.length() + " invited");
                return new JSONObject().put("invited", invited);
            }
            case "accept": case "decline": {
                JSONObject invitation = openInvitation(p.optString("invitationId"));
                if (!invitation.optString("email").equals(me.email)) throw new Fail(404, "404", "Invitation not found.");
                Company company = companies.get(invitation.optString("companyId"));
                invitation.put("status", action.equals("accept") ? "accepted" : "declined");
                if (action.equals("accept")) admit(company, me.id);
                audit(company, me, "invitation " + invitation.optString("status"), me.email);
                return new JSONObject().put("invitation", invitation);
            }
            case "revoke": {
                Company company = memberCompany(me, p, true);
                JSONObject invitation = openInvitation(p.optString("invitationId"));
                if (!invitation.optString("companyId").equals(company.id)) throw new Fail(404, "404", "Invitation not found.");
                audit(company, me, "invitation revoked", invitation.put("status", "revoked").optString("email"));
                return new JSONObject().put("invitation", invitation);
            }
            case "setRole": {
                Company company = memberCompany(me, p, true);
                String userId = p.optString("userId"), role = p.optString("role");
                if (!company.members.contains(userId) || userId.equals(company.ownerId)) throw new Fail(400, "22023", "Choose a member other than the owner.");
                if (!role.matches("admin|member")) throw new Fail(400, "22023", "A role is admin or member.");
                companyRoles.put(company.id + "/" + userId, role);
                audit(company, me, "role", users.get(userId).displayName + " is now " + role);
                return new JSONObject().put("userId", userId).put("role", role);
            }
            case "announce": {
                Company company = memberCompany(me, p, true);
                if (p.optString("text").trim().isEmpty()) throw new Fail(400, "22023", "Write the announcement first.");
                JSONObject announcement = new JSONObject().put("id", UUID.randomUUID().toString()).put("companyId", company.id)
                        .put("text", p.optString("text").trim()).put("at", now()).put("by", me.id).put("readBy", new JSONArray().put(me.id));
                companyAnnouncements.add(announcement);
                audit(company, me, "announcement", announcement.getString("text"));
                return new JSONObject().put("announcement", new JSONObject().put("id", announcement.getString("id")).put("text", announcement.getString("text")));
            }
            case "announcementStatus": {
                Company company = memberCompany(me, p, true);
                JSONObject announcement = announcementOf(company, p.optString("announcementId"));
                JSONArray read = new JSONArray(), unread = new JSONArray();
                for (String id : company.members) {
                    (has(announcement.getJSONArray("readBy"), id) ? read : unread).put(users.get(id).displayName);
                }
                return new JSONObject().put("text", announcement.getString("text")).put("read", read).put("unread", unread);
            }
            case "ack": {
                JSONObject announcement = announcementOf(memberCompany(me, p, false), p.optString("announcementId"));
                if (!has(announcement.getJSONArray("readBy"), me.id)) announcement.getJSONArray("readBy").put(me.id);
                return new JSONObject().put("announcementId", announcement.getString("id")).put("read", true);
            }
            case "spaces": {
                Company company = memberCompany(me, p, false);
                Conversation chat = conversations.get(company.conversationId);
                return new JSONObject().put("spaces", new JSONArray().put(new JSONObject().put("id", chat.id).put("name", chat.title)
                        .put("kind", "company chat").put("members", chat.members.size())));
            }
            case "adoption": {
                Company company = memberCompany(me, p, true);
                int invited = 0, accepted = 0, links = 0, joined = 0, announcements = 0, reads = 0;
                for (JSONObject invitation : companyInvitations.values()) {
                    if (!invitation.optString("companyId").equals(company.id)) continue;
                    invited++;
                    if ("accepted".equals(invitation.optString("status"))) accepted++;
                }
                for (JSONObject link : inviteLinks.values()) if (link.optString("companyId").equals(company.id) && !link.optBoolean("revoked")) links++;
                for (JSONObject entry : companyAudit) if (entry.optString("companyId").equals(company.id) && "joined by link".equals(entry.optString("action"))) joined++;
                for (JSONObject announcement : companyAnnouncements) {
                    if (!announcement.optString("companyId").equals(company.id)) continue;
                    announcements++;
                    reads += announcement.getJSONArray("readBy").length();
                }
                return new JSONObject().put("members", company.members.size()).put("invited", invited).put("acceptedInvitations", accepted)
                        .put("activeLinks", links).put("joinedByLink", joined).put("announcements", announcements).put("announcementReads", reads);
            }
            case "audit": {
                Company company = memberCompany(me, p, true);
                JSONArray entries = new JSONArray();
                for (int i = companyAudit.size() - 1; i >= 0; i--) if (companyAudit.get(i).optString("companyId").equals(company.id)) entries.put(companyAudit.get(i));
                return new JSONObject().put("entries", entries);
            }
            case "createLink": {
                Company company = memberCompany(me, p, true);
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT), token = UUID.randomUUID().toString().replace("-", "");
                JSONObject link = new JSONObject().put("id", UUID.randomUUID().toString()).put("companyId", company.id).put("code", code).put("token", token)
                        .put("url", "eagle://company/join?code=" + code + "&token=" + token).put("revoked", false).put("at", now());
                inviteLinks.put(link.getString("id"), link);
                audit(company, me, "invite link", code);
                return new JSONObject().put("link", link);
            }
            case "links": {
                Company company = memberCompany(me, p, true);
                JSONArray links = new JSONArray();
                for (JSONObject link : inviteLinks.values()) if (link.optString("companyId").equals(company.id)) links.put(link);
                return new JSONObject().put("links", links);
            }
            case "revokeLink": {
                Company company = memberCompany(me, p, true);
                JSONObject link = linkOf(company, p.optString("linkId")).put("revoked", true);
                audit(company, me, "invite link revoked", link.getString("code"));
                return new JSONObject().put("link", link);
            }
            case "join": {
                JSONObject link = null;
                for (JSONObject candidate : inviteLinks.values()) if (candidate.optString("code").equals(p.optString("code"))) link = candidate;
                if (link == null || !link.optString("token").equals(p.optString("token"))) throw new Fail(404, "404", "This invite link is not valid.");
                if (link.optBoolean("revoked")) throw new Fail(403, "42501", "This invite link was revoked. Ask for a new one.");
                Company company = companies.get(link.optString("companyId"));
                if (!company.members.contains(me.id)) {
                    admit(company, me.id);
                    audit(company, me, "joined by link", link.getString("code"));
                }
                return new JSONObject().put("company", new JSONObject().put("id", company.id).put("name", company.name)).put("role", roleIn(company, me.id));
            }
            case "welcomed": {
                Company company = memberCompany(me, p, false);
                welcomed.add(company.id + "/" + me.id);
                return new JSONObject().put("welcomed", true);
            }
            default:
                throw new Fail(404, "404", "Not found");
        }
    }

    // ---- document recovery (/team-api/v1/documents and document-copy) ----

    /** A chat document's manifest (size, SHA-256, SHA-256 of each 256 KiB chunk) from its bytes in storage; members of its chat only. */
    private JSONObject manifest(User me, String attachmentId) throws JSONException {
        for (Message message : messages) {
            if (!message.id.equals(attachmentId)) continue;
            if (!conversations.get(message.conversationId).members.contains(me.id)) throw new Fail(403, "42501", "permission denied");
            byte[] data = objects.get(URLDecoder.decode(message.fields.optString("media_url")
                    .replaceFirst("^.*/storage/v1/object/(public/|authenticated/)?", "").replaceFirst("\\?.*$", ""), StandardCharsets.UTF_8));
            if (data == null) break;
            JSONArray chunks = new JSONArray();
            for (int at = 0; at < data.length; at += 262144) chunks.put(sha256(java.util.Arrays.copyOfRange(data, at, Math.min(data.length, at + 262144))));
            return new JSONObject().put("size", data.length).put("sha256", sha256(data)).put("chunkSha256", chunks);
        }
        throw new Fail(404, "404", "Document not found");
    }

    /**
     * The document service (DocumentRecoveryClient): a registered phone of mine proves a verified copy by a challenged
     * chunk (receipt), and a colleague's copy request is offered, filled chunk by chunk and read back by its requester.
     */
    private JSONObject documents(User me, String action, JSONObject p) throws JSONException {
        if (action.equals("capabilities")) {
            return new JSONObject().put("available", true).put("version", 1).put("chatAuthority", "managed-supabase")
                    .put("maxFileBytes", 100000000).put("chunkBytes", 262144).put("retentionEnabled", false);
        }
        if (action.equals("registerDevice")) {
            documentDevices.put(p.optString("deviceId"), new JSONObject().put("userId", me.id).put("secret", p.optString("deviceSecret")));
            return new JSONObject().put("registered", true).put("deviceId", p.optString("deviceId"));
        }
        String attachmentId = p.optString("attachmentId");
        JSONObject manifest = manifest(me, attachmentId);
        Set<String> holders = documentHolders.computeIfAbsent(attachmentId, key -> new LinkedHashSet<>());
        if (action.equals("status")) {
            boolean kept = holders.stream().anyMatch(holder -> !holder.equals(me.id));
            return new JSONObject().put("attachmentId", attachmentId).put("server", "present")
                    .put("state", kept ? "request_available" : "unknown").put("retentionEnabled", false);
        }
        JSONObject device = documentDevices.get(p.optString("deviceId"));
        if (device == null || !device.getString("userId").equals(me.id) || !device.getString("secret").equals(p.optString("deviceSecret"))) {
            throw new Fail(403, "42501", "This phone is not registered.");
        }
        String challengeKey = p.optString("deviceId") + "/" + attachmentId;
        switch (action) {
            case "challenge": {
                JSONObject challenge = new JSONObject().put("size", manifest.getLong("size")).put("sha256", manifest.getString("sha256"))
                        .put("index", random.nextInt(manifest.getJSONArray("chunkSha256").length())).put("nonce", randomHex(32))
                        .put("expiresAt", Instant.now().getEpochSecond() + 300);
                documentChallenges.put(challengeKey, challenge);
                return challenge;
            }
            case "receipt": {
                if (p.optString("state").equals("verified")) {
                    JSONObject challenge = documentChallenges.remove(challengeKey);
                    if (challenge == null || !challenge.getString("nonce").equals(p.optString("nonce")) || !sha256(Base64.getDecoder().decode(p.optString("proof")))
                            .equals(manifest.getJSONArray("chunkSha256").getString(challenge.getInt("index")))) {
                        throw new Fail(409, "409", "The proof does not match the document.");
                    }
                    holders.add(me.id);
                } else if (p.optString("state").equals("missing")) {
                    holders.remove(me.id);
                }
                return new JSONObject().put("state", p.optString("state")).put("generation", p.opt("generation"));
            }
            case "request": {
                JSONObject request = new JSONObject().put("requestId", p.optString("requestId")).put("state", "pending")
                        .put("expiresAt", Instant.now().getEpochSecond() + 3600).put("nextChunk", 0)
                        .put("chunkCount", manifest.getJSONArray("chunkSha256").length()).put("manifest", manifest)
                        .put("attachmentId", attachmentId).put("requesterId", me.id);
                copyRequests.put(request.getString("requestId"), request);
                return request;
            }
            case "pending": {
                JSONArray asked = new JSONArray();
                for (JSONObject request : copyRequests.values()) {
                    if (request.getString("attachmentId").equals(attachmentId) && !request.getString("requesterId").equals(me.id)
                            && request.getString("state").matches("pending|uploading")) asked.put(request);
                }
                return new JSONObject().put("requests", asked);
            }
            default: {
                JSONObject request = copyRequests.get(p.optString("requestId"));
                if (request == null || !request.getString("attachmentId").equals(attachmentId)) throw new Fail(404, "404", "No such copy request.");
                if (action.equals("offer")) {
                    if (!holders.contains(me.id)) throw new Fail(403, "42501", "Only a verified copy can be shared.");
                    if (request.getString("state").equals("pending")) request.put("state", "uploading");
                } else if (action.equals("cancel")) {
                    request.put("state", "cancelled");
                } else if (!action.equals("requestStatus")) {
                    throw new Fail(404, "404", "Unknown document action.");
                }
                return request;
            }
        }
    }

    /** The copy request a chunk path (/team-api/v1/document-copy/<attachment>/<request>/<index>) names, for a registered phone of mine. */
    private JSONObject copyRequest(User me, HttpExchange exchange, String[] parts) throws JSONException {
        JSONObject request = parts.length == 3 ? copyRequests.get(parts[1]) : null;
        JSONObject device = documentDevices.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Eagle-Device-Id")));
        if (request == null || !request.getString("attachmentId").equals(parts[0]) || device == null || !device.getString("userId").equals(me.id)
                || !device.getString("secret").equals(exchange.getRequestHeaders().getFirst("X-Eagle-Device-Secret"))) {
            throw new Fail(403, "42501", "permission denied");
        }
        return request;
    }

    /** A keeper of the document shares the next chunk of an offered copy; it must match the manifest. The last one makes it ready. */
    private JSONObject putCopyChunk(User me, HttpExchange exchange, String path, byte[] raw) throws JSONException {
        String[] parts = path.substring("/team-api/v1/document-copy/".length()).split("/");
        JSONObject request = copyRequest(me, exchange, parts);
        int index = Integer.parseInt(parts[2]);
        if (!documentHolders.getOrDefault(parts[0], Set.of()).contains(me.id) || !request.getString("state").equals("uploading")
                || index != request.getInt("nextChunk") || !sha256(raw).equals(request.getJSONObject("manifest").getJSONArray("chunkSha256").getString(index))) {
            throw new Fail(409, "409", "This chunk does not continue the copy.");
        }
        copyChunks.put(request.getString("requestId") + "/" + index, raw);
        request.put("nextChunk", index + 1);
        if (index + 1 == request.getInt("chunkCount")) request.put("state", "ready");
        return request;
    }

    /** The requester reads a ready copy's chunk. */
    private void serveCopyChunk(HttpExchange exchange, String path, String token) throws IOException, JSONException {
        byte[] data;
        synchronized (this) {
            String[] parts = path.substring("/team-api/v1/document-copy/".length()).split("/");
            JSONObject request = copyRequest(userFor(token), exchange, parts);
            data = copyChunks.get(request.getString("requestId") + "/" + parts[2]);
            if (!request.getString("requesterId").equals(userFor(token).id) || !request.getString("state").equals("ready") || data == null) {
                throw new Fail(409, "409", "The copy is not ready.");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(data);
        }
    }

    /** A ready form attachment's bytes, to a member who sees its form. */
    private void serveFormMedia(HttpExchange exchange, String id, String token) throws IOException, JSONException {
        byte[] data;
        synchronized (this) {
            JSONObject attachment = formMedia.get(id);
            data = formMediaBytes.get(id);
            if (attachment == null || data == null) throw new Fail(404, "404", "Not found");
            visibleForm(userFor(token), attachment.getString("formId"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(data);
        }
    }

    private static String sha256(byte[] data) {
        try {
            return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The attendance service (ApiClient): "companies" lists my company groups, marking those I manage;
     * "checkIn" keeps a check-in of mine (a site code only once verified, under its site's name); "records" gives mine
     * back, newest first; "export" gives the company's check-ins as CSV to its managers.
     */
    private JSONObject attendance(User me, String action, JSONObject p) throws JSONException {
        switch (action) {
            case "companies": {
                JSONArray rows = new JSONArray();
                for (Company company : companies.values()) {
                    if (company.members.contains(me.id)) {
                        rows.put(new JSONObject().put("id", company.id).put("name", company.name).put("manager", company.ownerId.equals(me.id)));
                    }
                }
                return new JSONObject().put("companies", rows);
            }
            case "checkIn": {
                String requestId = p.optString("requestId").trim();
                if (requestId.isEmpty() || !p.optString("kind").matches("arrival|departure")) throw new Fail(400, "22023", "This check-in is invalid.");
                for (JSONObject record : checkIns) {
                    if (record.optString("userId").equals(me.id) && record.optString("requestId").equals(requestId)) return new JSONObject().put("record", record);
                }
                // A reported mock location or none at all is kept, flagged for the manager to review.
                boolean located = p.optJSONObject("location") != null && !p.optBoolean("mock");
                JSONObject record = new JSONObject().put("userId", me.id).put("requestId", requestId).put("kind", p.optString("kind"))
                        .put("site", p.optString("qr").isEmpty() ? "" : verifiedSite(p.optString("qr"))).put("at", now()).put("level", located ? "location" : "unverified")
                        .put("status", located ? "ok" : "flagged");
                checkIns.add(record);
                return new JSONObject().put("message", "Check-in recorded.").put("record", record);
            }
            // Company sites: their managers add them; the server keeps each site's signing key.
            case "sites": {
                JSONArray rows = new JSONArray();
                for (JSONObject site : sites) if (site.optString("companyId").equals(p.optString("companyId"))) rows.put(site);
                return new JSONObject().put("sites", rows);
            }
            case "createSite": {
                Company company = companies.get(p.optString("companyId"));
                if (company == null || !company.ownerId.equals(me.id)) throw new Fail(403, "42501", "Only company HR or administrators can manage company sites.");
                if (p.optString("name").trim().isEmpty()) throw new Fail(400, "22023", "A site name is required.");
                JSONObject site = new JSONObject().put("id", UUID.randomUUID().toString().substring(0, 8)).put("companyId", company.id)
                        .put("name", p.optString("name").trim()).put("key", UUID.randomUUID().toString().replace("-", ""))
                        .put("hasArea", p.has("lat")).put("radius", p.optInt("radiusM", 150));
                sites.add(site);
                return new JSONObject().put("message", "Company site created.").put("site", site);
            }
            case "records": {
                JSONArray rows = new JSONArray();
                for (int i = checkIns.size() - 1; i >= 0; i--) if (checkIns.get(i).optString("userId").equals(me.id)) rows.put(checkIns.get(i));
                return new JSONObject().put("records", rows);
            }
            // The company's check-ins as CSV, for its owner or an admin.
            case "export": {
                Company company = companies.get(p.optString("companyId"));
                if (company == null || !manages(company, me.id)) throw new Fail(403, "42501", "Only company HR or administrators can export attendance records.");
                StringBuilder csv = new StringBuilder("name,email,kind,site,at,level,status\n");
                for (JSONObject record : checkIns) {
                    User user = users.get(record.optString("userId"));
                    if (!company.members.contains(user.id)) continue;
                    for (String cell : new String[]{user.displayName, user.email, record.optString("kind"), record.optString("site"),
                            record.optString("at"), record.optString("level"), record.optString("status")}) {
                        csv.append(cell.matches("[^,\"\n]*") ? cell : "\"" + cell.replace("\"", "\"\"") + "\"").append(',');
                    }
                    csv.setCharAt(csv.length() - 1, '\n');
                }
                return new JSONObject().put("csv", csv.toString());
            }
            default:
                throw new Fail(400, "22023", "Unknown attendance action " + action);
        }
    }

    /**
     * A site's code ("eagle-att:v1:site:window:code:area:label") checked against the site's key: the code is the first
     * 8 hex digits of HMAC-SHA256 of "site:window", for the current 30-second window or one next to it. Its site's name.
     */
    private String verifiedSite(String qr) {
        String[] parts = qr.split(":");
        for (JSONObject site : sites) {
            if (parts.length != 7 || !site.optString("id").equals(parts[2])) continue;
            try {
                long window = Long.parseLong(parts[3]);
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
                mac.init(new javax.crypto.spec.SecretKeySpec(java.util.HexFormat.of().parseHex(site.optString("key")), "HmacSHA256"));
                String code = java.util.HexFormat.of().formatHex(mac.doFinal((parts[2] + ":" + window).getBytes(StandardCharsets.UTF_8))).substring(0, 8);
                if (code.equals(parts[4]) && Math.abs(System.currentTimeMillis() / 30000 - window) <= 1) return site.optString("name");
            } catch (Exception e) {
                break;
            }
        }
        throw new Fail(400, "22023", "This site code could not be verified.");
    }

    /**
     * The team work service: a group's overview (its forms and projects; no schedules or reports are kept
     * here), a project saved and opened (with no tasks) and the chat inbox of forms with their pending counts.
     */
    private JSONObject work(User me, String action, JSONObject p) throws JSONException {
        switch (action) {
            case "overview": {
                Conversation conversation = memberConversation(me, p.optString("conversationId"));
                JSONArray rows = new JSONArray(), groupProjects = new JSONArray();
                for (JSONObject project : projects.values()) {
                    if (project.getString("conversation_id").equals(conversation.id)) groupProjects.put(new JSONObject(project.toString()).put("task_count", 0).put("done_count", 0));
                }
                for (Form form : forms.values()) {
                    if (!form.conversationId.equals(conversation.id)) continue;
                    rows.put(new JSONObject().put("id", form.id).put("title", form.body.optString("title")).put("creator_id", form.ownerId)
                            .put("kind", "poll".equals(form.body.optString("formType")) ? "poll" : "form").put("quiz", "quiz".equals(form.body.optString("scoringMode")))
                            .put("closed", "closed".equals(form.status)).put("canManage", form.ownerId.equals(me.id)));
                }
                // The inbox: the group's audit actions assigned to me or waiting for my review, until verified.
                JSONArray inbox = new JSONArray();
                for (JSONObject item : auditActions.values()) {
                    boolean mine = me.id.equals(item.getString("assignee_id")) || me.id.equals(item.getString("reviewer_id"));
                    if (mine && !"verified".equals(item.getString("status")) && forms.get(item.getString("form_id")).conversationId.equals(conversation.id)) {
                        inbox.put(new JSONObject().put("id", item.getString("id")).put("kind", "audit_action").put("form_id", item.getString("form_id"))
                                .put("project_id", JSONObject.NULL).put("title", item.getString("title")).put("status", item.getString("status")).put("due_at", item.getString("due_at")));
                    }
                }
                return new JSONObject().put("viewerId", me.id).put("canManage", conversation.admins.contains(me.id)).put("truncated", false)
                        .put("projects", groupProjects).put("schedules", new JSONArray()).put("reports", new JSONArray())
                        .put("forms", rows).put("members", new JSONArray()).put("inbox", inbox);
            }
            case "saveProject": {
                Conversation conversation = memberConversation(me, p.optString("conversationId"));
                String name = p.optString("name").trim();
                if (name.isEmpty() || name.length() > 120) throw new Fail(400, "22023", "Enter a project name.");
                JSONObject project = p.isNull("projectId") ? new JSONObject().put("id", UUID.randomUUID().toString()).put("conversation_id", conversation.id)
                        .put("creator_id", me.id).put("version", 0) : projects.get(p.getString("projectId"));
                if (project == null || !project.getString("conversation_id").equals(conversation.id)) throw new Fail(400, "P0001", "Project not found.");
                if (project.getInt("version") != p.getInt("version")) throw new Fail(409, "40001", "Project changed. Refresh and review the current version.");
                if (project.getInt("version") > 0 && !project.getString("creator_id").equals(me.id) && !conversation.admins.contains(me.id)) throw new Fail(403, "42501", "Only the project creator or group manager can edit this project.");
                project.put("name", name).put("objective", p.optString("objective").trim()).put("status", p.optString("status")).put("version", project.getInt("version") + 1);
                projects.put(project.getString("id"), project);
                return new JSONObject().put("project", project);
            }
            case "project": {
                Conversation conversation = memberConversation(me, p.optString("conversationId"));
                JSONObject project = projects.get(p.optString("projectId"));
                if (project == null || !project.getString("conversation_id").equals(conversation.id)) throw new Fail(400, "P0001", "Project not found.");
                return new JSONObject().put("viewerId", me.id).put("canManage", conversation.admins.contains(me.id) || project.getString("creator_id").equals(me.id))
                        .put("project", project).put("tasks", new JSONArray()).put("members", new JSONArray());
            }
            case "chatInbox": {
                String conversationId = p.optString("conversationId");
                JSONArray rows = new JSONArray();
                Map<String, Integer> pending = new LinkedHashMap<>();
                for (Form form : forms.values()) {
                    Conversation conversation = conversations.get(form.conversationId);
                    if (conversation == null || !conversation.members.contains(me.id)
                            || !conversationId.isEmpty() && !conversationId.equals(form.conversationId)) continue;
                    JSONObject shown = formJson(form, me);
                    boolean waiting = !shown.optBoolean("mine") && !shown.optBoolean("answered") && "open".equals(form.status);
                    pending.merge(form.conversationId, waiting ? 1 : 0, Integer::sum);
                    rows.put(new JSONObject().put("formId", "vps:" + form.id).put("conversationId", form.conversationId)
                            .put("kind", kindOf(form)).put("status", form.status)
                            .put("creatorId", form.ownerId).put("title", form.body.optString("title"))
                            .put("creatorName", users.get(form.ownerId).displayName).put("pending", waiting)
                            .put("hasResponse", shown.optBoolean("answered")).put("hasWorkflow", workflows.containsKey(form.id)));
                }
                // Approvals: mine waiting at a stage (outgoing, one row an approver) and those waiting for me (incoming).
                JSONArray approvals = new JSONArray();
                Map<String, int[]> perPeer = new LinkedHashMap<>();
                for (JSONObject request : approvalRequests.values()) {
                    Form form = forms.get(request.getString("form_id"));
                    if (!conversationId.isEmpty() && !conversationId.equals(form.conversationId)) continue;
                    JSONObject step = request.getJSONArray("steps").getJSONObject(request.getInt("current_step"));
                    JSONArray approvers = step.getJSONArray("approverIds");
                    boolean outgoing = request.getString("initiator_id").equals(me.id), waiting = "pending".equals(request.getString("status"));
                    for (int i = 0; i < approvers.length(); i++) {
                        String peer = outgoing ? approvers.getString(i) : request.getString("initiator_id");
                        if (!outgoing && !approvers.getString(i).equals(me.id) || peer.equals(me.id)) continue;
                        if (waiting) approvals.put(new JSONObject().put("approvalId", request.getString("id")).put("formId", form.id)
                                .put("conversationId", form.conversationId).put("requesterId", request.getString("initiator_id"))
                                .put("requesterName", request.getString("initiator_name")).put("peerId", peer).put("peerName", users.get(peer).displayName)
                                .put("direction", outgoing ? "outgoing" : "incoming").put("title", form.body.optString("title"))
                                .put("stageTitle", step.optString("name")).put("status", request.getString("status")).put("pending", waiting));
                        int[] count = perPeer.computeIfAbsent(peer, k -> new int[2]);
                        count[0] += waiting ? 1 : 0;
                        count[1]++;
                    }
                }
                JSONArray approvalCounts = new JSONArray();
                for (Map.Entry<String, int[]> count : perPeer.entrySet()) {
                    approvalCounts.put(new JSONObject().put("peerId", count.getKey()).put("pending", count.getValue()[0]).put("total", count.getValue()[1]));
                }
                JSONArray counts = new JSONArray();
                for (Map.Entry<String, Integer> count : pending.entrySet()) {
                    counts.put(new JSONObject().put("conversationId", count.getKey()).put("forms", count.getValue()).put("audits", 0)
                            .put("quizzes", 0).put("workflows", 0).put("total", count.getValue()));
                }
                return new JSONObject().put("viewerId", me.id).put("offset", p.optInt("offset")).put("hasMore", false)
                        .put("nextOffset", JSONObject.NULL).put("forms", rows).put("approvals", approvals)
                        .put("counts", counts).put("approvalCounts", approvalCounts);
            }
            default:
                throw new Fail(400, "22023", "Unknown work action " + action);
        }
    }

    private Form visibleForm(User me, String id) {
        String key = id == null ? "" : id.trim();
        Form form = forms.get(key.startsWith("vps:") ? key.substring(4) : key);
        Conversation conversation = form == null ? null : conversations.get(form.conversationId);
        if (conversation == null || !conversation.members.contains(me.id) && !form.ownerId.equals(me.id)) throw new Fail(400, "P0001", "Form not found.");
        return form;
    }

    /** The form's owner sees each of its approval requests; a member, those she started or is an approver of at a stage. */
    private static boolean sees(User me, Form form, JSONObject request) throws JSONException {
        return form.ownerId.equals(me.id) || request.getString("initiator_id").equals(me.id) || request.getJSONArray("steps").toString().contains("\"" + me.id + "\"");
    }

    /** When a request's current stage falls due: that stage's hours (dueHours) from now. */
    private static String dueAt(JSONObject request) throws JSONException {
        return Instant.now().plusSeconds(3600L * request.getJSONArray("steps").getJSONObject(request.getInt("current_step")).optInt("dueHours")).toString();
    }

    /** A form's type in every list: a workflow (made as one, or with its process saved), else its scoring mode (quiz, audit), else a form. */
    private String kindOf(Form form) {
        String scoring = form.body.optString("scoringMode");
        return "workflow".equals(form.body.optString("formType")) || workflows.containsKey(form.id) ? "workflow" : List.of("quiz", "audit").contains(scoring) ? scoring : "form";
    }

    private JSONObject formJson(Form form, User me) throws JSONException {
        boolean answered = false;
        for (JSONObject answer : form.answers) answered |= answer.optString("userId").equals(me.id);
        return new JSONObject(form.body.toString()).put("formId", form.id).put("conversationId", form.conversationId)
                .put("ownerEmail", users.get(form.ownerId).email).put("status", form.status).put("createdAt", form.createdAt)
                .put("mine", form.ownerId.equals(me.id)).put("answered", answered).put("answerCount", form.answers.size())
                .put("pinned", pinnedForms.getOrDefault(me.id, Set.of()).contains(form.id));
    }

    /** A form as the service hands it out: the form, whether the viewer manages it and sees its results, and the viewer's kept answer. */
    private JSONObject formAnswer(Form form, User me) throws JSONException {
        boolean mine = form.ownerId.equals(me.id);
        Object submission = JSONObject.NULL;
        for (JSONObject answer : form.answers) if (answer.optString("userId").equals(me.id)) submission = new JSONObject().put("objectId", answer.getString("answerId"))
                .put("formId", form.id).put("mine", true).put("current", true).put("answers", answer.getJSONArray("answers"))
                .put("respondentName", answer.optString("displayName")).put("submittedAt", answer.getString("submittedAt"));
        return new JSONObject().put("form", formJson(form, me)).put("canManage", mine).put("canViewResults", mine).put("viewerSubmission", submission);
    }

    /** A form with its space: its settings, whether the viewer manages it and may see its results, and its link. */
    private JSONObject spaceAnswer(Form form, User me) throws JSONException {
        JSONObject answer = formAnswer(form, me);
        answer.getJSONObject("form").put("submissionCount", form.answers.size());
        boolean results = form.ownerId.equals(me.id) || "live".equals(form.resultsMode) || "after_close".equals(form.resultsMode) && "closed".equals(form.status);
        return answer.put("canViewResults", results).put("shareUrl", url() + "/app/?teamForm=" + form.id)
                .put("space", new JSONObject().put("audience", form.audience).put("companyId", JSONObject.NULL).put("resultsMode", form.resultsMode)
                        .put("rankingEnabled", form.ranking).put("viewerConsent", form.rankingConsents.contains(me.id)).put("hasWorkflow", workflows.containsKey(form.id)).put("version", form.version).put("passPercent", form.passPercent));
    }

    private static JSONObject answerJson(JSONObject answer) throws JSONException {
        JSONObject out = new JSONObject(answer.toString());
        out.remove("userId");
        return out;
    }

    /** One page of a group's action requests, newest first, older than the given cursor. */
    private JSONObject actionPage(User me, Conversation conversation, JSONObject p) throws JSONException {
        String beforeAt = p.optString("beforeCreatedAt");
        String beforeId = p.optString("beforeId");
        List<ActionRequest> list = new ArrayList<>();
        for (ActionRequest request : actionRequests.values()) if (request.conversationId.equals(conversation.id)) list.add(request);
        JSONArray rows = new JSONArray();
        boolean past = beforeId.isEmpty();
        for (int i = list.size() - 1; i >= 0 && rows.length() < 50; i--) {
            ActionRequest request = list.get(i);
            if (!past) {
                past = request.id.equals(beforeId) || !beforeAt.isEmpty() && request.createdAt.compareTo(beforeAt) < 0 && !request.id.equals(beforeId);
                if (request.id.equals(beforeId)) continue;
                if (!past) continue;
            }
            JSONArray assignees = new JSONArray();
            for (Map.Entry<String, String> assignee : request.assignees.entrySet()) {
                User user = users.get(assignee.getKey());
                assignees.put(new JSONObject().put("id", user.id).put("name", user.displayName.isEmpty() ? user.email : user.displayName)
                        .put("status", assignee.getValue()).put("mine", user == me).put("active", conversation.members.contains(user.id)));
            }
            User creator = users.get(request.creatorId);
            rows.put(new JSONObject().put("id", request.id).put("createdAt", request.createdAt).put("revision", request.revision)
                    .put("title", request.title).put("creatorName", creator.displayName.isEmpty() ? creator.email : creator.displayName)
                    .put("closed", request.closed).put("dueAt", request.dueAt.isEmpty() ? JSONObject.NULL : request.dueAt)
                    .put("mine", creator == me).put("sourceMessageId", request.sourceMessageId).put("assignees", assignees));
        }
        JSONArray members = new JSONArray();
        for (String id : conversation.members) {
            User user = users.get(id);
            members.put(new JSONObject().put("id", user.id).put("name", user.displayName.isEmpty() ? user.email : user.displayName));
        }
        String source = p.optString("sourceMessageId").trim();
        Message message = source.isEmpty() ? null : findMessage(source);
        boolean eligible = message != null && !message.deleted && message.conversationId.equals(conversation.id);
        for (ActionRequest request : list) eligible &= !source.equals(request.sourceMessageId);
        return new JSONObject().put("viewerId", me.id).put("requests", rows).put("members", members)
                .put("pageFull", rows.length() == 50).put("sourceEligible", eligible);
    }

    // ---- helpers ----

    interface RowJson<T> {
        JSONObject json(T item) throws JSONException;
    }

    private static <T> JSONObject page(List<T> items, JSONObject a, RowJson<T> toJson) throws JSONException {
        int offset = Math.max(0, a.optInt("row_offset", 0));
        int limit = Math.max(1, a.optInt("row_limit", 50));
        JSONArray rows = new JSONArray();
        for (int i = offset; i < items.size() && rows.length() < limit; i++) rows.put(toJson.json(items.get(i)));
        return new JSONObject().put("items", rows).put("total", items.size());
    }

    private void requireAdmin(User me) {
        if (!"admin".equals(me.role)) throw new Fail(403, "42501", "permission denied");
    }

    private Contact requestContact(User me, User target) {
        if (target == me) throw new Fail(400, "P0001", "You cannot add yourself.");
        for (Contact contact : contacts.values()) {
            boolean pair = contact.requesterId.equals(me.id) && contact.targetId.equals(target.id)
                    || contact.requesterId.equals(target.id) && contact.targetId.equals(me.id);
            if (pair) {
                if ("blocked".equals(contact.status)) throw new Fail(403, "42501", "permission denied");
                // A request back to someone who already asked accepts theirs.
                if (contact.targetId.equals(me.id) && "pending".equals(contact.status)) contact.status = "accepted";
                return contact;
            }
        }
        Contact contact = new Contact();
        contact.requesterId = me.id;
        contact.targetId = target.id;
        contacts.put(contact.id, contact);
        return contact;
    }

    private Contact answerContact(User me, String id, String status) {
        Contact contact = contacts.get(id);
        if (contact == null || !contact.targetId.equals(me.id)) throw new Fail(400, "P0001", "Contact request not found.");
        contact.status = status;
        return contact;
    }

    private boolean areContacts(String a, String b) {
        for (Contact contact : contacts.values()) {
            if ("accepted".equals(contact.status) && (contact.requesterId.equals(a) && contact.targetId.equals(b)
                    || contact.requesterId.equals(b) && contact.targetId.equals(a))) {
                return true;
            }
        }
        return false;
    }

    /** A contact as the other person of it: the contact's id with the peer's address and name. */
    private JSONObject contactJson(Contact contact, User me) throws JSONException {
        boolean outgoing = contact.requesterId.equals(me.id);
        User peer = users.get(outgoing ? contact.targetId : contact.requesterId);
        return new JSONObject().put("id", contact.id).put("user_id", peer.id).put("email", peer.email)
                .put("display_name", peer.displayName).put("nickname", peer.nickname).put("avatar_url", peer.avatarUrl)
                .put("language", peer.language).put("status", contact.status).put("direction", outgoing ? "outgoing" : "incoming")
                .put("created_at", contact.createdAt);
    }

    private Contact contactBetween(String a, String b) {
        for (Contact contact : contacts.values()) {
            if (contact.requesterId.equals(a) && contact.targetId.equals(b) || contact.requesterId.equals(b) && contact.targetId.equals(a)) {
                return contact;
            }
        }
        return null;
    }

    /** An account as a person found by search or phone-book match, with the contact between us if any. */
    private JSONObject personJson(User user, User me) throws JSONException {
        Contact contact = contactBetween(me.id, user.id);
        JSONObject identity = null;
        for (JSONObject device : deviceIdentities.values()) if (device.optString("userId").equals(user.id)) identity = device;
        return new JSONObject().put("id", user.id).put("email", user.email).put("display_name", user.displayName)
                .put("nickname", user.nickname).put("avatar_url", user.avatarUrl).put("created_at", user.createdAt)
                .put("public_key", identity == null ? "" : identity.optString("publicKey"))
                .put("request_id", contact == null ? "" : contact.id)
                .put("status", contact == null ? "none" : contact.status)
                .put("direction", contact == null ? "none" : contact.requesterId.equals(me.id) ? "outgoing" : "incoming")
                .put("verified", identity != null).put("blocked", contact != null && "blocked".equals(contact.status));
    }

    private void addMembers(Conversation conversation, JSONArray identifiers) {
        if (identifiers == null) return;
        for (int i = 0; i < identifiers.length(); i++) {
            User user = findUser(identifiers.optString(i));
            if (user == null) throw new Fail(400, "P0001", "No account uses " + identifiers.optString(i) + ".");
            conversation.members.add(user.id);
        }
    }

    /** A conversation of mine; a direct chat between me and another account starts on first use. */
    private Conversation memberConversation(User me, String id) {
        String key = id == null ? "" : id.trim();
        Conversation conversation = conversations.get(key);
        if (conversation == null && key.startsWith("dm:")) {
            String[] pair = key.substring(3).split(":", 2);
            User peer = pair.length < 2 ? null : me.email.equals(pair[0]) ? findByEmail(pair[1]) : me.email.equals(pair[1]) ? findByEmail(pair[0]) : null;
            Contact contact = peer == null ? null : contactBetween(me.id, peer.id);
            if (contact != null && "blocked".equals(contact.status)) throw new Fail(403, "42501", "permission denied");
            if (peer != null) {
                conversation = new Conversation();
                conversation.id = key;
                conversation.type = "direct";
                conversation.title = "";
                conversation.ownerId = me.id;
                conversation.members.add(me.id);
                conversation.members.add(peer.id);
                conversations.put(key, touch(conversation));
            }
        }
        if (conversation == null || !conversation.members.contains(me.id)) throw new Fail(403, "42501", "permission denied");
        return conversation;
    }

    private JSONObject conversationJson(Conversation conversation, User me) throws JSONException {
        JSONArray members = new JSONArray();
        for (String id : conversation.members) members.put(users.get(id).email);
        JSONArray admins = new JSONArray();
        for (String id : conversation.admins) admins.put(users.get(id).email);
        Message last = null;
        int unread = 0;
        for (Message message : messages) {
            if (!message.conversationId.equals(conversation.id) || message.deleted || message.hiddenFor.contains(me.id)) continue;
            last = message;
            if (!message.senderId.equals(me.id) && !message.readBy.contains(me.id)) unread++;
        }
        boolean admin = conversation.admins.contains(me.id);
        return new JSONObject().put("conversationId", conversation.id).put("title", conversation.title).put("type", conversation.type)
                .put("members", members).put("admins", admins).put("ownerEmail", users.get(conversation.ownerId).email)
                .put("viewer_role", admin ? "admin" : "member").put("can_invite", admin).put("can_manage_members", admin)
                .put("can_manage_admins", me.id.equals(conversation.ownerId)).put("can_rename", admin).put("can_leave", true)
                .put("avatar_url", conversation.avatarUrl).put("unread", unread).put("created_at", conversation.createdAt)
                .put("lastMessage", last == null ? JSONObject.NULL : messageJson(last, me));
    }

    /** A chat as the inbox lists it: a group by its title and photo, a direct chat by the other person. */
    private JSONObject inboxJson(Conversation conversation, User me) throws JSONException {
        JSONObject row = conversationJson(conversation, me);
        User peer = null;
        if (!conversation.type.equals("Group") && !conversation.type.equals("Company")) {
            for (String id : conversation.members) if (!id.equals(me.id)) peer = users.get(id);
        }
        return row.put("groupName", peer == null ? conversation.title : "").put("groupImage", peer == null ? conversation.avatarUrl : "")
                .put("contactName", peer == null ? "" : peer.email).put("displayName", peer == null ? conversation.title : peer.displayName)
                .put("peerImage", peer == null ? "" : peer.avatarUrl).put("language", peer == null ? me.language : peer.language)
                .put("unreadCount", row.optInt("unread"));
    }

    /** A change to a chat that its members' inboxes show. */
    private Conversation touch(Conversation conversation) {
        conversation.version = ++messageSeq;
        return conversation;
    }

    private void scheduleText(Schedule schedule, JSONObject p) {
        String body = p.optString("body").trim();
        if (body.isEmpty()) throw new Fail(400, "22023", "A scheduled message needs its text.");
        Instant due = Instant.parse(p.optString("dueAt"));
        if (!due.isAfter(clock.instant())) throw new Fail(400, "22023", "Choose a time in the future.");
        schedule.body = body;
        schedule.dueAt = due.toString();
    }

    /** Sends each scheduled message that is due, as its author; one whose author left the group fails. */
    private void deliverDueSchedules() throws JSONException {
        for (Schedule schedule : schedules.values()) {
            if (!schedule.status.equals("scheduled") || Instant.parse(schedule.dueAt).isAfter(clock.instant())) continue;
            Conversation conversation = conversations.get(schedule.conversationId);
            if (conversation == null || !conversation.members.contains(schedule.senderId)) {
                schedule.status = "failed";
                schedule.errorCode = "not_a_member";
            } else {
                addMessage(users.get(schedule.senderId), conversation, new JSONObject().put("body", schedule.body).put("client_message_id", schedule.id));
                schedule.status = "sent";
            }
            schedule.revision++;
        }
    }

    /** My schedules in the group, the latest made first. */
    private JSONObject schedulePage(User me, Conversation conversation) throws JSONException {
        JSONArray rows = new JSONArray();
        List<Schedule> mine = new ArrayList<>(schedules.values());
        for (int i = mine.size() - 1; i >= 0 && rows.length() < 50; i--) {
            Schedule schedule = mine.get(i);
            if (!schedule.senderId.equals(me.id) || !schedule.conversationId.equals(conversation.id)) continue;
            rows.put(new JSONObject().put("id", schedule.id).put("body", schedule.body).put("dueAt", schedule.dueAt).put("createdAt", schedule.createdAt)
                    .put("status", schedule.status).put("revision", schedule.revision).put("errorCode", schedule.errorCode));
        }
        return new JSONObject().put("scheduled", rows).put("hasMore", false);
    }

    /** A message as a topic thread shows it. */
    private JSONObject topicJson(Message message) throws JSONException {
        User sender = users.get(message.senderId);
        return new JSONObject().put("objectId", message.id).put("body", message.fields.optString("body")).put("sentAt", message.createdAt)
                .put("sender", sender.displayName.isEmpty() ? sender.email : sender.displayName)
                .put("clientMessageId", message.fields.optString("client_message_id"));
    }

    private Message findMessage(String id) {
        for (Message message : messages) if (message.id.equals(id)) return message;
        return null;
    }

    /** The message I already sent under this client id, so a retried send is not stored twice. */
    private Message sentBefore(User me, String clientId) {
        if (clientId == null || clientId.trim().isEmpty()) return null;
        for (Message message : messages) {
            if (message.senderId.equals(me.id) && clientId.trim().equals(message.fields.optString("client_message_id"))) return message;
        }
        return null;
    }

    /** Keeps the fields the sender gave; the server's own fields (id, sender, time, state) are added when it is read. */
    private Message addMessage(User me, Conversation conversation, JSONObject fields) throws JSONException {
        Message message = new Message();
        message.seq = ++messageSeq;
        message.conversationId = conversation.id;
        message.senderId = me.id;
        message.fields = new JSONObject(fields.toString());
        for (String key : new String[]{"conversation_id", "conversationId", "conversation_key"}) message.fields.remove(key);
        if (message.fields.has("clientMessageId")) message.fields.put("client_message_id", message.fields.remove("clientMessageId"));
        message.important = message.fields.optBoolean("important");
        // Each is dated after the one before, to the millisecond the app orders by (schedules due together are sent in one go).
        Instant after = messages.isEmpty() ? Instant.EPOCH : Instant.parse(messages.get(messages.size() - 1).createdAt).plusMillis(1);
        if (Instant.parse(message.createdAt).isBefore(after)) message.createdAt = after.toString();
        messages.add(message);
        return message;
    }

    /** A member's phone fetching another's message is its delivery, which its sender sees on the next sync. */
    private Message delivered(Message message, User me) {
        if (!message.senderId.equals(me.id) && message.deliveredAt.isEmpty()) {
            message.deliveredAt = now();
            message.seq = ++messageSeq;
        }
        return message;
    }

    private static final String[] VIEW_ONCE_CONTENT = {"media_url", "body", "formatting"};

    private JSONObject messageJson(Message message, User me) throws JSONException {
        User sender = users.get(message.senderId);
        boolean mine = sender == me;
        // Mine is read once another member has read it; another's once I have.
        boolean read = mine ? !message.readBy.isEmpty() : message.readBy.contains(me.id);
        JSONObject out = new JSONObject(message.fields.toString());
        out.put("id", message.id).put("conversation_id", message.conversationId).put("sender_email", sender.email)
                .put("sender_nickname", sender.nickname).put("created_at", message.createdAt).put("edited", message.edited)
                .put("deleted", message.deleted).put("read", read).put("delivery_state", mine && read ? "read" : "sent")
                .put("important", message.important).put("starred", message.starredBy.contains(me.id))
                .put("reactions", new JSONObject(message.reactions.isEmpty() ? Map.of() : reactionsByAddress(message)))
                .put("cursor", String.valueOf(message.seq));
        // The receipts are the sender's: when the others' phones fetched it, when one first read it and how many did.
        if (mine) out.put("delivered_at", message.deliveredAt).put("read_at", message.readAt).put("read_by_count", message.readBy.size());
        if (message.deleted) {
            for (String key : new String[]{"body", "translation", "media_url", "file_name", "formatting", "encryptedPayload"}) out.remove(key);
        }
        if (message.fields.optBoolean("view_once")) {
            out.put("view_once_opened", mine ? !message.openedBy.isEmpty() : message.openedBy.contains(me.id));
            // The text and media are only handed out by dw_open_view_once, once, to a recipient.
            if (!mine) for (String key : VIEW_ONCE_CONTENT) out.remove(key);
        }
        return out;
    }

    private Map<String, String> reactionsByAddress(Message message) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> reaction : message.reactions.entrySet()) out.put(users.get(reaction.getKey()).email, reaction.getValue());
        return out;
    }

    private Call call(User me, String id) {
        Call call = calls.get(id == null ? "" : id.trim());
        if (call == null || !(call.callerId.equals(me.id) || call.invited.contains(me.id))) throw new Fail(400, "P0001", "Call not found.");
        return call;
    }

    private Call endCall(Call call, String state) {
        if (call.endedAt.isEmpty()) {
            call.state = state;
            call.endedAt = now();
        }
        return call;
    }

    private JSONObject callJson(Call call) throws JSONException {
        User caller = users.get(call.callerId);
        User target = users.get(call.targetId);
        JSONArray invited = new JSONArray();
        for (String id : call.invited) invited.put(users.get(id).email);
        return new JSONObject().put("id", call.id).put("roomId", call.id).put("caller", caller.email).put("callerEmail", caller.email)
                .put("callerName", caller.displayName).put("target", target == null ? "" : target.email)
                .put("targetName", target == null ? "" : target.displayName)
                .put("targetEmail", target == null ? "" : target.email).put("invited", invited)
                .put("conversationId", call.conversationId).put("callType", call.callType).put("state", call.state)
                .put("callTime", call.callTime).put("endedAt", call.endedAt).put("transport", call.transport);
    }

    /** A company group known by its id, name or handle, as admins, join lists and search give it. */
    private Company company(String id) {
        String key = id == null ? "" : id.trim();
        Company company = companies.get(key);
        for (Company other : companies.values()) {
            if (company == null && (other.name.equalsIgnoreCase(key) || other.handle.equalsIgnoreCase(key) || key.equals(other.conversationId))) company = other;
        }
        if (company == null) throw new Fail(400, "P0001", "Company not found.");
        return company;
    }

    private JoinRequest joinRequestOf(Company company, User me) {
        for (JoinRequest request : joinRequests.values()) {
            if (request.companyId.equals(company.id) && request.userId.equals(me.id) && "pending".equals(request.status)) return request;
        }
        return null;
    }

    private JSONObject companyJson(Company company, User me) throws JSONException {
        boolean member = company.members.contains(me.id);
        return new JSONObject().put("companyId", company.id).put("conversationId", member ? company.conversationId : "")
                .put("name", company.name).put("handle", company.handle)
                .put("description", company.description).put("website", company.website).put("contactEmail", company.contactEmail)
                .put("ownerEmail", users.get(company.ownerId).email)
                .put("status", company.status).put("iconUrl", company.iconUrl).put("memberCount", company.members.size())
                .put("isOwner", company.ownerId.equals(me.id)).put("isMember", member)
                .put("joinRequested", joinRequestOf(company, me) != null);
    }

    private Room room(User me, JSONObject a) {
        Room room = rooms.get(a.optString("p_room_id"));
        if (room == null || !room.peers.contains(me.id)) throw new Fail(400, "P0001", "Game not found.");
        if (a.has("p_expected_version") && a.optLong("p_expected_version") != room.version) {
            throw new Fail(409, "40001", "The game moved on. Reload it.");
        }
        return room;
    }

    private JSONObject roomMove(User me, JSONObject a) throws JSONException {
        Room room = room(me, a);
        room.version++;
        JSONObject move = new JSONObject().put("version", room.version).put("peerId", me.id).put("move", a.opt("p_move"));
        room.moves.add(move);
        return roomJson(room, me).put("move", move.opt("move"));
    }

    private JSONObject roomJson(Room room, User me) throws JSONException {
        return new JSONObject().put("roomId", room.id).put("inviteCode", room.inviteCode).put("version", room.version)
                .put("options", room.options == null ? JSONObject.NULL : room.options).put("peerId", me.id)
                .put("peers", room.peers.size()).put("move", room.moves.isEmpty() ? JSONObject.NULL : room.moves.get(room.moves.size() - 1).opt("move"));
    }

    private static boolean sameCorrection(JSONObject c, User me, JSONObject p) {
        return c.optString("userId").equals(me.id) && c.optString("sourceText").equals(p.optString("sourceText"))
                && c.optString("sourceLanguage").equals(p.optString("sourceLanguage")) && c.optString("targetLanguage").equals(p.optString("targetLanguage"));
    }

    /** Most RPCs take their arguments at the top level; some wrap them in "payload". */
    private static JSONObject payload(JSONObject a) {
        JSONObject inner = a.optJSONObject("payload");
        return inner == null ? a : inner;
    }

    private static String first(JSONObject a, String... keys) {
        JSONObject inner = a.optJSONObject("payload");
        for (String key : keys) {
            String value = a.optString(key).trim();
            if (value.isEmpty() && inner != null) value = inner.optString(key).trim();
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    private static long parseCursor(String cursor) {
        try {
            return cursor == null || cursor.trim().isEmpty() ? 0 : Long.parseLong(cursor.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String now() {
        return Instant.now().toString();
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder out = new StringBuilder();
        for (byte b : data) out.append(String.format("%02x", b));
        return out.toString();
    }
}
