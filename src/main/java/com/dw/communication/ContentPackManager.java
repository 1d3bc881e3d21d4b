/*
 * Manages translation routing and downloadable content packs from one object that runs in one of
 * two modes. In mode 0, translate, verifySemantics, countSteps, preload and isReady each get a
 * route code from ModelManager.routeCode. The route decides which of three CompanyPeopleBridge
 * instances run: the one in pool for Chinese legs, prefs for Indic legs and publicKey for Korean
 * legs. Some routes pivot through English. In mode 1, download fetches a pack archive over HTTPS,
 * resuming it when possible. verifyIntegrity checks its hash and RSA signature, and install
 * unpacks it into a versioned directory under root and records the active version in
 * SharedPreferences.
 */
package com.dw.communication;

import ai.onnxruntime.OrtException;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;


/**
 * Two modes share these Object-typed fields. The context constructor sets mode 1: root is a File,
 * prefs is SharedPreferences, pool is an executor and publicKey is a Base64 string. The ModelManager
 * constructor sets mode 0: root is the store, and the other three hold CompanyPeopleBridge
 * instances. Each method casts the fields for one mode, so calling it on the other mode fails with
 * ClassCastException.
 */
public final class ContentPackManager implements AutoCloseable {
    public final Object root;
    public final Object prefs;
    public final Object pool;
    public final Object publicKey;
    /**
     * 1 for the context constructor and 0 for the ModelManager constructor; close uses it to
     * decide what to release.
     */
    public final int mode;

    /**
     * Depth-first delete: children go before their parent, because File.delete fails on a
     * non-empty directory. Failed deletions are ignored.
     */
    public void deleteRecursively(File f) {
        // Refuses to touch anything that FileSafetyUtils.isWithinDirectory does not place under
        // root. This applies at every level of the recursion, so the method never deletes outside
        // the pack store; install relies on this when it removes the downloaded zip.
        if (f == null || !f.exists() || !FileSafetyUtils.isWithinDirectory((File) root, f))
            return;
        // listFiles returns null for a plain file or an unreadable directory, so the loop is
        // skipped and only the delete below runs.
        File[] children = f.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        // noinspection ResultOfMethodCallIgnored
        f.delete();
    }

    /**
     * Mode 1: the content-pack side. Only download, install, verifyIntegrity, ensureDirectory,
     * deleteRecursively, getActiveVersion and close work on an instance built this way.
     */
    public ContentPackManager(ContextWrapper context) {
        mode = 1;
        // A single-thread executor, so tasks submitted to it run one at a time in submission
        // order; close shuts it down with shutdownNow.
        pool = Executors.newSingleThreadExecutor(new NamedThreadFactory(9));
        Context c = context.getApplicationContext();
        root = new File(c.getFilesDir(), "miniapp-packs");
        prefs = c.getSharedPreferences("eagle_miniapp_packs_v1", Context.MODE_PRIVATE);
        // Base64 text that verifyIntegrity decodes as an X.509-encoded RSA public key to check
        // pack signatures.
        publicKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAsWlAdT7pMqlQ14TRC71jmQZ0/br9HLkQ0WZacNR63uHGSSjF8GW9MSuSYeYRTn8oBkDU7RwNKbrHQGsKLZ9crrkDWGJX4rQ3bYD8GfGJfTYpsEpXXz4qXwU+Ot+TL9xHvTU0yD27rMZoXbHtOCTcPNpvYkU6lU6GkR/SKtZg+SqLGmVBaqr+2VR80OOTgSvnFXRiXK+BW3ggt02IRTN+FkMzT6lClGjR/bFU4BMpgXnMoPDBCBmtiRZcltgKr1jaginUjAwBOFwTFMlfRleqhiLy0la5bfujIva6E0E9uP2Z3+Q4kQz+OHBR9dMarexgw1Sq2Mj9SAGXFFIaDoLb1gO4qmapjf1gjI942KRALEWOkPeno8cttS1EQ/ZPjlkbmdRFG0EVLIp2MOHwQ5Rrg8/waJIOBKXHkfzhk/ipshSLs0+ExKydFyeNHtT4ADPkms+5kBWpo5c3geiHqXlyMsQM/+eVnGpHB8O3UUjL7TT5BVXpnFiTNPnts8lrYXoxAgMBAAE=";
    }

    /**
     * Mode 0: the translation side. The three CompanyPeopleBridge instances all share the given
     * store and differ only in the integer passed to them.
     */
    public ContentPackManager(ModelManager store) {
        mode = 0;
        root = store;
        prefs = new CompanyPeopleBridge(store, 1);
        pool = new CompanyPeopleBridge(store, 3);
        publicKey = new CompanyPeopleBridge(store, 2);
    }

