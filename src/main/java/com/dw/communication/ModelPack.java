package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Describes one downloadable voice pack. The model and config files are held as separate fields,
 * and any further files are kept in extraFiles.
 */
public final class ModelPack {
    public final String id;
    public final String repository;
    public final String displayName;
    public final int copies;
    public final String owner;
    public final String branch;
    public final String fallbackBranch;
    public final boolean enabled;
    public final boolean verified;
    public final String modelUrl;
    public final long modelSize;
    public final String modelChecksum;
    public final String configUrl;
    public final long configSize;
    public final String configChecksum;
    /**
     * The model is already in the sherpa-onnx runtime format (metadata included) and is installed
     * unchanged; other models get the runtime metadata appended when installed.
     */
    public final boolean preconverted;
    /** Files sit at the root of the pack's own repository, not in the rhasspy/piper-voices tree. */
    public final boolean sherpaLayout;
    /** Chinese voices try the mainland mirrors first wherever the phone is. */
    public final boolean chinaMirrorFirst;
    /** The voice's locale code from its id, e.g. "en_US" for "en_US-libritts_r-medium". */
    public final String espeakVoice;
    /** The Piper quality tier from the id's last part, e.g. "medium" or "x_low". */
    public final String quality;
    // Files besides model.onnx and model.onnx.json.
    public final List<VoiceFile> extraFiles;

    public ModelPack(
            String id,
            String repository,
            String displayName,
            int copies,
            String owner,
            boolean enabled,
            boolean verified,
            String modelUrl,
            long modelSize,
            String modelChecksum,
            String configUrl,
            long configSize,
            String configChecksum
    ) {
        // Short form: uses the "main" branch, marks the model as not preconverted and adds no extra files.
        this(
                id,
                repository,
                displayName,
                copies,
                owner,
                "main",
                enabled,
                verified,
                modelUrl,
                modelSize,
                modelChecksum,
                configUrl,
                configSize,
                configChecksum,
                false,
                Collections.<VoiceFile>emptyList()
        );
    }

    public ModelPack(
            String id,
            String repository,
            String displayName,
            int copies,
            String owner,
            String branch,
            boolean enabled,
            boolean verified,
            String modelUrl,
            long modelSize,
            String modelChecksum,
            String configUrl,
            long configSize,
            String configChecksum,
            boolean preconverted,
            List<VoiceFile> extraFiles
    ) {
        this.id = id;
        this.repository = repository;
        this.displayName = displayName;
        // A count of zero or less is stored as 1, so displayName(int) and its clamping always have
        // at least one copy to work with.
        this.copies = Math.max(1, copies);
        this.owner = owner;
        this.branch = branch;
        // Always "master", whichever branch is passed in.
        this.fallbackBranch = "master";
        this.enabled = enabled;
        this.verified = verified;
        this.modelUrl = modelUrl;
        this.modelSize = modelSize;
        this.modelChecksum = modelChecksum;
        this.configUrl = configUrl;
        this.configSize = configSize;
        this.configChecksum = configChecksum;
        this.preconverted = preconverted;
        this.sherpaLayout = !"rhasspy/piper-voices".equals(owner);
        this.chinaMirrorFirst = "Chinese".equalsIgnoreCase(repository);
        int dash = id.indexOf('-');
        this.espeakVoice = dash > 0 ? id.substring(0, dash) : id;
        int lastDash = id.lastIndexOf('-');
        this.quality = lastDash >= 0 && lastDash + 1 < id.length() ? id.substring(lastDash + 1) : "";
        // Takes a copy, so later changes to the caller's list are not seen. A null list becomes
        // empty.
        this.extraFiles = Collections.unmodifiableList(
                new ArrayList<VoiceFile>(extraFiles == null ? Collections.<VoiceFile>emptyList() : extraFiles)
        );
    }

    // Finds a file of this pack by name; null if there is none.
    public VoiceFile findFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        // The first match wins. The model and config entries come first, so an extra file named
        // "model.onnx" or "model.onnx.json" is never returned here.
        for (VoiceFile file : files()) {
            if (file.name.equals(fileName)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Builds a new list on every call: the model file first, then the config file, then the extras
     * in their given order.
     */
    public List<VoiceFile> files() {
        ArrayList<VoiceFile> result = new ArrayList<>(2 + extraFiles.size());
        result.add(new VoiceFile(modelSize, "model.onnx", modelUrl, modelChecksum));
        result.add(new VoiceFile(configSize, "model.onnx.json", configUrl, configChecksum));
        result.addAll(extraFiles);
        return Collections.unmodifiableList(result);
    }

    public String sizeLabel() {
        // Uses binary megabytes. For example, 63,000,000 bytes is about 60.08, which prints as "60
        // MB".
        double megabytes = totalSize() / (1024.0 * 1024.0);
        // Locale.US keeps the decimal formatting the same on every device locale.
        return String.format(Locale.US, "%.0f MB", megabytes);
    }

    public long totalSize() {
        long total = modelSize + configSize;
        for (VoiceFile file : extraFiles) {
            total += file.size;
        }
        return total;
    }

    /** Mandarin voices read pinyin through the lexicon and FST rule files shipped with the pack. */
    public boolean usesPinyin() {
        return isComplete();
    }

    // True when the lexicon and the phone, date and number FST files are all listed.
    public boolean isComplete() {
        return findFile("lexicon.txt") != null
                && findFile("phone.fst") != null
                && findFile("date.fst") != null
                && findFile("number.fst") != null;
    }

    /**
     * The index is clamped into 0..copies-1 and shown one-based. With copies 3, index 5 gives
     * "Name 3" and index -1 gives "Name 1".
     */
    public String displayName(int index) {
        if (copies <= 1) {
            return displayName;
        }
        int safeIndex = Math.max(0, Math.min(copies - 1, index));
        return displayName + " " + (safeIndex + 1);
    }
}
