package supabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's hosted backend, which can't be had here: a small HTTP server on this machine
 * that answers the Supabase-style routes the app calls through BackendApi (/auth/v1, /rest/v1/rpc/dw_*,
 * /storage/v1/object, /functions/v1/dw-call-config). Everything is kept in memory while it runs.
 * Sign-in is a plain stand-in: any e-mail can sign up and sign in with its password, and the tokens it
 * issues are accepted by the other routes. Users named as administrators when it starts get the
 * super-admin role. Run: java supabase.BackendStandIn [port] [admin e-mail...]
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
        final Map<String, Boolean> grants = new HashMap<>();
        JSONObject professional;
    }

    static final class Contact {
        final String id = UUID.randomUUID().toString();
        String requesterId, targetId, status = "pending", reviewState = "", createdAt = now();
    }

    static final class Conversation {
        final String id = UUID.randomUUID().toString();
        String type, title, ownerId, avatarUrl = "", createdAt = now();
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
        final Map<String, Long> readCursor = new HashMap<>();
    }

    static final class Message {
        final String id = UUID.randomUUID().toString();
        long seq;
        String conversationId, senderId, createdAt = now();
        JSONObject fields;
        boolean deleted, edited;
        final Set<String> openedBy = new LinkedHashSet<>();
    }

    static final class Company {
        final String id = UUID.randomUUID().toString();
        String name, handle, description, website, contactEmail, ownerId, iconUrl = "", status = "pending";
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> joinRequests = new LinkedHashSet<>();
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
    private final String anonKey = "standin-anon-" + UUID.randomUUID();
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
    private final Map<String, Set<String>> pinnedForms = new HashMap<>();
    private final List<JSONObject> corrections = new ArrayList<>();
    private final List<JSONObject> featureInterest = new ArrayList<>();
    private final Map<String, String> broadcastStates = new HashMap<>();
    private final List<JSONObject> broadcasts = new ArrayList<>();
    private final Map<String, JSONObject> installations = new LinkedHashMap<>();
    private final Map<String, JSONObject> deviceIdentities = new LinkedHashMap<>();
    private final Map<String, JSONObject> modelSources = new LinkedHashMap<>();
    private final Map<String, JSONObject> transfers = new LinkedHashMap<>();
    private final List<JSONObject> transferSignals = new ArrayList<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<JSONObject> trailResults = new ArrayList<>();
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

    public String anonKey() {
        return anonKey;
    }

    public void stop() {
        server.stop(0);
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
                    && !path.startsWith("/storage/v1/object/public/") && !path.startsWith("/storage/v1/object/sign/")) {
                throw new Fail(401, "401", "Invalid API key");
            }
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            String token = bearer == null ? "" : bearer.replaceFirst("(?i)^Bearer\\s+", "").trim();
            if (path.startsWith("/storage/v1/object/") && (method.equals("GET") || method.equals("HEAD"))) {
                serveObject(exchange, path, query);
                return;
            }
            JSONObject json = raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8).trim().isEmpty() ? "{}" : new String(raw, StandardCharsets.UTF_8));
            synchronized (this) {
                if (path.startsWith("/auth/v1/")) {
                    body = auth(method, path.substring("/auth/v1/".length()), query, json, token);
                } else if (path.startsWith("/rest/v1/rpc/")) {
                    String name = path.substring("/rest/v1/rpc/".length());
                    Rpc rpc = rpcs.get(name);
                    if (rpc == null) {
                        throw new Fail(404, "PGRST202", "Could not find the function public." + name + " in the schema cache");
                    }
                    User me = token.isEmpty() || token.equals(anonKey) ? null : userFor(token);
                    if (me == null && !name.equals("dw_nickname_available")) {
                        throw new Fail(401, "28000", "JWT expired or invalid");
                    }
                    body = rpc.call(me, json);
                } else if (path.startsWith("/storage/v1/object/")) {
                    body = storage(path.substring("/storage/v1/object/".length()), raw, exchange, token, json);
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
                if (adminEmails.contains(email)) user.role = "super_admin";
                users.put(user.id, user);
                issueOtp(user, "signup");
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
                    user = findByEmail(normalize(body.optString("email")));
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
                User user = findByEmail(normalize(body.optString("email")));
                if (user != null) issueOtp(user, body.optString("type", route));
                return new JSONObject();
            }
            case "logout":
                accessTokens.remove(token);
                return null;
            default:
                throw new Fail(404, "404", "Not found");
        }
    }

    /** No mail leaves this machine: the one-time token is printed for whoever runs the stand-in. */
    private void issueOtp(User user, String type) {
        String hash = randomHex(20);
        otpTokens.put(hash, user.id);
        System.out.println("backend stand-in: " + type + " token_hash for " + user.email + ": " + hash);
    }

    private JSONObject session(User user) throws JSONException {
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
                .put("app_metadata", new JSONObject().put("role", user.role));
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
                boolean state = !"active".equals(filter) && !"inactive".equals(filter) || ("active".equals(filter) == user.active);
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
        rpcs.put("dw_my_feature_grants", (me, a) -> new JSONObject(me.grants));
        rpcs.put("dw_owner_dashboard", (me, a) -> {
            requireAdmin(me);
            int active = 0;
            for (User user : users.values()) if (user.active) active++;
            return new JSONObject().put("users", users.size()).put("activeUsers", active).put("conversations", conversations.size())
                    .put("messages", messages.size()).put("companies", companies.size()).put("statuses", statuses.size());
        });
        rpcs.put("dw_register_feature_interest", (me, a) -> {
            featureInterest.add(new JSONObject(a.toString()).put("userId", me.id));
            return new JSONObject().put("registered", true);
        });
        rpcs.put("dw_mark_missed_calls_seen", (me, a) -> new JSONObject().put("seenAt", now()));

        // Conversations and messages.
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
            conversations.put(conversation.id, conversation);
            return conversationJson(conversation, me);
        });
        rpcs.put("dw_invite_conversation_members", (me, a) -> {
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, first(p, "conversationId", "conversation_key"));
            addMembers(conversation, p.optJSONArray("members"));
            addMembers(conversation, p.optJSONArray("member_emails"));
            addMembers(conversation, p.optJSONArray("memberIdentifiers"));
            return conversationJson(conversation, me);
        });
        rpcs.put("dw_manage_conversation", (me, a) -> {
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, first(p, "conversationId", "conversation_key"));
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
                    break;
                case "remove_member":
                case "make_admin":
                case "remove_admin": {
                    if (!admin) throw new Fail(403, "42501", "permission denied");
                    User target = findUser(first(p, "target_email", "targetEmail"));
                    if (target == null) throw new Fail(400, "P0001", "Member not found.");
                    if (action.equals("remove_member")) {
                        conversation.members.remove(target.id);
                        conversation.admins.remove(target.id);
                    } else if (action.equals("make_admin")) {
                        conversation.admins.add(target.id);
                    } else {
                        conversation.admins.remove(target.id);
                    }
                    break;
                }
                case "delete":
                    if (!me.id.equals(conversation.ownerId)) throw new Fail(403, "42501", "permission denied");
                    conversations.remove(conversation.id);
                    return new JSONObject().put("deleted", true).put("conversationId", conversation.id);
                default:
                    throw new Fail(400, "22023", "Unknown action " + action);
            }
            return conversationJson(conversation, me).put("deleted", false);
        });
        rpcs.put("dw_save_message", (me, a) -> {
            JSONObject p = payload(a);
            Conversation conversation = memberConversation(me, first(p, "conversationId", "conversation_key"));
            String clientId = p.optString("clientMessageId");
            for (Message message : messages) {
                if (!clientId.isEmpty() && message.senderId.equals(me.id) && clientId.equals(message.fields.optString("clientMessageId"))) {
                    return messageJson(message, me);
                }
            }
            Message message = new Message();
            message.seq = ++messageSeq;
            message.conversationId = conversation.id;
            message.senderId = me.id;
            message.fields = new JSONObject(p.toString());
            messages.add(message);
            return messageJson(message, me);
        });
        rpcs.put("dw_mutate_message", (me, a) -> {
            JSONObject p = payload(a);
            Message message = findMessage(first(p, "messageId", "message_id", "objectId"));
            if (message == null || !message.senderId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
            if ("delete".equals(first(p, "action", "action_value"))) {
                message.deleted = true;
            } else {
                for (String key : new String[]{"body", "translation", "targetLang", "formatting", "encryptedPayload", "encryptionVersion"}) {
                    if (p.has(key)) message.fields.put(key, p.get(key));
                }
                message.edited = true;
            }
            message.seq = ++messageSeq;
            return messageJson(message, me);
        });
        rpcs.put("dw_forward_message", (me, a) -> {
            Message source = findMessage(first(a, "sourceMessageId", "source_message_id"));
            if (source == null || !memberConversation(me, source.conversationId).members.contains(me.id)) {
                throw new Fail(400, "P0001", "Message not found.");
            }
            JSONArray out = new JSONArray();
            JSONArray targets = a.optJSONArray("targets") == null ? new JSONArray() : a.optJSONArray("targets");
            for (int i = 0; i < targets.length(); i++) {
                Conversation conversation = memberConversation(me, targets.optString(i));
                Message copy = new Message();
                copy.seq = ++messageSeq;
                copy.conversationId = conversation.id;
                copy.senderId = me.id;
                copy.fields = new JSONObject(source.fields.toString()).put("forwarded", true)
                        .put("clientMessageId", a.optString("clientMessageId") + (i == 0 ? "" : "-" + i));
                messages.add(copy);
                out.put(messageJson(copy, me));
            }
            return new JSONObject().put("messages", out);
        });
        rpcs.put("dw_sync_message_deltas", (me, a) -> {
            Conversation conversation = memberConversation(me, a.optString("conversation_key"));
            long known = parseCursor(a.optString("known_cursor"));
            int limit = a.optInt("row_limit", 180);
            JSONArray changed = new JSONArray();
            JSONArray removed = new JSONArray();
            long cursor = known;
            for (Message message : messages) {
                if (!message.conversationId.equals(conversation.id) || message.seq <= known) continue;
                if (changed.length() + removed.length() >= limit) break;
                if (message.deleted) removed.put(message.id); else changed.put(messageJson(message, me));
                cursor = Math.max(cursor, message.seq);
            }
            return new JSONObject().put("cursor", String.valueOf(cursor)).put("changed", changed.length() + removed.length() > 0)
                    .put("messages", changed).put("removed_ids", removed).put("reset", known > messageSeq);
        });
        rpcs.put("dw_mark_conversation_read", (me, a) -> {
            Conversation conversation = memberConversation(me, first(a, "conversationId", "conversation_key"));
            conversation.readCursor.put(me.id, messageSeq);
            return new JSONObject().put("conversationId", conversation.id).put("unread", 0);
        });
        rpcs.put("dw_open_view_once", (me, a) -> {
            Message message = findMessage(first(a, "message_id", "objectId"));
            if (message == null) throw new Fail(400, "P0001", "Message not found.");
            memberConversation(me, message.conversationId);
            boolean already = !message.openedBy.add(me.id);
            return new JSONObject().put("opened", !already).put("alreadyOpened", already).put("message", messageJson(message, me));
        });
        rpcs.put("dw_important_messages", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (Message message : messages) {
                if (!message.deleted && message.fields.optBoolean("important") && conversations.containsKey(message.conversationId)
                        && conversations.get(message.conversationId).members.contains(me.id)) {
                    rows.put(messageJson(message, me));
                }
            }
            return rows;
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

        // Companies.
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
            companies.put(company.id, company);
            return companyJson(company, me);
        });
        rpcs.put("dw_join_company_group", (me, a) -> {
            Company company = company(first(a, "company_id"));
            if (!company.members.contains(me.id)) company.joinRequests.add(me.id);
            return companyJson(company, me);
        });
        rpcs.put("dw_group_joins", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (Company company : companies.values()) {
                if (!company.ownerId.equals(me.id)) continue;
                for (String id : company.joinRequests) {
                    User user = users.get(id);
                    rows.put(new JSONObject().put("companyId", company.id).put("companyName", company.name)
                            .put("account", new JSONObject().put("objectId", user.id).put("email", user.email).put("displayName", user.displayName)));
                }
            }
            return rows;
        });
        rpcs.put("dw_list_company_join_requests", (me, a) -> {
            Company company = company(first(a, "company_id", "conversation_key"));
            if (!company.ownerId.equals(me.id)) throw new Fail(403, "42501", "permission denied");
            JSONArray rows = new JSONArray();
            for (String id : company.joinRequests) {
                User user = users.get(id);
                rows.put(new JSONObject().put("objectId", user.id).put("email", user.email).put("displayName", user.displayName));
            }
            return rows;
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
            return companyJson(company, me).put("status", "saved");
        });

        // Forms.
        rpcs.put("dw_pin_form", (me, a) -> {
            Set<String> pins = pinnedForms.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
            String formId = a.optString("form_id");
            if (a.optBoolean("pinned")) pins.add(formId); else pins.remove(formId);
            return new JSONObject().put("formId", formId).put("pinned", pins.contains(formId)).put("pinnedForms", new JSONArray(pins));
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
            return rows;
        });
        rpcs.put("dw_delete_translation_correction", (me, a) -> {
            JSONObject p = payload(a);
            return new JSONObject().put("deleted", corrections.removeIf(c -> sameCorrection(c, me, p)));
        });

        // Broadcasts, installations, device identities.
        rpcs.put("dw_broadcasts", (me, a) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject broadcast : broadcasts) {
                String state = broadcastStates.get(me.id + "/" + broadcast.optString("objectId"));
                if (state == null || "unread".equals(state)) rows.put(broadcast);
            }
            return rows;
        });
        rpcs.put("dw_mark_broadcast_state", (me, a) -> {
            broadcastStates.put(me.id + "/" + a.optString("broadcast_id"), a.optString("state_value"));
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
                    .put("enabled", a.optBoolean("enabled_value")).put("catalog", a.opt("catalog_payload")));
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

        // Catalogues the server publishes: none are loaded into the stand-in, so they answer empty.
        rpcs.put("dw_miniapp_pack_catalog", (me, a) -> new JSONObject().put("packs", new JSONArray()));
        rpcs.put("dw_language_packs", (me, a) -> new JSONArray());
        rpcs.put("dw_jatayu_auto_replies", (me, a) -> new JSONObject().put("questions", new JSONArray()));
        rpcs.put("dw_eagle_prince_world", (me, a) -> new JSONObject().put("version", a.optString("p_known_version")).put("changed", false));

        // Professional network: one profile per user, companies found by name.
        rpcs.put("dw_professional_profile", (me, a) -> professional(me, a));
        rpcs.put("dw_professional_company", (me, a) -> professional(me, a));
        rpcs.put("dw_discovery", (me, a) -> professional(me, a));
    }

    private Object professional(User me, JSONObject a) throws JSONException {
        String action = a.optString("action_value");
        JSONObject p = payload(a);
        switch (action) {
            case "self":
                return profileJson(me, me);
            case "save": {
                JSONObject saved = new JSONObject(p.toString());
                int revision = me.professional == null ? 0 : me.professional.optInt("revision");
                if (p.optInt("revision") != revision) throw new Fail(409, "40001", "The profile changed on another device.");
                me.professional = saved.put("revision", revision + 1);
                return profileJson(me, me);
            }
            case "detail": {
                User user = users.get(p.optString("profileId"));
                if (user == null) throw new Fail(400, "22023", "Profile not found.");
                return profileJson(user, me);
            }
            case "search": {
                String query = p.optString("query").trim().toLowerCase(Locale.ROOT);
                JSONArray rows = new JSONArray();
                for (User user : users.values()) {
                    JSONObject pro = user.professional;
                    if (pro == null || !pro.optBoolean("directoryOptIn") || user == me) continue;
                    if ((user.displayName + " " + pro.optString("jobTitle") + " " + pro.optString("industry") + " " + pro.opt("skills"))
                            .toLowerCase(Locale.ROOT).contains(query)) {
                        rows.put(profileJson(user, me));
                    }
                }
                return new JSONObject().put("results", rows);
            }
            case "contact_request": {
                User target = users.get(p.optString("profileId"));
                if (target == null) throw new Fail(400, "22023", "Profile not found.");
                return contactJson(requestContact(me, target), me);
            }
            case "check":
            case "create":
            case "search_company": {
                String name = p.optString("name", p.optString("query")).trim();
                JSONArray rows = new JSONArray();
                for (Company company : companies.values()) {
                    if (company.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) rows.put(companyJson(company, me));
                }
                return new JSONObject().put("results", rows);
            }
            default: {
                // company.search sends "search" to dw_professional_company.
                String query = p.optString("query").trim().toLowerCase(Locale.ROOT);
                JSONArray rows = new JSONArray();
                for (Company company : companies.values()) {
                    if (company.name.toLowerCase(Locale.ROOT).contains(query)) rows.put(companyJson(company, me));
                }
                return new JSONObject().put("results", rows);
            }
        }
    }

    private JSONObject profileJson(User user, User viewer) throws JSONException {
        JSONObject pro = user.professional == null ? new JSONObject().put("revision", 0).put("directoryOptIn", false)
                : new JSONObject(user.professional.toString());
        return pro.put("profileId", user.id).put("displayName", user.displayName).put("nickname", user.nickname)
                .put("mine", user == viewer).put("contact", areContacts(user.id, viewer.id));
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
        if (!"super_admin".equals(me.role)) throw new Fail(403, "42501", "permission denied");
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

    private JSONObject contactJson(Contact contact, User me) throws JSONException {
        boolean outgoing = contact.requesterId.equals(me.id);
        User peer = users.get(outgoing ? contact.targetId : contact.requesterId);
        return new JSONObject().put("objectId", contact.id).put("status", contact.status).put("outgoing", outgoing)
                .put("createdAt", contact.createdAt).put("peerId", peer.id).put("peerEmail", peer.email)
                .put("peerName", peer.displayName).put("peerNickname", peer.nickname).put("peerLanguage", peer.language);
    }

    private void addMembers(Conversation conversation, JSONArray identifiers) {
        if (identifiers == null) return;
        for (int i = 0; i < identifiers.length(); i++) {
            User user = findUser(identifiers.optString(i));
            if (user == null) throw new Fail(400, "P0001", "No account uses " + identifiers.optString(i) + ".");
            conversation.members.add(user.id);
        }
    }

    private Conversation memberConversation(User me, String id) {
        Conversation conversation = conversations.get(id == null ? "" : id.trim());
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
        long read = conversation.readCursor.getOrDefault(me.id, 0L);
        for (Message message : messages) {
            if (!message.conversationId.equals(conversation.id) || message.deleted) continue;
            last = message;
            if (message.seq > read && !message.senderId.equals(me.id)) unread++;
        }
        boolean admin = conversation.admins.contains(me.id);
        return new JSONObject().put("conversationId", conversation.id).put("title", conversation.title).put("type", conversation.type)
                .put("members", members).put("admins", admins).put("ownerEmail", users.get(conversation.ownerId).email)
                .put("viewerRole", admin ? "admin" : "member").put("canInvite", admin).put("canManageMembers", admin)
                .put("canManageAdmins", me.id.equals(conversation.ownerId)).put("canRename", admin).put("canLeave", true)
                .put("avatarUrl", conversation.avatarUrl).put("unread", unread)
                .put("lastMessage", last == null ? JSONObject.NULL : messageJson(last, me));
    }

    private Message findMessage(String id) {
        for (Message message : messages) if (message.id.equals(id)) return message;
        return null;
    }

    private JSONObject messageJson(Message message, User me) throws JSONException {
        User sender = users.get(message.senderId);
        JSONObject out = new JSONObject(message.fields.toString());
        out.remove("conversation_key");
        out.put("objectId", message.id).put("conversationId", message.conversationId).put("sender", sender.email)
                .put("senderEmail", sender.email).put("senderNickname", sender.nickname).put("createdAt", message.createdAt)
                .put("mine", sender == me).put("edited", message.edited).put("deleted", message.deleted)
                .put("cursor", String.valueOf(message.seq)).put("viewOnceOpenedByCount", message.openedBy.size());
        if (message.fields.optBoolean("viewOnce")) {
            out.put("viewOnceOpened", message.openedBy.contains(me.id));
            if (message.openedBy.contains(me.id) && sender != me) out.remove("mediaUrl");
        }
        return out;
    }

    private Company company(String id) {
        Company company = companies.get(id == null ? "" : id.trim());
        if (company == null) throw new Fail(400, "P0001", "Company not found.");
        return company;
    }

    private JSONObject companyJson(Company company, User me) throws JSONException {
        return new JSONObject().put("companyId", company.id).put("name", company.name).put("handle", company.handle)
                .put("description", company.description).put("website", company.website).put("contactEmail", company.contactEmail)
                .put("status", company.status).put("iconUrl", company.iconUrl).put("memberCount", company.members.size())
                .put("isOwner", company.ownerId.equals(me.id)).put("isMember", company.members.contains(me.id))
                .put("joinRequested", company.joinRequests.contains(me.id));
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