    /**
     * Strict stage check: the repaired text must pass isFullyValid, otherwise the whole
     * translation aborts with an IllegalStateException that names the failing target stage and
     * includes explainFailure's reason.
     */
    public static String runVerifiedStage(String source, String translation, String target) {
        String corrected = TranslationQualityChecker.repairTranslation(source, translation);
        if (!TranslationQualityChecker.isFullyValid(source, corrected, target))
            throw new IllegalStateException("The " + target + " stage failed: "
                    + TranslationQualityChecker.explainFailure(source, corrected, target));
        return corrected;
    }

    /**
     * Looser stage check than runVerifiedStage: the repaired text only has to pass
     * isAcceptableTranslation. In translate, this is used for the indic stages; the Chinese and
     * Korean stages mostly go through runVerifiedStage, and the single direct Korean route skips
     * both.
     */
    public static String runStage(String source, String translation, String target) {
        String corrected = TranslationQualityChecker.repairTranslation(source, translation);
        if (!TranslationQualityChecker.isAcceptableTranslation(source, corrected, target))
            throw new IllegalStateException("The " + target + " stage failed: "
                    + TranslationQualityChecker.explainFailure(source, corrected, target));
        return corrected;
    }

    /**
     * Collects the ids of installed models and reports true when installedRouteModels yields any model
     * for that set. This needs mode 0.
     */
    public boolean hasInstalledRouteModels(String source, String target) {
        HashSet<String> installedIds = new HashSet<>();
        ModelManager chatStore = (ModelManager) root;
        for (ModelSpec model : ModelManager.ALL_MODELS)
            if (chatStore.isInstalled(model))
                installedIds.add(model.id);
        // installedRouteModels receives only the ids that this store reports as installed, so the
        // result is true only when at least one route model for the pair is already present.
        return !ModelManager.installedRouteModels(source, target, installedIds).isEmpty();
    }

