/*
 * Serves several unrelated roles through two untyped slots, storage and owner, whose contents
 * depend on the constructor used; each method casts them back, so a method only works on an
 * instance built for its role. The main role is an encrypted preference store: values are sealed
 * with AES-GCM under an AndroidKeyStore key named by owner and saved in SharedPreferences as a
 * prefixed envelope. The Context-only constructor builds a device identity on top of that, with an
 * EC signing key in the keystore and a nested preference store holding an encrypted fallback
 * private key. Other methods send directory RPC requests, confirm a saved profile, report download
 * progress, wait for a Play asset pack, redact tokens, and relay UI and WebRTC callbacks.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageButton;

import listeners.StateUpdateListener;

import com.google.android.play.core.assetpacks.AssetPackManager;

import app.webview.TaskRunners;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import util.StringFormatter;

public final class SecureStore implements RemoteCallback, ResultListener, JsonCallback3,
        SdpObserver {
    /**
     * Role-dependent object: a SharedPreferences, a list, a button, a draft, a callback and so on,
     * cast by each method to the type it expects.
     */
    public final Object storage;
    /**
     * Second role-dependent slot. It holds the keystore alias for the preference store, a nested
     * SecureStore for the identity store, or otherwise the object that receives results. It is not
     * final because clearList resets it.
     */
    public Object owner;

    public SecureStore(Object owner, Object storage) {
        this.owner = owner;
        this.storage = storage;
    }

    public SecureStore(Object storage, Object owner, boolean flag) {
        this.storage = storage;
        this.owner = owner;
    }

    /**
     * Preference-store role. Storage is the app-wide private (mode 0) preferences file, and owner
     * is the AndroidKeyStore alias of the AES key used by encryptPreference and decryptPreference.
     */
    public SecureStore(Context context, String prefsName, String keyAlias) {
        this.storage = context.getApplicationContext().getSharedPreferences(prefsName, 0);
        this.owner = keyAlias;
    }

    /**
     * Identity role. Storage holds device_id, public_key and the key alias, and owner is a
     * preference store over the same file under a separate alias. A new identity is created unless
     * a usable one is found.
     */
    public SecureStore(Context context) {
        Context appContext = context.getApplicationContext();
        this.storage = appContext.getSharedPreferences("dw_device_identity", 0);
        this.owner = new SecureStore(appContext, "dw_device_identity", "dw_device_identity_wrap_v1");
        SharedPreferences prefs = (SharedPreferences) this.storage;
        String publicKey = prefs.getString("public_key", "");
        String alias = prefs.getString("private_key_alias_v1", "");
        // Keep the existing identity when its private key is still reachable
        if (publicKey != null && !publicKey.isEmpty()) {
            if (alias != null && !alias.trim().isEmpty()) {
                try {
                    String trimmedAlias = alias.trim();
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    Key key = keyStore.getKey(trimmedAlias, null);
                    if (key instanceof PrivateKey) {
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
            // An identity whose alias is missing or unusable still counts as present if the nested
            // store yields a non-empty private_key, which getPrivateKey can then decode.
            if (!((SecureStore) this.owner).getSecurePreference("private_key", "").isEmpty()) {
                return;
            }
        }
        try {
            String deviceId = UUID.randomUUID().toString();
            // Each new identity gets a fresh random alias, e.g. a UUID with its four dashes
            // removed and appended to the prefix, so regenerating never reuses an existing
            // keystore entry.
            String keyAlias = "dw_device_identity_ec_v1_" + deviceId.replace("-", "");
            // The key pair is generated inside AndroidKeyStore as a P-256 key limited to signing
            // and verifying with SHA-256. Only the public half is exported.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(keyAlias,
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            KeyPair pair = generator.generateKeyPair();
            // commit is synchronous, so a failed write is detected here. Removing private_key from
            // this same file keeps no encrypted fallback key alongside the new alias.
            if (!prefs.edit().putString("device_id", deviceId)
                    .putString("public_key", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString("private_key_alias_v1", keyAlias)
                    .remove("private_key")
                    .commit()) {
                throw new IllegalStateException("Unable to persist the device identity");
            }
        } catch (Exception e) {
            // Any failure, including key generation, aborts construction with an
            // IllegalStateException.
            throw new IllegalStateException("Unable to create DW device identity", e);
        }
    }

    public SecureStore(String name, JSONObject storage, JSONObject owner, boolean flag) {
        this.storage = storage;
        this.owner = owner;
    }

    public SecureStore(androidx.fragment.app.a_2 fragment, String backend) {
        this.storage = fragment;
        this.owner = AppPrefs.normalizeBackend(backend);
    }

    public SecureStore(DocumentRecoveryActivity activity, long id, Uri uri) {
        this.owner = activity;
        this.storage = uri;
    }

    /**
     * Kind 15 pairs an empty list with an empty-string owner, the same shape clearList restores.
     * Any other kind pairs the list with an insertion-ordered map.
     */
    public SecureStore(int kind) {
        switch (kind) {
            case 15:
                this.storage = new ArrayList();
                this.owner = "";
                break;
            default:
                this.storage = new ArrayList();
                this.owner = new LinkedHashMap();
        }

    }

    /**
     * Posts {action_value, payload} to the directory's REST RPC endpoint and returns {"ok": true,
     * "value": body} for a 2xx reply, otherwise DirectoryClient.errorResponse. The session check
     * is repeated around each network step.
     */
    public JSONObject callRpc(String action, JSONObject payload) throws IOException, JSONException {
        try {
            ProfessionalNetworkActivity activity = (ProfessionalNetworkActivity) this.owner;
            DirectoryClient directory = activity.directory;
            FlagSupplier sessionCheck = new FlagSupplier(activity, 1);
            // Requests that fail validation are answered locally with status 400 and code 22023,
            // before any connection is opened.
            if (!ProfileValidator.isValidRequest(action, payload)) {
                return DirectoryClient.errorResponse(400, "22023");
            }
            directory.checkSessionActive(sessionCheck);
            StringBuilder endpoint = new StringBuilder().append(directory.baseUrl).append("/rest/v1/rpc/");
            String function;
            // Several actions share one server function. An unknown action leaves the function
            // empty, so the URL ends at /rpc/ and action_value is also empty.
            switch (action) {
                case "profile.detail":
                case "profile.search":
                case "profile.save":
                case "profile.self":
                case "contact.open":
                    function = "dw_professional_profile";
                    break;
                case "contact.request":
                    function = "dw_discovery";
                    break;
                case "company.create":
                case "company.search":
                case "company.check":
                    function = "dw_professional_company";
                    break;
                default:
                    function = "";
                    break;
            }
            URL url = new URL(endpoint.append(function).toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The live connection is published on the directory for the length of the call and
            // cleared again in the finally block.
            directory.connection = connection;
            try {
                // With redirects not followed, a 3xx reply falls outside the 2xx range and becomes
                // an error response.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(12000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Authorization", "Bearer " + directory.directoryCode);
                connection.setRequestProperty("apikey", directory.accountId);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                String actionValue;
                // The contact actions are named explicitly. Any other known action uses its
                // suffix, e.g. "profile.search" becomes "search" and "company.create" becomes
                // "create".
                if ("contact.open".equals(action)) {
                    actionValue = "detail";
                } else if ("contact.request".equals(action)) {
                    actionValue = "contact_request";
                } else {
                    // The part after the first dot names the action within the function
                    actionValue = function.isEmpty() ? "" : action.substring(action.indexOf('.') + 1);
                }
                byte[] body = new JSONObject().put("action_value", actionValue).put("payload", payload)
                        .toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // The fixed length is the UTF-8 byte count, not the character count, so non-ASCII
                // payloads still match the bytes written.
                connection.setFixedLengthStreamingMode(body.length);
                directory.checkSessionActive(sessionCheck);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body);
                }
                int responseCode = connection.getResponseCode();
                directory.checkSessionActive(sessionCheck);
                if (responseCode >= 200 && responseCode < 300) {
                    // The success body is read through readLimited with a cap of 524288 bytes and
                    // parsed as a JSON object.
                    JSONObject value = new JSONObject(new String(
                            StreamUtils.readLimited(connection.getInputStream(), 524288), StandardCharsets.UTF_8));
                    directory.checkSessionActive(sessionCheck);
                    return new JSONObject().put("ok", true).put("value", value);
                }
                // Only codes on the fixed list are passed through. Any other code, an unreadable
                // error body (capped at 16384 bytes) or non-JSON text leaves the code empty.
                String errorCode = "";
                try {
                    String code = new JSONObject(new String(
                            StreamUtils.readLimited(connection.getErrorStream(), 16384), StandardCharsets.UTF_8))
                            .optString("code");
                    if (Arrays.asList("40001", "22023", "42501", "28000", "P0001", "PGRST202", "42883")
                            .contains(code)) {
                        errorCode = code;
                    }
                } catch (Exception ignored) {
                }
                directory.checkSessionActive(sessionCheck);
                return DirectoryClient.errorResponse(responseCode, errorCode);
            } finally {
                connection.disconnect();
                directory.connection = null;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException and JSONException leave unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResult(JSONObject result) {
        // Confirms the server's saved profile against the submitted draft before leaving edit
        // mode. The editor is changed only after both requireInput calls return.
        ProfessionalNetworkView editor = (ProfessionalNetworkView) this.owner;
        ProfileDraft draft = (ProfileDraft) this.storage;
        Profile saved = new Profile(result.optJSONObject("profile"), true);
        Profile previous = editor.profile;
        // The saved profile must keep the same id, have a strictly higher revision and carry the
        // draft's directory opt-in.
        CommunicatorUtils.requireInput("The saved profile could not be confirmed. Reload before editing.",
                saved.profileId.equals(previous.profileId) && saved.revision > previous.revision
                        && saved.directoryOptIn == draft.directoryOptIn);
        // Draft text fields are trimmed before comparison, so surrounding whitespace is not a
        // mismatch. Company id, skills and languages must be equal as they are.
        boolean fieldsMatch = saved.companyId.equals(draft.companyId)
                && saved.jobTitle.equals(draft.jobTitle.trim())
                && saved.industry.equals(draft.industry.trim())
                && saved.helpWith.equals(draft.helpWith.trim())
                && saved.timeZone.equals(draft.timeZone.trim())
                && saved.skills.equals(draft.skills)
                && saved.languages.equals(draft.languages);
        CommunicatorUtils.requireInput("The saved fields could not be confirmed. Reload before editing.", fieldsMatch);
        editor.profile = saved;
        editor.draft = null;
        editor.readOnly = false;
        editor.mode = 1;
        editor.render();
        editor.statusView.setText(editor.translate("Profile saved."));
    }

    public void clearList() {
        ((ArrayList) this.storage).clear();
        this.owner = "";
    }

    /**
     * Static and shared by every instance, so two callers that find no key for an alias cannot
     * both generate one in this process.
     */
    public static final Object KEYSTORE_LOCK = new Object();

    @Override
    public void onMessage(String message) {
        Activity activity = ((SummaryLookupRunner) this.owner).activity;
        TaskHelper helper = (TaskHelper) this.storage;
        // The message is relayed to the UI thread together with the helper from storage.
        activity.runOnUiThread(new DispatchRunnable2(helper, message, 20));
    }

    /**
     * Reverses encryptPreference. It expects "dw-secure-v1:<base64 IV>:<base64 ciphertext>" and is
     * reached only after getSecurePreference has checked the prefix.
     */
    public String decryptPreference(String key, String stored)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String body = stored.substring("dw-secure-v1:".length());
        int separator = body.indexOf(':');
        // Both parts must be non-empty, e.g. "abc:" (separator last) and ":abc" (separator first)
        // are rejected.
        if (separator <= 0 || separator >= body.length() - 1) {
            throw new IllegalArgumentException("Invalid secure preference envelope");
        }

        byte[] iv = android.util.Base64.decode(body.substring(0, separator), android.util.Base64.NO_WRAP);
        byte[] ciphertext = android.util.Base64.decode(body.substring(separator + 1), android.util.Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The key is only looked up here, never created, so a missing key makes every stored value
        // unreadable.
        KeyStore.Entry entry = keyStore.getEntry((String) owner, null);
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            throw new IllegalStateException("Secure preference key is unavailable");
        }

        // The preference name is authenticated data, so a ciphertext copied under a different name
        // fails the 128-bit tag check with an AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), new GCMParameterSpec(128, iv));
        cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
        return new String(cipher.doFinal(ciphertext), StandardCharsets.UTF_8);
    }

    public String encryptPreference(String key, String value)
            throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey secretKey;
        // Lookup and creation happen under one lock, so the check-then-generate pair acts as a
        // single step.
        synchronized (KEYSTORE_LOCK) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry((String) owner, null);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                secretKey = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            } else {
                // The key lives only in AndroidKeyStore. Requiring randomized encryption makes the
                // keystore choose the IV, which is why init gets no IV and getIV is read
                // afterwards.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder((String) owner,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(true)
                        .build());
                secretKey = generator.generateKey();
            }
        }

        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Binding the preference name as authenticated data ties the ciphertext to that name.
        cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
        byte[] ciphertext = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        return "dw-secure-v1:"
                + android.util.Base64.encodeToString(cipher.getIV(), android.util.Base64.NO_WRAP)
                + ":"
                + android.util.Base64.encodeToString(ciphertext, android.util.Base64.NO_WRAP);
    }

    @Override
    public void onResult(String text, boolean handled) {
        ((ImageButton) this.storage).setImageResource(R.drawable.ic_dw_speaker);
        MainActivity activity = (MainActivity) this.owner;
        ((ImageButton) this.storage).setImageTintList(ColorStateList.valueOf(activity.mutedColor));
        if (!handled) {
            StringFormatter.showText(activity, text, activity, 1);
        }

    }

    /**
     * Returns a path to the asset pack, waiting up to five minutes for a download when no pack
     * directory is found yet.
     */
    public String getPlayPackPath() {
        try {
            AssetPackLoader loader = (AssetPackLoader) this.owner;
            Consumer progress = (Consumer) this.storage;
            ConnectionInfo config = loader.config;
            AssetPackManager packManager = loader.packManager;
            if (packManager == null) {
                throw new IOException("Play is not available here.");
            }
            if (loader.findPackDir() != null) {
                // An existing pack directory short-circuits the wait and returns config.email as
                // the path.
                return (String) config.email;
            }
            // The latch and both references are handed to the state listener and the failure
            // callback. This thread reads them only after the latch opens or the wait times out.
            CountDownLatch latch = new CountDownLatch(1);
            AtomicReference pathResult = new AtomicReference();
            AtomicReference errorResult = new AtomicReference();
            // The previous listener is passed to packManager.b before the new one is stored and
            // passed to e, so only the new listener stays registered with this loader.
            StateUpdateListener previousListener = loader.stateListener;
            if (previousListener != null) {
                packManager.b(previousListener);
            }

            loader.stateListener = new TransferResultListener(loader, progress, pathResult, latch, errorResult);
            packManager.e(loader.stateListener);
            packManager.a(Collections.singletonList((String) config.accountId))
                    .addFailureListener(TaskRunners.DIRECT, new BoundTaskCallback(progress, errorResult, latch));
            if (!latch.await(5L, TimeUnit.MINUTES)) {
                throw new IOException("The Play pack is taking too long.");
            }
            // A path wins over a recorded error. With neither, Play is reported unavailable.
            if (pathResult.get() != null) {
                return (String) pathResult.get();
            }
            Exception error = (Exception) errorResult.get();
            if (error != null) {
                throw error;
            }
            throw new IOException("Play is not available here.");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Shows the SHA-256 of the stored public key as grouped uppercase hex. Any failure returns a
     * fixed message instead of throwing.
     */
    public String getKeyFingerprint() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String publicKey = ((SharedPreferences) this.storage).getString("public_key", "");
            byte[] hash = digest.digest(Base64.decode(publicKey != null ? publicKey : "", Base64.NO_WRAP));
            StringBuilder hex = new StringBuilder();

            for (int index = 0; index < hash.length; ++index) {
                Object[] args = new Object[]{hash[index]};
                // For a byte argument, %02X prints the unsigned value, e.g. -1 becomes "FF", so
                // each byte yields two digits.
                hex.append(String.format(Locale.US, "%02X", args));
            }

            String hexString = hex.toString();
            StringBuilder grouped = new StringBuilder();

            // Groups of four hex digits, limited to the first 39 characters
            for (int start = 0; start < hexString.length(); start += 4) {
                if (grouped.length() > 0) {
                    grouped.append(' ');
                }

                grouped.append(hexString, start, Math.min(start + 4, hexString.length()));
                // Eight groups make 32 digits plus 7 spaces, which is 39 characters, so only the
                // first 16 of the 32 hash bytes are shown.
                if (grouped.length() >= 39) {
                    break;
                }
            }

            return grouped.toString();
        } catch (Exception e) {
            return "Fingerprint unavailable";
        }
    }

    /**
     * A missing or empty value gives the default. A prefixed value is decrypted, and a decryption
     * failure is logged and gives the default while leaving the stored value as it is.
     */
    public String getSecurePreference(String key, String defaultValue) {
        String stored = ((SharedPreferences) storage).getString(key, "");
        if (stored == null || stored.isEmpty()) {
            return defaultValue;
        }

        if (stored.startsWith("dw-secure-v1:")) {
            try {
                return decryptPreference(key, stored);
            } catch (Exception ex) {
                Log.w("DWSecureStore", "Could not decrypt secure preference " + key, ex);
                return defaultValue;
            }
        }

        // Plain legacy value: store it encrypted from now on
        putSecurePreference(key, stored, true);
        // The plain value is returned even if re-encryption failed, since putSecurePreference only
        // logs that case.
        return stored;
    }

    public void reportDownloadProgress(long downloaded, long size) {
        // Per-item percent is capped at 99, and size is at least 1, so zero size cannot divide by
        // zero.
        int percent = (int) Math.min(99L, downloaded * 100L / Math.max(1L, size));
        MiniAppContentDownloadService service = (MiniAppContentDownloadService) this.owner;
        int itemCount = service.total;
        if (itemCount != 0) {
            // Overall progress across all items
            percent = Math.min(99, (service.completed * 100 + percent) / itemCount);
        }

        service.saveState(percent, true);
        service.showNotification("Preparing " + ((JsonEnvelope) this.storage).key, percent, true);
    }

    /**
     * Prefers the keystore key named by the stored alias, then falls back to a PKCS#8 key
     * decrypted through the nested preference store. Failures leave unchecked.
     */
    public PrivateKey getPrivateKey() {
        try {
            String alias = ((SharedPreferences) this.storage).getString("private_key_alias_v1", "");
            if (alias != null && !alias.trim().isEmpty()) {
                String trimmedAlias = alias.trim();
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Key key = keyStore.getKey(trimmedAlias, null);
                PrivateKey privateKey = key instanceof PrivateKey ? (PrivateKey) key : null;
                if (privateKey != null) {
                    return privateKey;
                }
            }

            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(((SecureStore) this.owner).getSecurePreference("private_key", ""), Base64.NO_WRAP));
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes the X.509 encoding that the identity constructor stored from
     * getPublic().getEncoded().
     */
    public PublicKey getPublicKey() {
        try {
            String publicKey = ((SharedPreferences) this.storage).getString("public_key", "");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey != null ? publicKey : "", Base64.NO_WRAP));
            return KeyFactory.getInstance("EC").generatePublic(spec);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onProgress(int level) {
        ((ImageButton) this.storage).setImageResource(R.drawable.ic_dw_pause);
        MainActivity activity = (MainActivity) this.owner;
        ((ImageButton) this.storage).setImageTintList(ColorStateList.valueOf(activity.tintForLevel(level)));
    }

    @Override
    public void onCancel() {
        ((ImageButton) this.storage).setImageResource(R.drawable.ic_dw_speaker);
    }

    @Override
    public void onCreateFailure(String error) {
        ((TransferSession) this.owner).fail("Could not create the secure peer route: " + error);
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
    }

    @Override
    public void onSetFailure(String error) {
        ((TransferSession) this.owner).fail("Could not prepare the secure peer route: " + error);
    }

    @Override
    public void onSetSuccess() {
        Runnable callback = (Runnable) this.storage;
        if (callback != null) {
            callback.run();
        }

    }

    /**
     * A null or empty value removes the key instead of storing an encrypted empty string. The
     * commit flag chooses a synchronous commit over an asynchronous apply.
     */
    public void putSecurePreference(String key, String value, boolean commit) {
        SharedPreferences prefs = (SharedPreferences) storage;
        if (value == null) {
            value = "";
        }

        if (value.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit().remove(key);
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
            return;
        }

        try {
            SharedPreferences.Editor editor = prefs.edit().putString(key, encryptPreference(key, value));
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
        } catch (Exception ex) {
            // When encryption fails nothing is written, so any earlier value for the key stays in
            // place.
            Log.w("DWSecureStore", "Could not encrypt secure preference " + key, ex);
        }
    }

    @Override
    public void onStart() {
        ((ImageButton) this.storage).setImageResource(R.drawable.ic_dw_pause);
    }

    /**
     * Replaces the first occurrence of each bracketed token from storage with its paired text. The
     * result is flagged unsafe when a token is missing or a DWV or DWT bracket remains.
     */
    public FlaggedText redactSensitiveText(String value) {
        boolean safe = true;
        String output = value != null ? value : "";

        for (StringPair pair : (List<StringPair>) storage) {
            String token = pair.first;
            // Dropping the first and last characters takes the tag inside the brackets, so each
            // token must be at least two characters long.
            String tag = token.substring(1, token.length() - 1);
            StringBuilder pattern = new StringBuilder("(?i)\\[\\s*");
            for (int i = 0; i < tag.length(); i++) {
                if (i > 0) {
                    pattern.append("\\s*");
                }
                // Each character is quoted, and whitespace is allowed between characters, so
                // "[AB]" also matches "[ a b ]" in any case.
                pattern.append(Pattern.quote(String.valueOf(tag.charAt(i))));
            }
            pattern.append("\\s*\\]");

            Matcher matcher = Pattern.compile(pattern.toString()).matcher(output);
            if (!matcher.find()) {
                safe = false;
                continue;
            }

            // quoteReplacement makes "$" and "\" in the replacement literal. Later pairs then
            // search text that already holds earlier replacements.
            output = matcher.replaceFirst(Matcher.quoteReplacement(pair.second));
        }

        // Any leftover bracket starting with DWV or DWT, followed by up to 48 characters other
        // than "]" or line breaks, marks the text unsafe.
        Matcher sensitive = Pattern.compile("(?i)\\[\\s*DW[VT][^\\]\\r\\n]{0,48}\\]")
                .matcher(output != null ? output : "");
        return new FlaggedText(output, safe && !sensitive.find());
    }

    @Override
    public void onEvent(String first, String second, String third) {
        Activity activity = ((SummaryLookupRunner) this.owner).activity;
        TaskHelper helper = (TaskHelper) this.storage;
        // The three strings are relayed to the UI thread together with the helper from storage.
        activity.runOnUiThread(new DelayedStringCall(helper, first, second, third, 0));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable propagates unchanged.
        // Callers write "throw sneakyThrow(...)" only to satisfy the compiler.
        throw (T) thrown;
    }
}