    /**
     * Dispatches on the route code. Each case runs one or two model legs, checks every leg's
     * output and then builds a TranslationOutcome. In that outcome, the enabled flags of all legs
     * are ANDed and their secure flags are ORed, and a label names the route taken. Validation
     * failures surface as IllegalStateException rather than as a flagged outcome.
     */
    public TranslationOutcome translate(String text, String source, String target, boolean useVerifierModels)
            throws OrtException, IOException, JSONException {
        CompanyPeopleBridge ko = (CompanyPeopleBridge) publicKey;
        CompanyPeopleBridge cn = (CompanyPeopleBridge) pool;
        CompanyPeopleBridge indic = (CompanyPeopleBridge) prefs;
        switch (ModelManager.routeCode(source, target)) {
            case 1:
            case 2: {
                // Direct Chinese route. TranslationFixer.translateTerms post-processes the model
                // output before it is returned, and neither runStage nor runVerifiedStage is
                // applied.
                TextFlags result = cn.translateChinese(text, source, target);
                return new TranslationOutcome(TranslationFixer.translateTerms(text, result.text, source, target),
                        result.enabled, result.secure, "chinese_marian", false);
            }
            // Direct Korean route: the model text is returned as is, with no term fixing and no
            // stage check.
            case 3:
            case 4: {
                TextFlags result = ko.translateKoEn(text, source, target);
                return new TranslationOutcome(result.text, result.enabled, result.secure, "korean_m2m100", false);
            }
            // Chinese to Indic via English. The Chinese-to-English leg must pass the strict check,
            // because its output becomes the input of the indic leg. The semantic verification
            // compares against that English text, not the original.
            case 5: {
                TextFlags mandarin = cn.translateChinese(text, "Chinese", "English");
                String english = runVerifiedStage(text, TranslationFixer.translateTerms(text, mandarin.text,
                        "Chinese", "English"), "English");
                ConnectionSpecBuilder targetGroup = indic.translateIndic(english, "English", target);
                String translated = runStage(english, (String) targetGroup.text, target);
                // The verification result feeds the outcome: its ok field joins the AND, its
                // degraded field joins the OR, and its verified field becomes the last argument.
                DownloadState3 verification = verifySemantics(english, translated, target, useVerifierModels);
                return new TranslationOutcome(translated, mandarin.enabled && targetGroup.enabled && verification.ok,
                        mandarin.secure || targetGroup.secure || verification.degraded, "chinese_marian_to_indictrans",
                        verification.verified);
            }
            // Indic to Chinese via English: the indic leg gets the looser check, then the Chinese
            // leg gets term fixing and the strict check. No semantic verification runs on this
            // route.
            case 6: {
                ConnectionSpecBuilder source_group = indic.translateIndic(text, source, "English");
                String english = runStage(text, (String) source_group.text, "English");
                TextFlags mandarin = cn.translateChinese(english, "English", "Chinese");
                String translated = runVerifiedStage(english, TranslationFixer.translateTerms(english, mandarin.text,
                        "English", "Chinese"), "Chinese");
                return new TranslationOutcome(translated, source_group.enabled && mandarin.enabled,
                        source_group.secure || mandarin.secure, "indictrans_to_chinese_marian", false);
            }
            // Chinese to Korean via English: both legs use the strict check, and term fixing is
            // applied only to the Chinese leg's output.
            case 7: {
                TextFlags mandarin = cn.translateChinese(text, "Chinese", "English");
                String english = runVerifiedStage(text, TranslationFixer.translateTerms(text, mandarin.text,
                        "Chinese", "English"), "English");
                TextFlags korean = ko.translateKoEn(english, "English", "Korean");
                String translated = runVerifiedStage(english, korean.text, "Korean");
                return new TranslationOutcome(translated, mandarin.enabled && korean.enabled, mandarin.secure || korean.secure,
                        "chinese_marian_to_korean_m2m100", false);
            }
            // Korean to Chinese via English. This mirrors the Chinese-to-Korean case, with the
            // legs reversed.
            case 8: {
                TextFlags korean = ko.translateKoEn(text, "Korean", "English");
                String english = runVerifiedStage(text, korean.text, "English");
                TextFlags mandarin = cn.translateChinese(english, "English", "Chinese");
                String translated = runVerifiedStage(english, TranslationFixer.translateTerms(english, mandarin.text,
                        "English", "Chinese"), "Chinese");
                return new TranslationOutcome(translated, korean.enabled && mandarin.enabled,
                        korean.secure || mandarin.secure, "korean_m2m100_to_chinese_marian", false);
            }
            // Korean to Indic via English. Like the Chinese-to-Indic case, it verifies semantics
            // against the intermediate English text.
            case 9: {
                TextFlags korean = ko.translateKoEn(text, "Korean", "English");
                String english = runVerifiedStage(text, korean.text, "English");
                ConnectionSpecBuilder targetGroup = indic.translateIndic(english, "English", target);
                String translated = runStage(english, (String) targetGroup.text, target);
                DownloadState3 verification = verifySemantics(english, translated, target, useVerifierModels);
                return new TranslationOutcome(translated, korean.enabled && targetGroup.enabled && verification.ok,
                        korean.secure || targetGroup.secure || verification.degraded, "korean_m2m100_to_indictrans",
                        verification.verified);
            }
            // Indic to Korean via English, with no semantic verification.
            case 10: {
                ConnectionSpecBuilder sourceGroup = indic.translateIndic(text, source, "English");
                String english = runStage(text, (String) sourceGroup.text, "English");
                TextFlags korean = ko.translateKoEn(english, "English", "Korean");
                String translated = runVerifiedStage(english, korean.text, "Korean");
                return new TranslationOutcome(translated, sourceGroup.enabled && korean.enabled,
                        sourceGroup.secure || korean.secure, "indictrans_to_korean_m2m100", false);
            }
            // A single indic call that is followed by semantic verification. Case 12 is the same
            // call without verification, and the outcome is then always marked as not verified.
            case 11: {
                ConnectionSpecBuilder group = indic.translateIndic(text, source, target);
                String translation = runStage(text, (String) group.text, target);
                DownloadState3 verification = verifySemantics(text, translation, target, useVerifierModels);
                return new TranslationOutcome(translation, group.enabled && verification.ok,
                        group.secure || verification.degraded, "indictrans", verification.verified);
            }
            case 12: {
                ConnectionSpecBuilder group = indic.translateIndic(text, source, target);
                String translation = runStage(text, (String) group.text, target);
                return new TranslationOutcome(translation, group.enabled, group.secure, "indictrans", false);
            }
            case 13: {
                // When hasBothKoEnModels reports true, the route always pivots through English as
                // two separate indic calls. Verification runs on the English-to-target leg.
                if (indic.hasBothKoEnModels(source, target)) {
                    ConnectionSpecBuilder sourceToEnglish = indic.translateIndic(text, source, "English");
                    String english = runStage(text, (String) sourceToEnglish.text, "English");
                    ConnectionSpecBuilder englishToTarget = indic.translateIndic(english, "English", target);
                    String translation = runStage(english, (String) englishToTarget.text, target);
                    DownloadState3 verification = verifySemantics(english, translation, target, useVerifierModels);
                    return new TranslationOutcome(translation,
                            sourceToEnglish.enabled && englishToTarget.enabled && verification.ok,
                            sourceToEnglish.secure || englishToTarget.secure || verification.degraded,
                            "indictrans_english_pivot", verification.verified);
                }
                // Otherwise a direct indic call is tried first. Its result is replaced by an
                // explicit two-model pivot only when translateIndic did not already pivot and the
                // direct output fails the strict isFullyValid check.
                ConnectionSpecBuilder group = indic.translateIndic(text, source, target);
                if (!"english_pivot".equals(group.routeId)
                        && !TranslationQualityChecker.isFullyValid(text, (String) group.text, target)) {
                    if (!indic.hasBothKoEnModels(source, target))
                        throw new IllegalStateException("The English fallback translation models are not installed.");
                    // The pivot legs address the models by ModelManager.indicLanguageCode values
                    // instead of language names, and translateIndicModel takes the model spec
                    // explicitly.
                    String sourceCode = ModelManager.indicLanguageCode(source);
                    String englishCode = ModelManager.indicLanguageCode("English");
                    String targetCode = ModelManager.indicLanguageCode(target);
                    TextFlags toEnglish = indic.translateIndicModel(ModelManager.INDIC_TO_ENGLISH, text,
                            sourceCode, englishCode);
                    TextFlags toTarget = indic.translateIndicModel(ModelManager.ENGLISH_TO_INDIC,
                            toEnglish.text, englishCode, targetCode);
                    // The rebuilt group carries the "english_pivot" route id, so the label chosen
                    // below reports the pivot.
                    group = new ConnectionSpecBuilder(toTarget.text, "english_pivot", toEnglish.enabled && toTarget.enabled,
                            toEnglish.secure || toTarget.secure);
                }
                // The label reports a pivot whenever group.routeId is "english_pivot". That includes
                // pivots chosen inside translateIndic.
                String translation = runStage(text, (String) group.text, target);
                return new TranslationOutcome(translation, group.enabled, group.secure,
                        "english_pivot".equals(group.routeId) ? "indictrans_english_pivot" : "indictrans", false);
            }
            // Any other route code, 0 included, goes to a single indic call. It is labelled as a
            // pivot only if translateIndic reports the "english_pivot" route id.
            default:
                ConnectionSpecBuilder group = indic.translateIndic(text, source, target);
                String translation = runStage(text, (String) group.text, target);
                return new TranslationOutcome(translation, group.enabled, group.secure,
                        "english_pivot".equals(group.routeId) ? "indictrans_english_pivot" : "indictrans", false);
        }
    }

    /**
     * Returns one of three results. NOT_APPLICABLE means the source has no negation, urgency word
     * or safety word. NOT_REQUESTED means the check applies but useVerifierModels is false.
     * Otherwise the result comes from a back-translation. For example, a plain greeting returns
     * NOT_APPLICABLE even with useVerifierModels set, and no model is loaded.
     */
    public DownloadState3 verifySemantics(String source, String translation, String target, boolean useVerifierModels)
            throws OrtException, IOException, JSONException {
        boolean candidate = TranslationQualityChecker.hasNegation(source)
                || TranslationQualityChecker.containsAnyTerm(source, TranslationQualityChecker.urgencyWords)
                || TranslationQualityChecker.containsAnyTerm(source, TranslationQualityChecker.safetyWords);
        if (!candidate)
            return DownloadState3.NOT_APPLICABLE;
        if (!useVerifierModels)
            return DownloadState3.NOT_REQUESTED;
        // The back-translation always goes through the indic bridge in prefs, from the target
        // language to English. Callers in translate pass only indic targets.
        ConnectionSpecBuilder back = ((CompanyPeopleBridge) prefs).translateIndic(translation, target, "English");
        String checkedBack = runStage(translation, (String) back.text, "English");
        // A non-empty description means the back-translated English lost something that
        // describeMismatch found in the source. That fails the whole translation instead of
        // returning a flag.
        String mismatch = TranslationQualityChecker.describeMismatch(source, checkedBack);
        if (!mismatch.isEmpty())
            throw new IllegalStateException(
                    "The " + target + " stage failed semantic verification: " + mismatch);
        // On success the result takes back.enabled and back.secure from the back-translation leg,
        // with true as its third value.
        return new DownloadState3(back.enabled, back.secure, true);
    }

    /**
     * Estimates how many model steps a route runs. Example: route 5 gives 2 steps, plus 1 when
     * deep is set, because that route runs verifySemantics, for 3 in total. Without deep, route 9
     * also counts 2.
     */
    public int countSteps(String source, String target, boolean deep) {
        int route = ModelManager.routeCode(source, target);
        int steps;
        switch (route) {
            case 3:
            case 4:
                steps = 1;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                steps = 2;
                break;
            default: {
                List<ModelSpec> models = ((CompanyPeopleBridge) prefs).availableIndicModels(source, target);
                // Zero available indic models still counts as one step, so the result is never
                // below 1 for this branch.
                steps = Math.max(1, models.size());
                // A lone indic-to-indic model counts as three steps when the English models are also present
                if (models.size() == 1 && ModelManager.INDIC_TO_INDIC.id.equals(models.get(0).id)
                        && ((CompanyPeopleBridge) prefs).hasBothKoEnModels(source, target))
                    steps = 3;
                break;
            }
        }
        // The extra step applies only to routes 5, 9, 11 and 13, the cases in translate that call
        // verifySemantics. Example: a default route with one INDIC_TO_INDIC model and both English
        // models counts 3, and 4 with deep on route 13.
        if (deep) {
            boolean runs = route == 11 || route == 5 || route == 9 || route == 13;
            if (runs)
                steps++;
        }
        return steps;
    }

    /**
     * Loads the same bridge legs that translate uses for each route code, in the same order.
     * Routes 11 to 13 fall into the default branch, which preloads only the direct indic pair.
     */
    public void preload(String source, String target) throws OrtException, IOException, JSONException {
        CompanyPeopleBridge ko = (CompanyPeopleBridge) publicKey;
        CompanyPeopleBridge indic = (CompanyPeopleBridge) prefs;
        CompanyPeopleBridge cn = (CompanyPeopleBridge) pool;
        switch (ModelManager.routeCode(source, target)) {
            case 1:
            case 2:
                cn.preloadModels(source, target);
                break;
            case 3:
            case 4:
                ko.preloadModels(source, target);
                break;
            case 5:
                cn.preloadModels("Chinese", "English");
                indic.preloadModels("English", target);
                break;
            case 6:
                indic.preloadModels(source, "English");
                cn.preloadModels("English", "Chinese");
                break;
            case 7:
                cn.preloadModels("Chinese", "English");
                ko.preloadModels("English", "Korean");
                break;
            case 8:
                ko.preloadModels("Korean", "English");
                cn.preloadModels("English", "Chinese");
                break;
            case 9:
                ko.preloadModels("Korean", "English");
                indic.preloadModels("English", target);
                break;
            case 10:
                indic.preloadModels(source, "English");
                ko.preloadModels("English", "Korean");
                break;
            default:
                indic.preloadModels(source, target);
        }
    }

    /**
     * Mirrors preload leg by leg. For two-leg routes, both legs must be installed, and the &&
     * stops at the first missing one.
     */
    public boolean isReady(String source, String target) {
        CompanyPeopleBridge ko = (CompanyPeopleBridge) publicKey;
        CompanyPeopleBridge indic = (CompanyPeopleBridge) prefs;
        CompanyPeopleBridge cn = (CompanyPeopleBridge) pool;
        switch (ModelManager.routeCode(source, target)) {
            case 1:
            case 2:
                return cn.isInstalled(source, target);
            case 3:
            case 4:
                return ko.isInstalled(source, target);
            case 5:
                return cn.isInstalled("Chinese", "English") && indic.isInstalled("English", target);
            case 6:
                return indic.isInstalled(source, "English") && cn.isInstalled("English", "Chinese");
            case 7:
                return cn.isInstalled("Chinese", "English") && ko.isInstalled("English", "Korean");
            case 8:
                return ko.isInstalled("Korean", "English") && cn.isInstalled("English", "Chinese");
            case 9:
                return ko.isInstalled("Korean", "English") && indic.isInstalled("English", target);
            case 10:
                return indic.isInstalled(source, "English") && ko.isInstalled("English", "Korean");
            default:
                return indic.isInstalled(source, target);
        }
    }

    /**
     * Releases one loaded model by identity. The two Chinese specs go to the cache of the bridge
     * in pool, KOREAN_ENGLISH is unloaded through the bridge in publicKey, and every other spec is
     * looked up in the cache of the bridge in prefs.
     */
    public void releaseModel(ModelSpec spec) {
        if (spec == ModelManager.ENGLISH_TO_CHINESE || spec == ModelManager.CHINESE_TO_ENGLISH) {
            CompanyPeopleBridge chinese = (CompanyPeopleBridge) pool;
            if (spec == null)
                return;
            // Holding the cache map's lock while removing and closing keeps another holder of the
            // same lock from seeing a closed translator still in the map.
            synchronized ((LinkedHashMap) chinese.cache) {
                ChineseTranslator session = (ChineseTranslator) ((LinkedHashMap) chinese.cache).remove(spec.id);
                if (session != null)
                    session.close();
            }
        } else if (spec == ModelManager.KOREAN_ENGLISH) {
            ((CompanyPeopleBridge) publicKey).unloadKoEnTranslator();
        } else {
            // A null spec matches neither identity test above, so it reaches this branch and
            // returns here before spec.id is read.
            CompanyPeopleBridge indic = (CompanyPeopleBridge) prefs;
            if (spec == null)
                return;
            synchronized ((LinkedHashMap) indic.cache) {
                IndicTranslator session = (IndicTranslator) ((LinkedHashMap) indic.cache).remove(spec.id);
                if (session != null)
                    session.close();
            }
        }
    }

    /**
     * Below level 10, nothing is released. For example, level 5 leaves every loaded translator in
     * place, while level 10 or higher releases the translators of the pool and prefs bridges and
     * unloads the Korean one.
     */
    public void trimCaches(int level) {
        // Loaded translators are released once memory pressure reaches level 10
        boolean release = level >= 10;
        // Despite the variable name, this is the bridge stored in pool, the one that translate
        // uses for the Chinese legs.
        CompanyPeopleBridge indic = (CompanyPeopleBridge) pool;
        if (release)
            indic.releaseTranslators();
        CompanyPeopleBridge prefsBinding = (CompanyPeopleBridge) prefs;
        if (release)
            prefsBinding.releaseTranslators();
        CompanyPeopleBridge nameField = (CompanyPeopleBridge) publicKey;
        if (release)
            nameField.unloadKoEnTranslator();
    }

    @Override
    public void close() {
        // Mode 0 frees the loaded translators of all three bridges. Mode 1 only stops the pack
        // executor, interrupting running tasks and dropping queued ones.
        if (mode == 0) {
            ((CompanyPeopleBridge) pool).releaseTranslators();
            ((CompanyPeopleBridge) prefs).releaseTranslators();
            ((CompanyPeopleBridge) publicKey).unloadKoEnTranslator();
        } else {
            ((ExecutorService) pool).shutdownNow();
        }
    }

    /**
     * Two checks in a fixed order: first the archive's SHA-256 must equal manifest.sha256, then an
     * RSA signature over the manifest fields must verify. Any failure throws SecurityException, so
     * returning normally means both passed.
     */
    public void verifyIntegrity(PackManifest manifest, File zip) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        String expectedData = manifest.sha256;
        String public_key = (String) publicKey;
        MessageDigest digest0 = MessageDigest.getInstance("SHA-256");
        // Streams the whole file through the digest in 64 KiB chunks, so large archives are never
        // held in memory.
        try (InputStream input1 = new BufferedInputStream(new FileInputStream(zip))) {
            byte[] data0 = new byte[65536];
            int len0;
            while ((len0 = input1.read(data0)) >= 0)
                digest0.update(data0, 0, len0);
        }
        // toHex yields lowercase hex and the comparison is case-sensitive, so manifest.sha256 must
        // be the 64-character lowercase form.
        String checksum = toHex(digest0.digest());
        if (!checksum.equals(expectedData))
            throw new SecurityException("Content pack integrity check failed");
        // An empty key string is rejected before decoding, so an unconfigured build cannot accept
        // any pack.
        if (public_key.isEmpty())
            throw new SecurityException("Content pack signing is not configured");
        // Base64 decoding throws IllegalArgumentException on malformed text, and that exception is
        // not among the declared exceptions.
        byte[] publicBytes = Base64.getDecoder().decode(public_key);
        PublicKey public_key2 = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(
                        publicBytes));
        // Because the signed text includes expectedData, which has just been matched against the
        // file's hash, a valid signature ties the signer to this exact archive as well as to its
        // id, version and size.
        Signature verified = Signature.getInstance("SHA256withRSA");
        verified.initVerify(public_key2);
        // The signature covers the pack id, version, download size and archive hash
        verified.update(("eagle-miniapp-pack-v1\n" + manifest.id + "\n" + manifest.packVersion + "\n"
                + manifest.downloadBytes + "\n" + expectedData).getBytes(StandardCharsets.UTF_8));
        if (!verified.verify(Base64.getDecoder().decode(manifest.signature)))
            throw new SecurityException("Content pack signature is invalid");
    }

    /**
     * Encodes each byte as two lowercase hex digits, so a 32-byte SHA-256 digest becomes 64
     * characters. The 0xff mask turns a signed byte such as -1 into 255, which prints as "ff".
     */
    public static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte value : data)
            builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        return builder.toString();
    }

    /**
     * Returns 0 for null ids, ids not matching FileSafetyUtils.bucketNamePattern, and packs never activated. 0 means
     * no active version.
     */
    public int getActiveVersion(String id) {
        // Only ids that match the pattern are used to build a preference key; anything else is
        // treated as having no active version.
        return id != null && FileSafetyUtils.bucketNamePattern.matcher(id).matches()
                ? ((SharedPreferences) prefs).getInt("active:" + id, 0)
                : 0;
    }

    /**
     * Accepts root itself or any path that isWithinDirectory places under it, and creates missing
     * directories with mkdirs. It throws IllegalStateException when the path is neither an
     * existing directory nor creatable.
     */
    public void ensureDirectory(File dir) {
        if (!FileSafetyUtils.isWithinDirectory((File) root, dir) && !dir.equals((File) root))
            throw new SecurityException("Unsafe content directory");
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IllegalStateException("Content storage is unavailable");
    }

    /**
     * Unpacks the archive into a per-version staging directory and checks every entry against
     * m.files. The staging directory is then renamed into place and recorded as active. The
     * staging directory is deleted on every failure path before the exception propagates.
     */
    public void install(PackManifest m, File zip) throws IOException, NoSuchAlgorithmException {
        File isoRoot = (File) root;
        File fileList = new File(isoRoot, m.id);
        ensureDirectory(fileList);
        // Staging is per version and is cleared first, so files left by an earlier failed attempt
        // at this version cannot be mixed into the new install.
        File staging = new File(fileList, ".staging-v" + m.packVersion);
        deleteRecursively(staging);
        ensureDirectory(staging);
        HashMap<String, ExpiringToken> packFiles = m.files;
        java.util.Set<String> files = new HashSet<>();
        long total = 0;
        // Reads the zip as a stream. Each entry must be approved, written, size-checked and hashed
        // before the next one is read.
        try (ZipInputStream input = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)))) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;
                // Backslashes become slashes before the lookup, so an entry named with backslash
                // separators must match the slash form listed in m.files.
                String relativePath = entry.getName().replace('\\', '/');
                ExpiringToken expected = packFiles.get(relativePath);
                // An entry missing from m.files or failing isSafeRelativePath aborts the install;
                // no file outside the manifest is ever extracted.
                if (expected == null || !FileSafetyUtils.isSafeRelativePath(relativePath))
                    throw new SecurityException("The pack contains an unapproved file");
                File destination = new File(staging, relativePath);
                // A second, path-level check: even a listed, syntactically safe name must resolve
                // inside staging.
                if (!FileSafetyUtils.isWithinDirectory(staging, destination))
                    throw new SecurityException("The pack path is unsafe");
                // Creates intermediate directories for nested entries through ensureDirectory,
                // which also keeps them under root.
                ensureDirectory(destination.getParentFile());
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                long entryBytes = 0;
                try (OutputStream output = new BufferedOutputStream(new FileOutputStream(destination))) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        entryBytes += read;
                        total += read;
                        // Limits are enforced while streaming, not after. Example: with
                        // contentBytes 1000, entries of 600 and 400 bytes pass, but a repeated
                        // 600-byte entry pushes the total past 1000 partway through and aborts the
                        // install.
                        if (entryBytes > expected.expiresAt
                                || total > m.contentBytes)
                            throw new SecurityException("Unpacked content exceeded its declared size");
                        digest.update(buffer, 0, read);
                        output.write(buffer, 0, read);
                    }
                }
                // After the entry ends, its byte count must equal expected.expiresAt exactly and
                // its hex SHA-256 must equal expected.token. A shorter file fails here even though
                // it passed the running limit.
                if (entryBytes != expected.expiresAt || !toHex(digest.digest()).equals(expected.token))
                    throw new SecurityException("A content file failed verification");
                files.add(relativePath);
            }
        } catch (Exception error) {
            // Any failure inside the zip loop, whether an I/O error or a SecurityException,
            // removes the partly filled staging directory before rethrowing.
            deleteRecursively(staging);
            throw error;
        }
        // Catches listed files that never appeared in the archive. The set equality requires
        // exactly the manifest's file names, and the total must match contentBytes.
        if (total != m.contentBytes || !files.equals(packFiles.keySet())) {
            deleteRecursively(staging);
            throw new SecurityException("Content pack is incomplete");
        }
        File finalRoot = new File(isoRoot, m.id);
        // The final directory name comes from StringFormatter.withNumber, separate from the
        // ".staging-v" name used above.
        File finalDir = new File(finalRoot, util.StringFormatter.withNumber(m.packVersion, "v"));
        // Removes an existing directory for this same version, so the rename below can succeed on
        // a reinstall.
        deleteRecursively(finalDir);
        // The rename makes the unpacked content appear in one step; if it fails, the staging copy
        // is discarded and the previous active version is left as it was.
        if (!staging.renameTo(finalDir)) {
            deleteRecursively(staging);
            throw new IllegalStateException("Content pack could not be activated");
        }
        // Example: if version 3 is active and version 4 is installed, active becomes 4 and
        // previous becomes 3. Reinstalling 4 while 4 is active leaves previous untouched.
        int active = getActiveVersion(m.id);
        SharedPreferences.Editor edit = ((SharedPreferences) prefs).edit();
        edit.putInt("active:" + m.id, m.packVersion);
        if (active > 0 && active != m.packVersion)
            edit.putInt("previous:" + m.id, active);
        // apply writes the preferences asynchronously, so the new values are visible in memory at
        // once but may not be on disk when install returns.
        edit.apply();
        // The archive is removed only if it lies under root, because deleteRecursively ignores
        // paths outside it.
        deleteRecursively(zip);
    }

    /**
     * Downloads to a ".zip.part" file under root/downloads and resumes from its current length
     * when possible. It makes at most two attempts and returns the file only when its length
     * equals manifest.downloadBytes. Hash and signature checks are left to verifyIntegrity.
     */
    public File download(PackManifest manifest, SecureStore secureStore)
            throws IOException {
        File rootDir = (File) this.root;
        File receivedDirectory = new File(rootDir, "downloads");
        ensureDirectory(receivedDirectory);
        // The file name is built from the manifest id and version, so a later call for the same
        // pack finds the same partial file and resumes it.
        File partial = new File(receivedDirectory,
                util.StringFormatter.appendVersion(new StringBuilder().append(manifest.id).append("-v"),
                        manifest.packVersion, ".zip.part"));
        if (!FileSafetyUtils.isWithinDirectory(rootDir, partial))
            throw new SecurityException("Unsafe pack path");
        // A leftover that is already full size or larger is discarded, and the download restarts
        // from zero instead of appending.
        if (partial.length() >= manifest.downloadBytes)
            deleteRecursively(partial);
        // Two attempts allow one restart after a server ignores a Range request; a second such
        // fallback ends the loop without success.
        for (int attempt = 0; attempt < 2; attempt++) {
            long existing = partial.exists() ? partial.length() : 0;
            // The download URL comes from manifest.notes, and only the https scheme is accepted.
            URL url = new URL(manifest.notes);
            if (!"https".equalsIgnoreCase(url.getProtocol()))
                throw new SecurityException("Content packs require HTTPS");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(25000);
            // Redirects are not followed, so any 3xx response fails the status checks below
            // instead of leading to another host.
            connection.setInstanceFollowRedirects(false);
            // Asking for identity encoding keeps the received bytes equal to the archive bytes,
            // which the size checks and the resume offset both depend on.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (existing > 0)
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            int status = connection.getResponseCode();
            // The server ignored the range request: drop the partial file and start over
            if (existing > 0 && status == HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                deleteRecursively(partial);
                continue;
            }
            // A resumed response must be 206 with a Content-Range header whose three groups parse
            // as start, end and total. Otherwise the download stops with SecurityException and the
            // partial file is kept.
            if (existing > 0) {
                String contentRange = connection.getHeaderField("Content-Range");
                Matcher matcher = contentRange == null ? null
                        : FileSafetyUtils.rangePattern
                                .matcher(contentRange.trim());
                boolean valid = status == HttpURLConnection.HTTP_PARTIAL && matcher != null && matcher.matches();
                if (valid) {
                    try {
                        long start = Long.parseLong(matcher.group(1));
                        long end = Long.parseLong(matcher.group(2));
                        long total = Long.parseLong(matcher.group(3));
                        // Example: with 4096 bytes on disk and downloadBytes 10000, start 4096,
                        // end 9999 and total 10000 pass. A start of 0 fails, because appending
                        // would duplicate data.
                        valid = start == existing
                                && end >= start && total == manifest.downloadBytes && end < total;
                    } catch (NumberFormatException ignored) {
                        valid = false;
                    }
                }
                if (!valid) {
                    connection.disconnect();
                    throw new SecurityException("The content download could not resume safely");
                }
            }
            // A fresh download accepts only 200; a 206 or any other status for a request without a
            // range is rejected.
            if (existing == 0 && status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IllegalStateException("The content server did not accept the download");
            }
            // The output opens in append mode only when bytes already exist, so a fresh attempt
            // truncates any stray file.
            long downloaded = existing;
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new BufferedOutputStream(
                            new FileOutputStream(partial, downloaded > 0))) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    downloaded += read;
                    // Exceeding the declared size aborts mid-stream; the bytes already written
                    // stay in the partial file.
                    if (downloaded > manifest.downloadBytes)
                        throw new SecurityException("Content pack exceeded its declared size");
                    output.write(buffer, 0, read);
                    // Progress is reported after each chunk, counting the resumed bytes, so a
                    // resumed download starts at its existing fraction.
                    secureStore.reportDownloadProgress(downloaded, manifest.downloadBytes);
                }
            } finally {
                connection.disconnect();
            }
            // A connection that ends early leaves a shorter file; the loop then retries once with
            // a Range request for the rest.
            if (partial.length() == manifest.downloadBytes)
                return partial;
        }
        // The partial file is kept, so the next call starts by resuming from its length.
        throw new IllegalStateException("The content download was interrupted. Retry will resume it");
    }

}
