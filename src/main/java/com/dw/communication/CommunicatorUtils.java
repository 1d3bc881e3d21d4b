/*
 * Static helpers behind a messaging app's features: they download and verify on-device model
 * files, encode WAV speech to MP3, parse and validate organisation charts and route approval
 * steps, merge contacts, choose translation tiers and models, normalise Indic scripts and compare
 * names, call the Work API, and show form drafts. Model files are located through modelsDirectory,
 * partialFileFor and modelFile, and downloadModel, isModelReady and verifyModelFile all judge a
 * file by exact size and then by a SHA-256 from computeSha256. orgChartToJson,
 * buildApprovalRequests and resolveApprovers validate the chart first, and buildApprovalRequests
 * turns routes into steps through addApprovalStep and resolveApprovers. The only mutable shared
 * state is the static appLinkOrigin, read by isKnownServer, parseTeamFormLink and postWorkRequest.
 * renderFormDraft tags its prompt fields so that applyPromptEdits can later write the edits back
 * into the same form JSON.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.async.CallTask;
import com.google.android.gms.internal.mlkit_genai_proofreading.kl;
import audio.mp3.FrameHeader;
import mp3.BandTable;
import mp3.BitstreamWriter;
import mp3.ComponentSlots;
import mp3.EncoderConfig;
import mp3.EncoderFlags;
import mp3.EncoderLink;
import mp3.EncoderService;
import mp3.FrameQuantizer;
import mp3.GainState;
import audio.mp3.GranuleInfo;
import mp3.GranuleSet;
import mp3.InternalState;
import mp3.NoiseShaping;
import mp3.PsyModel;
import mp3.RateTable;
import mp3.SoundFileSink;
import mp3.ThresholdState;
import mp3app.Mp3Encoder;
import mpg.BitReader;
import mpg.ChannelBlock;
import mpg.DecoderFront;
import mpg.LayerThreeDecoder;
import mpg.SynthBank;
import util.StringFormatter;

import java.beans.PropertyChangeSupport;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and its one mutable field is appLinkOrigin, so every method's result
 * depends only on its arguments, that field and the platform services it touches.
 */
public abstract class CommunicatorUtils {
    /** The app host of form links and work; the "app_link_url" setting in dw_config gives it instead (MainActivity). */
    public static String appLinkOrigin = "https://app.messenger.example";

    /**
     * Downloads an approved model into the models folder, resuming a leftover .part file when the
     * server honours a byte range. The returned CallTask is read as flag = success, owner = file,
     * payload = SHA-256 hex and callback = user message. A request is approved only when its
     * trimmed URL starts with the fixed host prefix and equals the download URL of
     * JsonUtils.DEFAULT_MODEL or BACKUP_MODEL. Null settings and any other URL fall through to the
     * final refusal. progressCallback must be non-null because it is called after every chunk.
     */
    public static CallTask downloadModel(File baseDirectory, JatayuSettings settings,
            ConnectionPool executorSettings, CallbackDispatcher progressCallback) {
        if (settings != null) {
            long expectedSize = settings.sizeBytes;
            String url = settings.downloadUrl;
            String trimmedUrl = url.trim();
            if (trimmedUrl.startsWith("https://huggingface.co/")) {
                ArrayList<JatayuSettings> approvedModels = new ArrayList<>();
                approvedModels.add(JsonUtils.DEFAULT_MODEL);
                approvedModels.add(JsonUtils.BACKUP_MODEL);
                // The list is rebuilt on each call and only read. The first approved entry whose
                // URL matches leads into a block where every path returns, so at most one download
                // runs per call.
                for (JatayuSettings approved : Collections.unmodifiableList(approvedModels)) {
                    if (approved.downloadUrl.equals(trimmedUrl)) {
                        // A model already in place that passes both the size check and the hash
                        // check is returned as it is, with no network use.
                        CallTask existing = verifyModelFile(modelFile(baseDirectory, settings), settings);
                        File existingFile = (File) existing.owner;
                        if (existing.flag) {
                            return existing;
                        }
                        // A final file that failed the check is removed, so the rename at the end
                        // never meets a stale copy.
                        if (existingFile != null && existingFile.exists()) {
                            existingFile.delete();
                        }
                        File partialFile = partialFileFor(baseDirectory, settings);
                        HttpURLConnection connection = null;
                        try {
                            long length;
                            // A leftover .part file gives the resume offset, and a missing one
                            // means a fresh download from byte 0.
                            if (partialFile.isFile()) {
                                length = partialFile.length();
                            } else {
                                length = 0L;
                            }
                            // A partial file larger than the expected size cannot be a prefix of
                            // the model, so it is dropped and counting restarts at 0.
                            if (length > expectedSize) {
                                partialFile.delete();
                                length = 0L;
                            }
                            // Redirects are followed. Timeouts are 20 s to connect and 60 s
                            // between reads, so a stalled transfer ends in the catch below and the
                            // .part file is kept for the next attempt.
                            connection = (HttpURLConnection) new URL(url).openConnection();
                            connection.setInstanceFollowRedirects(true);
                            connection.setConnectTimeout(20000);
                            connection.setReadTimeout(60000);
                            connection.setRequestProperty("User-Agent", "EagleCommunicator/2.0 (Jatayu AI)");
                            connection.setRequestProperty("Accept", "application/octet-stream");
                            if (length > 0L) {
                                // Resume a previous partial download.
                                connection.setRequestProperty("Range", "bytes=" + length + "-");
                            }
                            connection.connect();
                            int responseCode = connection.getResponseCode();
                            // Worked cases with 400 bytes already on disk: a 206 answer means the
                            // range was honoured and the new bytes are appended; a 200 answer
                            // means the whole file was sent, so the part file is cleared and
                            // counting restarts at 0. Any other code returns a failure that names
                            // the code and keeps the part file. On a fresh start, any code other
                            // than 200 fails the same way.
                            boolean resumed = length > 0L && responseCode == 206;
                            if (length > 0L && responseCode == 200) {
                                partialFile.delete();
                                length = 0L;
                            } else if (responseCode != 200 && !resumed) {
                                return new CallTask(false, partialFile, "",
                                        "Could not download the on-device model (" + responseCode + ").");
                            }
                            try (InputStream inputStream = connection.getInputStream();
                                    RandomAccessFile output = new RandomAccessFile(partialFile, "rw")) {
                                // Seeking to the old length appends after the kept bytes, while
                                // setLength(0) truncates any stale content when the download
                                // starts from zero.
                                if (length > 0L) {
                                    output.seek(length);
                                } else {
                                    output.setLength(0L);
                                }
                                byte[] buffer = new byte[65536];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    output.write(buffer, 0, read);
                                    length += read;
                                    // The running total includes resumed bytes, so a server that
                                    // sends more than the model size is cut off mid-stream, and
                                    // the file is closed before it is deleted. Example: with 1,000
                                    // bytes expected and 900 on disk, a 200-byte chunk brings the
                                    // total to 1,100 and the download aborts with nothing kept.
                                    if (length > expectedSize) {
                                        output.close();
                                        partialFile.delete();
                                        return new CallTask(false, null, "",
                                                "The download was larger than the expected model. It was discarded.");
                                    }
                                    // Reports the bytes received so far, resumed bytes included,
                                    // against the expected total, once per chunk of up to 64 KiB.
                                    progressCallback.onProgress(length, expectedSize);
                                }
                            }
                            // A short download fails this check on size and a corrupted one fails
                            // it on hash. In both cases the part file is deleted, so the next call
                            // starts from zero instead of resuming bad bytes. An empty message
                            // from the check is replaced by the generic checksum text.
                            CallTask verified = verifyModelFile(partialFile, settings);
                            String message = (String) verified.callback;
                            String checksum = (String) verified.payload;
                            if (!verified.flag) {
                                partialFile.delete();
                                return new CallTask(false, null, checksum,
                                        message.isEmpty() ? "The download failed its checksum. Nothing was kept." : message);
                            }
                            // The verified part file replaces any final file. If renameTo fails,
                            // the result points at the part file, which stays on disk.
                            File targetFile = modelFile(baseDirectory, settings);
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                            if (!partialFile.renameTo(targetFile)) {
                                return new CallTask(false, partialFile, checksum,
                                        "The model downloaded but could not be moved into place.");
                            }
                            return new CallTask(true, targetFile, checksum, "");
                        } catch (Exception e) {
                            String message = e.getMessage();
                            return new CallTask(false, partialFile, "",
                                    message == null || message.isEmpty() ? "Could not download the on-device model."
                                    : message);
                        } finally {
                            // Runs on every exit from the try, including the early failure
                            // returns, so no connection is left open.
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }
            }
        }
        // Reached for null settings, for a URL without the fixed prefix, and for a URL that
        // matches no approved model.
        return new CallTask(false, null, "", "That model is not on the approved download list.");
    }

    /**
     * Streams the file through SHA-256 in 64 KiB chunks, so memory use stays flat even for files
     * of hundreds of megabytes. Returns 64 lowercase hex characters, two per digest byte. Missing
     * files and read errors throw, and so does an unavailable algorithm.
     */
    public static String computeSha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        try (InputStream stream = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = stream.read(buffer);
                if (read < 0) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
        }
        byte[] digest = messageDigest.digest();
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte value : digest) {
            // %02x keeps leading zeros, so the byte 0x0a becomes "0a". Formatter adds 2^8 to a
            // negative Byte, so -1 prints as "ff".
            builder.append(String.format(Locale.US, "%02x", value));
        }
        return builder.toString();
    }

    /**
     * Encodes a WAV file into a 64 kbit/s MP3 at mp3File. It builds an in-memory encoder object
     * graph, runs it with a fixed command-line style argument list, and then checks that a
     * non-empty output exists. A missing or empty WAV fails before any work, and mp3File must be
     * non-null. Every failure, checked or not, leaves through sneakyThrow. A failed run deletes
     * any partial MP3 and throws IOException "MP3 encoding failed".
     */
    public static void encodeMp3(File wavFile, File mp3File) {
        try {
            if (!wavFile.isFile() || wavFile.length() == 0L) {
                throw new IOException("Generated speech audio is empty");
            }
            File parentDirectory;
            if (mp3File == null) {
                parentDirectory = null;
            } else {
                parentDirectory = mp3File.getParentFile();
            }
            // Fails when mp3File is null, or when its parent neither exists nor can be created.
            // The isDirectory test still accepts a parent that mkdirs reports as not created but
            // that exists as a directory by then.
            if (mp3File == null || parentDirectory != null && !parentDirectory.exists() && !parentDirectory.mkdirs()
                    && !parentDirectory.isDirectory()) {
                throw new IOException("Could not prepare MP3 storage");
            }
            // An existing output is removed first, so the final length check cannot mistake an old
            // file for a fresh result.
            if (mp3File.exists() && !mp3File.delete()) {
                throw new IOException("Could not replace the previous MP3 file");
            }
            Mp3Encoder encoder = new Mp3Encoder();
            encoder.changeSupport = new PropertyChangeSupport(encoder);
            encoder.progress = 0.0;
            // Silent mode, bitrate 64, then the input and output paths. They are copied one by one
            // into argumentList in this order, so the five entries must stay in step with that
            // loop.
            String[] arguments = {"--silent", "-b", "64", wavFile.getAbsolutePath(), mp3File.getAbsolutePath()};
            kl lame = new kl();
            FrameQuantizer frameQuantizer = new FrameQuantizer();
            frameQuantizer.service = new EncoderService();
            lame.f = frameQuantizer;
            ComponentSlots lameSlots = new ComponentSlots();
            lameSlots.fourth = new NoiseShaping();
            lame.k = lameSlots;
            // Components are first created and stored on the encoder, and the wiring section below
            // then reads them back and cross-links them. A component left unset here would be null
            // when it is wired.
            encoder.state = lame;
            encoder.soundFile = new SoundFileSink();
            encoder.service = new EncoderService();
            encoder.core = new EncoderCore();
            encoder.link = new EncoderLink();
            encoder.quantizeStage = new QuantizeStage();
            VbrStage newVbrStage = new VbrStage(10);
            newVbrStage.innerBands = new BandTable(0);
            encoder.vbrStage = newVbrStage;
            encoder.psyModel = new PsyModel();
            encoder.outputService = new EncoderService();
            encoder.bitstream = new BitstreamWriter();
            encoder.coreLink = new EncoderLink();
            BandTable newBandTable = new BandTable(0);
            newBandTable.content = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 1}, {1, 1}, {1, 1}, {1, 2},
                    {2, 2}, {2, 3}, {2, 3}, {3, 4}, {3, 4}, {3, 4}, {4, 5}, {4, 5}, {4, 6}, {5, 6}, {5, 6}, {5, 7},
                    {6, 7}, {6, 7}};
            encoder.bandTable = newBandTable;
            // By their field names, the input flags describe signed 16-bit little-endian samples
            // with no byte swap, which the later input-opening step reads from the WAV.
            EncoderFlags newFlags = new EncoderFlags();
            newFlags.swapBytes = false;
            newFlags.rateTable = new RateTable();
            newFlags.signedInput = true;
            newFlags.byteOrder = ByteOrder.LITTLE_ENDIAN;
            newFlags.bitsPerSample = 16;
            encoder.flags = newFlags;
            encoder.progressService = new EncoderService();
            encoder.decoderFront = new DecoderFront();
            // The decoder side is also allocated and reached through encoder.decoderFront. Its
            // arrays are only sized here and left zeroed.
            DecoderState newDecoderState = new DecoderState(0);
            newDecoderState.synth = new SynthBank();
            newDecoderState.layerDecoder = new SynthBank();
            newDecoderState.bitReader = new BitReader();
            LayerThreeDecoder layerThree = new LayerThreeDecoder();
            layerThree.workBuffer = new float[8207];
            layerThree.aliasCs = new float[8];
            layerThree.aliasCa = new float[8];
            layerThree.shortWindows = new float[12][6];
            layerThree.longWindows = new float[4][36];
            layerThree.startWindows = new float[4][36];
            layerThree.powTable = new float[378];
            layerThree.tanRatios = new float[9];
            layerThree.tanRatiosAlt = new float[9];
            layerThree.shortSteps = new float[3];
            layerThree.longBandIndex = new int[9][23];
            layerThree.shortBandIndex = new int[9][14];
            layerThree.longMap = new int[9][152];
            layerThree.shortMap = new int[9][156];
            layerThree.mixedMap = new int[9][44];
            layerThree.mapEnds = new int[9][3][];
            layerThree.mapLengths = new int[9][3];
            layerThree.stereoLookup = new int[512];
            layerThree.intensityLookup = new int[256];
            layerThree.leftRatios = new float[16];
            layerThree.rightRatios = new float[16];
            layerThree.leftRatiosAlt = new float[16];
            layerThree.rightRatiosAlt = new float[16];
            layerThree.lsfLeft = new float[2][16];
            layerThree.lsfRight = new float[2][16];
            layerThree.lsfLeftAlt = new float[2][16];
            layerThree.lsfRightAlt = new float[2][16];
            SideInfo sideInfo = new SideInfo();
            ChannelBlock[] sideChannels = new ChannelBlock[2];
            sideInfo.channels = sideChannels;
            sideChannels[0] = new ChannelBlock();
            sideChannels[1] = new ChannelBlock();
            layerThree.sideInfo = sideInfo;
            layerThree.hybridIn = new float[2][576];
            layerThree.hybridOut = new float[2][576];
            newDecoderState.layerThree = layerThree;
            newDecoderState.dct = new ChannelBlock(0);
            SynthBank windowingBank = new SynthBank();
            windowingBank.buffer = new float[544];
            float[][] cosTables = new float[5][];
            cosTables[0] = SynthBank.FIRST_COS_TABLE;
            cosTables[1] = SynthBank.SECOND_COS_TABLE;
            cosTables[2] = SynthBank.THIRD_COS_TABLE;
            cosTables[3] = SynthBank.FOURTH_COS_TABLE;
            cosTables[4] = SynthBank.FIFTH_COS_TABLE;
            windowingBank.tables = cosTables;
            newDecoderState.windowing = windowingBank;
            encoder.decoderState = newDecoderState;
            // After wiring, this one block is shared by the layer decoder, the bit reader and the
            // layer-three decoder, so all three read and write the same 27 x 64 float buffer.
            ChannelBlock sharedBlock = new ChannelBlock(0);
            sharedBlock.data = new float[27][64];

            // Wire the encoder components to each other.
            kl lameState = encoder.state;
            EncoderService service = encoder.service;
            EncoderCore core = encoder.core;
            EncoderLink link = encoder.link;
            QuantizeStage quantizeStage = encoder.quantizeStage;
            VbrStage vbrStage = encoder.vbrStage;
            PsyModel psyModel = encoder.psyModel;
            EncoderService outputService = encoder.outputService;
            BitstreamWriter bitstream = encoder.bitstream;
            DecoderFront decoderFront = encoder.decoderFront;
            // The same service, core, link, stages, psyModel, outputService, bitstream and
            // decoderFront instances are handed to every component that refers to them, so all
            // stages share state through single objects rather than copies.
            lameState.a = service;
            lameState.b = core;
            lameState.c = link;
            lameState.d = quantizeStage;
            lameState.e = vbrStage;
            lameState.g = psyModel;
            lameState.h = outputService;
            lameState.i = bitstream;
            lameState.j = decoderFront;
            // These casts rely on the ComponentSlots and FrameQuantizer stored above. Assigning
            // other types there would make them fail with ClassCastException.
            ComponentSlots stateSlots = (ComponentSlots) lameState.k;
            FrameQuantizer stateQuantizer = (FrameQuantizer) lameState.f;
            stateSlots.first = core;
            stateSlots.second = stateQuantizer;
            stateSlots.third = psyModel;
            core.service = service;
            core.decoderFront = decoderFront;
            core.outputService = outputService;
            core.psyModel = psyModel;
            bitstream.core = core;
            bitstream.outputService = outputService;
            link.target = lameState;
            EncoderLink coreLink = encoder.coreLink;
            BandTable bandTable = encoder.bandTable;
            vbrStage.core = core;
            vbrStage.coreLink = coreLink;
            vbrStage.quantizeStage = quantizeStage;
            vbrStage.bandTable = bandTable;
            // innerBands.content is pointed at the shared band table object, so the VBR stage, its
            // inner bands and the quantize stage all use one table.
            BandTable innerBands = (BandTable) vbrStage.innerBands;
            innerBands.stage = quantizeStage;
            innerBands.content = bandTable;
            quantizeStage.bandTable = bandTable;
            quantizeStage.coreLink = coreLink;
            quantizeStage.quantizer = stateQuantizer;
            coreLink.target = core;
            bandTable.stage = quantizeStage;
            psyModel.encoder = lameState;
            psyModel.core = core;
            psyModel.outputService = outputService;
            SoundFileSink soundFile = encoder.soundFile;
            EncoderFlags flags = encoder.flags;
            soundFile.flags = flags;
            soundFile.decoderFront = decoderFront;
            flags.service = outputService;
            flags.bitstream = bitstream;
            flags.link = link;
            // The decoder chain links synth to windowing and dct, and dct.data to windowing, so
            // all three reach the same cosine-table bank that was built above.
            DecoderState decoderState = encoder.decoderState;
            decoderFront.decoder = decoderState;
            decoderState.psyModel = psyModel;
            decoderState.channelBlock = sharedBlock;
            SynthBank layerDecoder = (SynthBank) decoderState.layerDecoder;
            SynthBank synth = (SynthBank) decoderState.synth;
            layerDecoder.buffer = sharedBlock;
            layerDecoder.tables = synth;
            ((BitReader) decoderState.bitReader).channelBlock = sharedBlock;
            ((LayerThreeDecoder) decoderState.layerThree).channelBlock = sharedBlock;
            SynthBank windowing = (SynthBank) decoderState.windowing;
            ChannelBlock dct = (ChannelBlock) decoderState.dct;
            synth.buffer = windowing;
            synth.tables = dct;
            dct.data = windowing;

            // parseArgs fills inPath and outPath. outPathTemplate only takes over outPath when
            // input files were listed, and output names are then derived per file.
            StringBuilder outPath = new StringBuilder();
            StringBuilder outPathTemplate = new StringBuilder();
            StringBuilder inPath = new StringBuilder();
            EncodeSession session = new EncodeSession();
            // Holds up to 200 input names collected by parseArgs, and argResult.fileCount says how
            // many were filled.
            String[] inputFiles = new String[200];
            encoder.flags.silentLevel = 1;
            // Encoder defaults are set field by field before any option parsing, so the options
            // parsed later override them.
            EncoderConfig config = new EncoderConfig();
            config.phase = 1;
            config.magic = -487877L;
            InternalState internal = new InternalState();
            internal.sampleBuffer = new float[2][3984];
            GranuleSet granuleSet = new GranuleSet();
            granuleSet.granules = new GranuleInfo[2][2];
            granuleSet.selectInfo = new int[2][4];
            for (int granule = 0; granule < 2; granule++) {
                for (int channel = 0; channel < 2; channel++) {
                    granuleSet.granules[granule][channel] = new GranuleInfo();
                }
            }
            internal.granuleSet = granuleSet;
            internal.channelLimits = new int[2];
            internal.channelSteps = new int[2];
            internal.quantizedValues = new int[576];
            internal.scalefactors = new int[39];
            internal.channelBuffers = new float[2][];
            internal.frameBuffers = new float[641][];
            internal.peakLevels = new double[2];
            internal.subbandHistory = new float[2][2][18][32];
            internal.filterState = new float[32];
            internal.headers = new FrameHeader[256];
            ComponentSlots bandSlots = new ComponentSlots();
            bandSlots.first = new int[23];
            bandSlots.second = new int[14];
            bandSlots.third = new int[7];
            bandSlots.fourth = new int[7];
            internal.bandSlots = bandSlots;
            internal.leftCoefficients = new float[64];
            internal.rightCoefficients = new float[64];
            internal.energyHistory = new float[4][64];
            internal.phaseHistory = new float[4][64];
            internal.magnitudeHistory = new float[4][64];
            internal.thresholdHistory = new float[4][64];
            internal.longBands = new BandTable[4];
            internal.shortBands = new BandTable[4];
            internal.blockEnergy = new float[4];
            internal.mixMatrix = new float[2][2];
            internal.maskingLevels = new float[2];
            internal.longAdjust = new float[22];
            internal.shortAdjust = new float[13];
            internal.longLower = new int[22];
            internal.longUpper = new int[22];
            internal.shortLower = new int[13];
            internal.shortUpper = new int[13];
            internal.longPartitions = new int[64][2];
            internal.shortPartitions = new int[64][2];
            internal.longPartitionCounts = new int[64];
            internal.shortPartitionCounts = new int[64];
            internal.spreadLow = new float[64];
            internal.spreadHigh = new float[64];
            internal.spreadMid = new float[64];
            internal.blockTypes = new int[2];
            ThresholdState newThresholds = new ThresholdState();
            newThresholds.bandLevels = new float[4][9];
            newThresholds.bandCounts = new int[4];
            newThresholds.shortLevels = new float[19];
            newThresholds.longAdjust = new float[22];
            newThresholds.shortAdjust = new float[13];
            internal.thresholds = newThresholds;
            internal.gainState = new GainState();
            internal.analysisEnabled = true;
            internal.gainEnabled = true;
            internal.peakEnabled = true;
            internal.bitrateTable = new int[16][5];
            internal.sampleRateTable = new int[16][6];
            int shortIndex = 0;
            while (true) {
                BandTable[] shortBands = internal.shortBands;
                if (shortIndex >= shortBands.length) {
                    break;
                }
                shortBands[shortIndex] = new BandTable();
                shortIndex++;
            }
            int longIndex = 0;
            while (true) {
                BandTable[] longBands = internal.longBands;
                if (longIndex >= longBands.length) {
                    break;
                }
                longBands[longIndex] = new BandTable();
                longIndex++;
            }
            int headerIndex = 0;
            while (true) {
                FrameHeader[] headers = internal.headers;
                if (headerIndex >= headers.length) {
                    break;
                }
                FrameHeader header = new FrameHeader();
                header.bytes = new byte[40];
                headers[headerIndex] = header;
                headerIndex++;
            }
            config.internal = internal;
            config.phase = 5;
            config.inputFormat = 1;
            config.sampleRate = 44100;
            config.channels = 2;
            config.sampleCount = -1;
            config.writeTag = true;
            config.quality = -1;
            config.vbrMode = 0;
            internal.outputMode = -1;
            config.lowpassFrequency = 0;
            config.highpassFrequency = 0;
            config.lowpassWidth = -1;
            config.highpassWidth = -1;
            config.channelMode = 1;
            config.vbrQuality = 4;
            config.vbrQualityFine = -1.0F;
            config.bitrate = 128;
            config.minBitrate = 0;
            config.maxBitrate = 0;
            config.enforceMinBitrate = 0;
            internal.version = 1;
            internal.bandLimit = 13;
            config.outputSampleRate = -1;
            config.quantCompare = -1;
            config.athLower = -1.0F;
            internal.gain = 1.0;
            int[] channelLimits = internal.channelLimits;
            channelLimits[0] = 180;
            channelLimits[1] = 180;
            int[] channelSteps = internal.channelSteps;
            channelSteps[0] = 4;
            channelSteps[1] = 4;
            internal.scale = 1.0F;
            ThresholdState thresholds = internal.thresholds;
            thresholds.minLevel = -1.0F;
            thresholds.maxLevel = -1.0F;
            config.scale = -1.0F;
            config.athType = -1;
            config.noiseShaping = -1;
            config.substepShaping = -1;
            config.interChannelRatio = 0.0F;
            config.extraOptions = null;
            config.msFix = -1.0F;
            internal.bufferOffset = 1728;
            config.emphasis = 0;
            internal.delay = 528;
            config.strictIso = false;
            config.disableReservoir = false;
            internal.analysisEnabled = false;
            internal.gainEnabled = false;
            internal.peakEnabled = false;
            internal.ancillaryBits = 0;
            internal.paddingBits = 0;
            internal.noiseLevel = -1.0F;
            config.copyright = 0;
            config.initPending = true;
            // Options in the environment variable are split on spaces and parsed first, with no
            // file list and no result holder. The fixed arguments are parsed afterwards, so they
            // are applied on top of them.
            String environmentOptions = System.getenv("LAMEOPT");
            if (environmentOptions != null && environmentOptions.length() != 0) {
                StringTokenizer tokenizer = new StringTokenizer(environmentOptions, " ");
                ArrayList environmentArguments = new ArrayList<>();
                while (tokenizer.hasMoreTokens()) {
                    environmentArguments.add(tokenizer.nextToken());
                }
                encoder.flags.parseArgs(config, environmentArguments, inPath, outPath, null, null);
            }
            ArrayList argumentList = new ArrayList<>();
            for (int index = 0; index < 5; index++) {
                argumentList.add(arguments[index]);
            }
            ArgResult argResult = new ArgResult();
            // A negative status ends the run without encoding: -2 maps to result 0 and any other
            // negative value to 1. A result of 0 still fails the final check unless an output file
            // already exists.
            int status = encoder.flags.parseArgs(config, argumentList, inPath, outPath, inputFiles, argResult);
            int fileCount = argResult.fileCount;
            int result;
            if (status < 0) {
                kl.e(config);
                result = status == -2 ? 0 : 1;
            } else {
                EncoderFlags parsedFlags = encoder.flags;
                // A negative resample ratio left after parsing is replaced by 2.0.
                if (parsedFlags.resampleRatio < 0.0) {
                    parsedFlags.resampleRatio = 2.0F;
                }
                int keepOutPath;
                // An explicit output path is kept as a template only when input files were listed.
                // Otherwise outPath names the single output.
                if (outPath.length() != 0 && fileCount > 0) {
                    outPathTemplate = outPath;
                    keepOutPath = 1;
                } else {
                    keepOutPath = 0;
                }
                DataOutputStream stream;
                if (fileCount > 0) {
                    Mp3Encoder.prepareOutputName(keepOutPath, inputFiles[0], outPath, outPathTemplate);
                    // A null stream means the input could not be opened. The result -1 then makes
                    // the final check fail.
                    stream = encoder.openInput(config, inputFiles[0], outPath.toString(), session);
                } else {
                    stream = encoder.openInput(config, inPath.toString(), outPath.toString(), session);
                }
                if (stream == null) {
                    kl.e(config);
                    result = -1;
                } else {
                    // initPending is cleared before initialisation. A negative result prints an
                    // error to System.err, and a result of -1 first prints the bitrate tables for
                    // versions 1, 2 and 2.5 through EncoderFlags.printBitrates.
                    config.initPending = false;
                    result = encoder.state.i(config);
                    if (result < 0) {
                        if (result == -1) {
                            PrintStream err = System.err;
                            EncoderFlags.printBitrates(err, "1", 1, 1);
                            EncoderFlags.printBitrates(err, "2", 2, 0);
                            EncoderFlags.printBitrates(err, "2.5", 4, 0);
                            err.println();
                        }
                        System.err.println("fatal error during initialization");
                        kl.e(config);
                    } else {
                        EncoderFlags activeFlags = encoder.flags;
                        // A positive maxFrames turns off progress display.
                        if (activeFlags.maxFrames > 0) {
                            activeFlags.showProgress = false;
                        }
                        // In decode-only mode encoder.decode is called, with decodeDelay passed
                        // only when hasDecodeDelay is set and 0 otherwise. The parse status
                        // becomes the result.
                        if (config.decodeOnly) {
                            if (activeFlags.hasDecodeDelay) {
                                encoder.decode(config, stream, activeFlags.decodeDelay, inPath.toString(),
                                        outPath.toString(), session);
                            } else {
                                encoder.decode(config, stream, 0, inPath.toString(), outPath.toString(), session);
                            }
                            result = status;
                        } else if (fileCount <= 0) {
                            result = encoder.encode(config, stream, false, inPath.toString(), outPath.toString());
                            stream.close();
                            SoundFileSink sink = encoder.soundFile;
                            RandomAccessFile sinkFile = sink.file;
                            if (sinkFile != null) {
                                try {
                                    sinkFile.close();
                                } catch (IOException e) {
                                    throw new RuntimeException("Could not close sound file", e);
                                }
                            }
                        } else {
                            // Each listed file is encoded in turn, with moreFiles true for every
                            // file except the last. Each file after the first gets a fresh output
                            // name, a newly opened stream and a call to encoder.state.h before
                            // encoding. The result is the status of the last file only.
                            for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
                                boolean moreFiles;
                                if (fileIndex != fileCount - 1) {
                                    moreFiles = true;
                                } else {
                                    moreFiles = false;
                                }
                                if (fileIndex > 0) {
                                    Mp3Encoder.prepareOutputName(keepOutPath, inputFiles[fileIndex], outPath,
                                            outPathTemplate);
                                    stream = encoder.openInput(config, inputFiles[fileIndex], outPath.toString(),
                                            session);
                                    encoder.state.h(config);
                                }
                                // fileCount and fileIndex are stored on the internal state before
                                // each encode call.
                                InternalState currentInternal = config.internal;
                                currentInternal.fileCount = fileCount;
                                currentInternal.fileIndex = fileIndex;
                                status = encoder.encode(config, stream, moreFiles, inputFiles[fileIndex],
                                        outPath.toString());
                                stream.close();
                                SoundFileSink sink = encoder.soundFile;
                                RandomAccessFile sinkFile = sink.file;
                                if (sinkFile != null) {
                                    try {
                                        sinkFile.close();
                                    } catch (IOException e) {
                                        throw new RuntimeException("Could not close sound file", e);
                                    }
                                }
                            }
                            result = status;
                        }
                        kl.e(config);
                    }
                }
            }
            // Success needs result 0 and a non-empty output file. Anything else removes a partial
            // output and throws.
            if (result == 0 && mp3File.isFile() && mp3File.length() != 0L) {
                return;
            }
            if (mp3File.exists()) {
                mp3File.delete();
            }
            throw new IOException("MP3 encoding failed");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * All four settings flags and both object flags must be true. optBoolean gives false for a
     * missing key, so an object without "final" or "rankingEnabled" is never eligible.
     */
    public static boolean isLeaderboardEligible(FormSettings settings, JSONObject object) {
        return settings.rankingEnabled && settings.quiz && settings.closed && settings.canViewResults
                && object.optBoolean("final") && object.optBoolean("rankingEnabled");
    }

    /** "Last seen" with the local date and time of an ISO-8601 instant; "" when blank or unreadable. */
    public static String formatLastSeen(String raw) {
        String when = raw == null || raw.trim().isEmpty() ? "" : PeopleSearchDialog.formatTimestamp(raw.trim());
        return when.isEmpty() ? "" : "Last seen ".concat(when);
    }

    /** The texts of the chat lines, in order, skipping lines without text. */
    public static ArrayList<String> messageTexts(ArrayList lines) {
        return extractNames(lines);
    }

    /**
     * Classifies a label by substring, and the first match in the order shown wins. A label naming
     * two tiers therefore takes the earlier one, e.g. "Premium translation, best translation"
     * gives "premium". "translated on this phone" counts as best and "translated on device" as
     * basic. Null and unmatched labels give "automatic".
     */
    public static String translationTierOf(String label) {
        String lowerLabel = (label == null ? "" : label.trim()).toLowerCase(Locale.US);
        return lowerLabel.contains("premium translation") ? "premium"
                : lowerLabel.contains("best translation") ? "best"
                : lowerLabel.contains("basic translation") ? "basic"
                : lowerLabel.contains("translated on this phone") ? "best"
                : lowerLabel.contains("translated on device") ? "basic"
                : "automatic";
    }

    /**
     * Collects trimmed, non-blank identifiers in input order. Each one must pass
     * isValidIdentifier, which allows at most 80 characters, and must appear only once; otherwise
     * IllegalArgumentException is thrown. Blank entries are skipped, and a null array gives an
     * empty list.
     */
    public static ArrayList parseIdentifiers(JSONArray array) {
        ArrayList identifiers = new ArrayList<>();
        if (array != null) {
            LinkedHashSet seen = new LinkedHashSet<>();
            for (int index = 0; index < array.length(); index++) {
                String identifier = normalizeText(array.optString(index));
                if (!identifier.isEmpty()) {
                    requireValid("That identifier is not valid.", isValidIdentifier(identifier));
                    requireValid("Identifiers must be unique.", seen.add(identifier));
                    identifiers.add(identifier);
                }
            }
        }
        return identifiers;
    }

    /**
     * Ranks tiers for pickTranslationSetting: premium 3, best 2, basic 1, and 0 for automatic,
     * null or any other value.
     */
    public static int translationTierRank(String tier) {
        if ("premium".equals(tier)) {
            return 3;
        }
        if ("best".equals(tier)) {
            return 2;
        }
        return "basic".equals(tier) ? 1 : 0;
    }

    /**
     * Builds the approval steps for a request by requesterId. The form text picks the steps; any
     * step whose route cannot be resolved is left out; and steps that resolve to the same
     * approvers are merged. The chart is validated first, and an invalid chart throws
     * IllegalArgumentException, which is not caught here. A null formText counts as empty and
     * gives the manager and department-head steps.
     */
    public static ArrayList buildApprovalRequests(CompanyEditHandler orgChart, String requesterId, String formText) {
        validateOrgChart(orgChart);
        String lowerText;
        if (formText == null) {
            lowerText = "";
        } else {
            lowerText = formText.toLowerCase(Locale.ROOT);
        }
        ArrayList steps = new ArrayList<>();
        // The manager step, due in 24 h, is always tried first. It is dropped silently when the
        // requester has no manager in the chart.
        addApprovalStep(steps, orgChart, requesterId, "my_manager", "Manager review", 24);
        // Matching is by substring on the lowercased text, so "purchases" counts as finance and
        // "leaves" as leave. Finance is tested first, so a text containing both kinds of word is
        // routed as finance.
        boolean isFinance = containsAny(lowerText, "expense", "reimburse", "budget", "purchase", "payment", "invoice");
        boolean isLeave = containsAny(lowerText, "leave", "roster", "vacation", "time off", "sick", "absence");
        if (isFinance) {
            // The finance step uses the first role whose id or name contains one of these words,
            // with the route "role:<id>" and the role name as step name. With no such role, the
            // department head reviews instead, also due in 48 h.
            ConfigRecord financeRole = findRoleMatching(orgChart, "finance", "accounts", "treasury");
            if (financeRole != null) {
                addApprovalStep(steps, orgChart, requesterId, "role:" + normalizeText(financeRole.title),
                        financeRole.description, 48);
            } else {
                addApprovalStep(steps, orgChart, requesterId, "department_head", "Department review", 48);
            }
        } else if (isLeave) {
            // Leave requests get the department head, due in 48 h, and then the first role
            // matching hr, human resources or people, due in 72 h, when such a role exists.
            addApprovalStep(steps, orgChart, requesterId, "department_head", "Department review", 48);
            ConfigRecord peopleRole = findRoleMatching(orgChart, "hr", "human resources", "people");
            if (peopleRole != null) {
                addApprovalStep(steps, orgChart, requesterId, "role:" + normalizeText(peopleRole.title),
                        peopleRole.description, 72);
            }
        } else {
            addApprovalStep(steps, orgChart, requesterId, "department_head", "Department review", 48);
        }
        // Steps whose approver lists print the same are collapsed, and the first one is kept.
        // Example: when the requester's manager is also the department head, both steps resolve to
        // the same single id and only "Manager review" remains.
        ArrayList uniqueSteps = new ArrayList<>();
        LinkedHashSet seenApprovers = new LinkedHashSet<>();
        for (CategoryGroup step : (ArrayList<CategoryGroup>) steps) {
            if (seenApprovers.add(step.approverIds.toString())) {
                uniqueSteps.add(step);
            }
        }
        return uniqueSteps;
    }

    /**
     * Finds case-insensitive, non-overlapping occurrences of the trimmed query and returns IntPair
     * ranges, with first = start and second = exclusive end, in the original text's char indices.
     * Example: the text "Ab ab" with the query "AB" gives (0,2) and (3,5). A null or blank query,
     * or null or empty text, gives an empty list.
     */
    public static ArrayList findHighlightRanges(CharSequence text, String query) {
        ArrayList ranges = new ArrayList<>();
        String needle = "";
        String haystack;
        if (text == null) {
            haystack = "";
        } else {
            haystack = text.toString();
        }
        if (query != null) {
            needle = query.trim().toLowerCase(Locale.ROOT);
        }
        if (!needle.isEmpty() && !haystack.isEmpty()) {
            String lowerHaystack = haystack.toLowerCase(Locale.ROOT);
            // Map each char of the lowercased text back to its code point bounds in the original text.
            ArrayList starts = new ArrayList<>();
            ArrayList ends = new ArrayList<>();
            int next;
            for (int index = 0; index < haystack.length(); index = next) {
                next = Character.charCount(haystack.codePointAt(index)) + index;
                // Lowercasing can change a string's length, so each lowercased char is mapped back
                // to the original code point it came from, and starts and ends get one entry per
                // lowercased char. A supplementary code point covers two original chars, so its
                // entries carry the bounds of the whole pair.
                int lowerLength = haystack.substring(index, next).toLowerCase(Locale.ROOT).length();
                for (int copy = 0; copy < lowerLength; copy++) {
                    starts.add(Integer.valueOf(index));
                    ends.add(Integer.valueOf(next));
                }
            }
            // Each search resumes after the end of the previous match, so matches never overlap:
            // "aaa" with the query "aa" yields only index 0.
            for (int match = lowerHaystack.indexOf(needle); match >= 0;
                    match = lowerHaystack.indexOf(needle, needle.length() + match)) {
                int last = needle.length() + match - 1;
                // A match whose last char lies past the mapping table is skipped rather than
                // mapped.
                if (last < ends.size()) {
                    int start = (Integer) starts.get(match);
                    int end = (Integer) ends.get(last);
                    // When a mapped start falls inside the previous range, which can happen when
                    // one original character lowercases to several chars, the two ranges are
                    // merged into one that runs from the earlier start to the new end.
                    if (!ranges.isEmpty() && start < ((IntPair) ranges.get(ranges.size() - 1)).second) {
                        ranges.add(new IntPair(((IntPair) ranges.remove(ranges.size() - 1)).first, end));
                    } else {
                        ranges.add(new IntPair(start, end));
                    }
                }
            }
        }
        return ranges;
    }

    /**
     * Validates a JSON array of strings and returns the trimmed values without duplicates, in
     * first-seen order. The array must be non-null with at most maxItems raw entries, and
     * duplicates count towards that limit because it is checked before de-duplication. Any failure
     * throws IllegalArgumentException "Invalid professional list.".
     */
    public static ArrayList parseProfessionalList(JSONArray array, int maxItems, int maxLength) {
        requireInput("Invalid professional list.", array != null && array.length() <= maxItems);
        LinkedHashSet items = new LinkedHashSet<>();
        for (int index = 0; index < array.length(); index++) {
            Object value = array.opt(index);
            requireInput("Invalid professional list.", value instanceof String);
            String item = ((String) value).trim();
            // Each entry must be non-empty after trimming, at most maxLength code points long, so
            // an emoji counts once, and free of C0 controls, DEL and C1 controls.
            requireInput("Invalid professional list.",
                    !item.isEmpty() && item.codePointCount(0, item.length()) <= maxLength
                    && !item.matches("(?s).*[\\x00-\\x1f\\x7f-\\x9f].*"));
            items.add(item);
        }
        return new ArrayList<>(items);
    }

    /**
     * Scans text once and returns a ScopedValue: index is the base code point of the dominant
     * Indic script or -1, label is the normalised text, and count is the number of Indic letters.
     * The nine bases are the block starts that scriptBaseOf also uses, from Devanagari 2304 to
     * Malayalam 3328, and each block covers 112 code points (delta 0 to 111).
     */
    public static ScopedValue detectScript(String text) {
        int[] scriptBases = {2304, 2432, 2560, 2688, 2816, 2944, 3072, 3200, 3328};
        int[] letterCounts = new int[9];
        StringBuilder builder = new StringBuilder();
        if (text == null) {
            text = "";
        }
        int offset = 0;
        int totalLetters = 0;
        int script;
        while (true) {
            // script is reset for every code point and is -1 when the loop ends. That stays the
            // result when no Indic letter was counted.
            script = -1;
            if (offset >= text.length()) {
                break;
            }
            int codePoint = text.codePointAt(offset);
            offset += Character.charCount(codePoint);
            for (int candidate = 0; candidate < 9; candidate++) {
                int delta = codePoint - scriptBases[candidate];
                if (delta >= 0 && delta <= 111) {
                    script = candidate;
                    break;
                }
            }
            if (script >= 0) {
                // Fold every Indic script onto the Devanagari block.
                builder.appendCodePoint(codePoint - scriptBases[script] + 2304);
                // Every code point inside an Indic block is kept after folding, but only letters
                // count towards the script vote. For example, a Bengali digit is kept as its
                // Devanagari counterpart without raising any count.
                if (Character.isLetter(codePoint)) {
                    letterCounts[script]++;
                    totalLetters++;
                }
                continue;
            }
            // Outside the Indic blocks only letters and digits are kept, lowercased, and spaces
            // and punctuation vanish, so "Ram Kumar" and "ramkumar" normalise alike.
            if (Character.isLetterOrDigit(codePoint)) {
                builder.appendCodePoint(Character.toLowerCase(codePoint));
            }
        }
        // The script with the most letters wins. The strict comparison keeps the lower base on a
        // tie, and zero letters leave the result at -1. The winner is stored as its base code
        // point, not as its position in the table.
        int bestCount = 0;
        for (int index = 0; index < 9; index++) {
            int count = letterCounts[index];
            if (count > bestCount) {
                script = scriptBases[index];
                bestCount = count;
            }
        }
        return new ScopedValue(script, builder.toString(), totalLetters);
    }

    /**
     * Trims the value and throws "<label> is required." when it is blank or "<label> is too long."
     * when it exceeds maxLength UTF-16 chars. Otherwise it returns the trimmed text. label must be
     * non-null.
     */
    public static String requireText(int maxLength, String value, String label) {
        String text = normalizeText(value);
        if (text.isEmpty()) {
            throw new IllegalArgumentException(label.concat(" is required."));
        }
        requireValid(label.concat(" is too long."), text.length() <= maxLength);
        return text;
    }

    /**
     * Accepts either a bare UUID, which is lowercased and given the "vps:" prefix, or a string
     * that already passes isVpsFormLink, which is returned unchanged. Anything else, null
     * included, throws IllegalArgumentException.
     */
    public static String normalizeFormLink(String link) {
        if (link == null) {
            link = "";
        }
        if (StreamUtils.isUuid(link)) {
            link = "vps:" + link.toLowerCase(Locale.ROOT);
        }
        requireCondition("This form link is invalid.", isVpsFormLink(link));
        return link;
    }

    /**
     * Reads an optional string field. A missing key or JSON null gives "", which passes, while a
     * non-string value becomes null and fails.
     */
    public static String optStringChecked(JSONObject object, String key, int maxLength) {
        Object value = object.opt(key);
        String text;
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof String) {
                text = (String) value;
            } else {
                text = null;
            }
        } else {
            text = "";
        }
        // The text must be at most maxLength code points long and contain no C0 controls, DEL or
        // C1 controls. A failure throws "Invalid <key>.".
        boolean valid = text != null && text.codePointCount(0, text.length()) <= maxLength
                && !text.matches("(?s).*[\\x00-\\x1f\\x7f-\\x9f].*");
        requireInput("Invalid " + key + ".", valid);
        return text;
    }

    /**
     * Uses binary units, 2^30 bytes per GB and 2^20 per MB. Values of at least 1 GB show one
     * decimal, and smaller ones round to whole MB. Examples: 1,610,612,736 gives "1.5 GB",
     * 5,000,000 gives "5 MB" (4.77 rounded), and a negative input shows as "0 MB".
     */
    public static String formatBytes(long bytes) {
        double size = bytes < 0L ? 0L : bytes;
        double gigabytes = size / 1.073741824E09;
        if (gigabytes >= 1.0) {
            return String.format(Locale.US, "%.1f GB", Double.valueOf(gigabytes));
        }
        return Math.round(size / 1.048576E06) + " MB";
    }

    /**
     * Moves every code point within 112 of sourceBase to the same offset from targetBase and
     * copies all other code points as they are. Code points 2404 and 2405 are never moved. text
     * must be non-null, and normalizeIndicText calls this with simplify off.
     */
    public static String remapScript(int sourceBase, int targetBase, String text, boolean simplify) {
        StringBuilder builder = new StringBuilder(text.length());
        int offset = 0;
        while (offset < text.length()) {
            int codePoint = text.codePointAt(offset);
            offset += Character.charCount(codePoint);
            int delta = codePoint - sourceBase;
            if (delta < 0 || delta > 111 || codePoint == 2404 || codePoint == 2405) {
                builder.appendCodePoint(codePoint);
            } else {
                // With simplify on, offsets 21 to 40 form four rows of five. In each row, columns
                // 1 to 3 collapse onto column 0 while columns 0 and 4 stay, and offset 28 is
                // exempt. Examples: 23 (row 0, column 2) becomes 21, 34 (row 2, column 3) becomes
                // 31, and 25 (column 4) is kept. Offsets 43 to 45 become 42, and 54 becomes 55.
                if (simplify) {
                    if (delta >= 21 && delta <= 40 && delta != 28) {
                        int consonant = delta - 21;
                        int column = consonant % 5;
                        if (column != 0 && column != 4) {
                            delta = 21 + ((consonant / 5) * 5);
                        }
                    }
                    if (delta == 43 || delta == 44 || delta == 45) {
                        delta = 42;
                    }
                    if (delta == 54) {
                        delta = 55;
                    }
                }
                builder.appendCodePoint(delta + targetBase);
            }
        }
        return builder.toString();
    }

    /**
     * True only for a non-null contact whose lookupKey is non-blank after trimming.
     */
    public static boolean hasPhoneNumber(ContactRequest contact) {
        return contact != null && !trimOrEmpty(contact.lookupKey).isEmpty();
    }

    /**
     * Gives "" for zero or less, the exact number from 1 to 99, and "99+" from 100 up.
     */
    public static String formatBadgeCount(int count) {
        if (count <= 0) {
            return "";
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Hashes the whole file whenever its size matches, so one call can take as long as reading the
     * model once. Keep it off the main thread for large models.
     */
    public static boolean isModelReady(File baseDirectory, JatayuSettings settings) {
        return verifyModelFile(modelFile(baseDirectory, settings), settings).flag;
    }

    /**
     * Builds a plain-text prompt: an instruction line that names the chat ("this chat" when the
     * name is blank) and the unread count when it is positive, then one "- " line per message.
     * Blank messages are skipped and do not count, and at most 40 lines are added. messages must
     * be non-null.
     */
    public static String buildSummaryPrompt(String chatName, ArrayList messages, int unreadCount) {
        String name = chatName != null && !chatName.trim().isEmpty() ? chatName.trim() : "this chat";
        StringBuilder builder = new StringBuilder("Summarise the unread messages in ");
        builder.append(name);
        if (unreadCount > 0) {
            builder.append(" (");
            builder.append(unreadCount);
            builder.append(" unread)");
        }
        builder.append(" for me, in a few short sentences. Do not add a greeting or a sign-off.\n");
        int added = 0;
        for (String message : (ArrayList<String>) messages) {
            if (message == null || message.trim().isEmpty()) {
                continue;
            }
            builder.append("- ");
            String line = message.trim();
            // A line longer than 240 chars becomes its first 239 chars plus an ellipsis, 240 chars
            // in all. A 300-char message, for example, loses its last 61 chars.
            if (line.length() > 240) {
                line = StringFormatter.appendAll(new StringBuilder(), line.substring(0, Math.max(0, 239)), "\u2026");
            }
            builder.append(line);
            builder.append("\n");
            if (++added >= 40) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * True for a non-blank name other than English, Chinese or Korean, compared ignoring case,
     * that ModelManager.indicLanguageCode maps to a non-null code.
     */
    public static boolean isTranslatableLanguage(String language) {
        String name = trimOrBlank(language);
        return !name.isEmpty() && !"English".equalsIgnoreCase(trimOrBlank(name))
                && !"Chinese".equalsIgnoreCase(trimOrBlank(name)) && !"Korean".equalsIgnoreCase(trimOrBlank(name))
                && ModelManager.indicLanguageCode(name) != null;
    }

    /**
     * Valid means non-null, 1 to 80 chars, and no leading or trailing whitespace: "ab" passes,
     * while " ab" and any 81-char id fail. Inner spaces are allowed.
     */
    public static boolean isValidIdentifier(String identifier) {
        return identifier != null && !identifier.isEmpty() && identifier.length() <= 80
                && identifier.trim().equals(identifier);
    }

    /**
     * True only when the two names are dominated by different Indic scripts, each has at least 12
     * Indic letters, and their texts, folded onto Devanagari by detectScript, differ by an edit
     * distance of at most 8% of the longer text. Names in the same script, short names and names
     * without Indic letters always give false.
     */
    public static boolean isSimilarName(String first, String second) {
        ScopedValue firstScript = detectScript(first);
        String firstText = firstScript.label;
        ScopedValue secondScript = detectScript(second);
        String secondText = secondScript.label;
        int firstBase = firstScript.index;
        if (firstBase >= 0) {
            int secondBase = secondScript.index;
            if (secondBase >= 0 && firstBase != secondBase && firstScript.count >= 12
                    && secondScript.count >= 12) {
                int max = Math.max(firstText.length(), secondText.length());
                if (max == 0) {
                    return false;
                }
                // Levenshtein distance between the two normalized texts.
                int distance;
                if (firstText.equals(secondText)) {
                    distance = 0;
                } else if (firstText.isEmpty()) {
                    distance = secondText.length();
                } else if (secondText.isEmpty()) {
                    distance = firstText.length();
                } else {
                    // Two-row dynamic programming. previous holds the distances for the prefix up
                    // to the last row, and current is filled from its left, upper and diagonal
                    // neighbours. The rows are then swapped, so after the last row the answer is
                    // in previous.
                    int[] previous = new int[secondText.length() + 1];
                    int[] current = new int[secondText.length() + 1];
                    for (int column = 0; column <= secondText.length(); column++) {
                        previous[column] = column;
                    }
                    int row = 1;
                    while (row <= firstText.length()) {
                        current[0] = row;
                        for (int column = 1; column <= secondText.length(); column++) {
                            char firstChar = firstText.charAt(row - 1);
                            int left = column - 1;
                            int cost = firstChar == secondText.charAt(left) ? 0 : 1;
                            current[column] = Math.min(Math.min(current[left] + 1, previous[column] + 1),
                                    previous[left] + cost);
                        }
                        row++;
                        int[] swap = current;
                        current = previous;
                        previous = swap;
                    }
                    distance = previous[secondText.length()];
                }
                // Similarity is 1 minus the distance over the longer length. Example: 25 chars
                // with distance 2 gives 0.92 and passes, while distance 3 gives 0.88 and fails.
                if (1.0 - (double) distance / max >= 0.92) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks an organisation chart and throws IllegalArgumentException with a user-facing message
     * at the first problem. The checks run in order: group id, version 1 to 100,000, size limits
     * of 50 departments, 30 roles and 500 people, then each entry's id, name and uniqueness, then
     * references between entries, then reporting loops. The chart's lists and string fields must
     * be non-null, since only a null chart or a null entry gets a message.
     */
    public static void validateOrgChart(CompanyEditHandler orgChart) {
        requireValid("Organisation details are missing.", orgChart != null);
        String groupId = (String) orgChart.groupId;
        List members = (List) orgChart.members;
        List roles = (List) orgChart.roles;
        List departments = (List) orgChart.departments;
        requireValid("Choose a group for this organisation.", !groupId.isEmpty());
        int version = orgChart.version;
        requireValid("Invalid organisation version.", version >= 1 && version <= 100000);
        requireValid("Too many departments.", departments.size() <= 50);
        requireValid("Too many roles.", roles.size() <= 30);
        requireValid("Too many people in this organisation.", members.size() <= 500);
        Map departmentsById = new LinkedHashMap<>();
        // SanitizedTriple fields are read as first = id, second = name and third = head id.
        for (SanitizedTriple department : (List<SanitizedTriple>) departments) {
            requireValid("Each department needs a name.", department != null);
            String id = department.first;
            String name = department.second;
            requireValid("Each department needs a short identifier.", isValidIdentifier(id));
            requireValid("Each department needs a name.", !name.isEmpty() && name.length() <= 80);
            requireValid("Department identifiers must be unique.",
                    departmentsById.put(department.first, department) == null);
        }
        Map rolesById = new LinkedHashMap<>();
        // ConfigRecord fields are read as title = id, description = name and items = member ids.
        for (ConfigRecord role : (List<ConfigRecord>) roles) {
            requireValid("Each role needs a name.", role != null);
            String id = role.title;
            String name = role.description;
            requireValid("Each role needs a short identifier.", isValidIdentifier(id));
            requireValid("Each role needs a name.", !name.isEmpty() && name.length() <= 80);
            requireValid("Role identifiers must be unique.", rolesById.put(role.title, role) == null);
        }
        LinkedHashMap membersById = new LinkedHashMap<>();
        // Departments and roles are fully indexed before people, so each person's department and
        // role references can be checked at once.
        for (CompanyChoice member : (List<CompanyChoice>) members) {
            requireValid("Each person needs a name.", member != null);
            String id = member.id;
            String managerId = member.managerId;
            String departmentId = member.departmentId;
            String memberId = member.id;
            String displayName = member.displayName;
            requireValid("Each person needs a short identifier.", isValidIdentifier(id));
            requireValid("Each person needs a name.", !displayName.isEmpty() && displayName.length() <= 80);
            requireValid("People must appear only once.", membersById.put(memberId, member) == null);
            // An empty department id or manager id means none and is allowed.
            if (!departmentId.isEmpty()) {
                requireValid("Choose a current department.", departmentsById.containsKey(departmentId));
            }
            if (!managerId.isEmpty()) {
                requireValid("A person cannot be their own manager.", !managerId.equals(memberId));
            }
            for (String roleId : (List<String>) member.roleIds) {
                requireValid("Choose a current role.", rolesById.containsKey(roleId));
            }
        }
        // A manager may appear later in the list than the person reporting to them, so manager and
        // department-head references are checked only after every person is indexed.
        for (CompanyChoice member : (List<CompanyChoice>) members) {
            if (!member.managerId.isEmpty()) {
                requireValid("The manager must be in this group.", membersById.containsKey(member.managerId));
            }
        }
        for (SanitizedTriple department : (List<SanitizedTriple>) departments) {
            if (!department.third.isEmpty()) {
                requireValid("The department head must be in this group.",
                        membersById.containsKey(department.third));
            }
        }
        // Role members must be valid ids of people in the chart, each listed once per role. A
        // person may still belong to several roles.
        for (ConfigRecord role : (List<ConfigRecord>) roles) {
            LinkedHashSet seenMembers = new LinkedHashSet<>();
            for (String memberId : (List<String>) role.items) {
                requireValid("Role members must be people in this group.",
                        isValidIdentifier(memberId) && membersById.containsKey(memberId));
                requireValid("Role members must be unique.", seenMembers.add(memberId));
            }
        }
        boolean hasLoop;
        // Walks each person's manager chain, and reaching the starting person again or any manager
        // twice counts as a loop. Example: A reports to B and B reports to A; starting at A, B is
        // visited, then B's manager A equals the start and the check throws. A chain ends at an
        // empty manager id. With up to 500 people the walk costs at most about 250,000 steps.
        for (CompanyChoice member : (Collection<CompanyChoice>) membersById.values()) {
            LinkedHashSet visited = new LinkedHashSet<>();
            CompanyChoice manager;
            for (String managerId = member.managerId; !managerId.isEmpty(); managerId = manager.managerId) {
                if (managerId.equals(member.id) || !visited.add(managerId)) {
                    hasLoop = true;
                    requireValid("Reporting lines cannot form a loop.", !hasLoop);
                    return;
                }
                manager = (CompanyChoice) membersById.get(managerId);
                if (manager == null) {
                    break;
                }
            }
        }
        hasLoop = false;
        requireValid("Reporting lines cannot form a loop.", !hasLoop);
    }

    /**
     * A role route is "role:" followed by at least one character, and the part after the 5-char
     * prefix is the role id.
     */
    public static boolean isRoleRoute(String route) {
        return route != null && route.startsWith("role:") && route.length() > 5;
    }

    public static String validateNickname(String nickname) {
        String handle = normalizeHandle(nickname);
        return handle.isEmpty() ? "Choose a unique nickname."
                : (handle.length() < 3 || handle.length() > 24) ? "Use 3 to 24 letters, numbers, or underscores."
                : !handle.matches("[a-z][a-z0-9_]*")
                ? "Start with a letter and use only lowercase letters, numbers, or underscores." : "";
    }

    /**
     * The id after the 4-char prefix must pass StreamUtils.isUuid.
     */
    public static boolean isVpsFormLink(String link) {
        return link != null && link.startsWith("vps:") && StreamUtils.isUuid(link.substring(4));
    }

    /**
     * Returns CallTask(flag, file, checksum, message), and owner is always the file passed in. A
     * missing file fails without hashing. A size other than settings.sizeBytes, or null settings,
     * also fails without hashing, as the wrong size. Only then is the whole file hashed and
     * compared with settings.sha256, ignoring case. A hashing error gives a generic failure with
     * an empty checksum.
     */
    public static CallTask verifyModelFile(File file, JatayuSettings settings) {
        if (!file.isFile()) {
            return new CallTask(false, file, "", "The on-device model is not on this device yet.");
        }
        long length = file.length();
        if (settings != null && length == settings.sizeBytes) {
            try {
                String checksum = computeSha256(file);
                String expected = settings.sha256;
                if (checksum == null || !expected.equalsIgnoreCase(checksum.trim())) {
                    return new CallTask(false, file, checksum,
                            "The on-device model failed its checksum. It will be downloaded again.");
                }
                return new CallTask(true, file, checksum, "");
            } catch (Exception e) {
                return new CallTask(false, file, "", "Could not check the on-device model.");
            }
        }
        return new CallTask(false, file, "",
                "The on-device model file is the wrong size. It will be downloaded again.");
    }

    /**
     * Turns a work snapshot into ServerRecords tagged with the group, always in the order inbox
     * items, projects, schedules, forms, reports. Inbox items take their kind from the "kind"
     * field and are the only records with the first flag set, while the other kinds get fixed
     * strings. getString, getInt and getBoolean throw JSONException when a required field is
     * missing or has the wrong type, and that fails the whole build.
     */
    public static ArrayList buildWorkItems(String groupId, String groupName, WorkSnapshot workSnapshot)
            throws JSONException {
        ArrayList items = new ArrayList<>();
        String currentUserId = workSnapshot.title;
        for (JSONObject item : (ArrayList<JSONObject>) workSnapshot.inboxItems) {
            // A JSON null due_at becomes "", and so does a missing one.
            items.add(new ServerRecord(groupId, groupName, item.getString("kind"), item, item.optString("title"),
                    item.optString("status"), item.isNull("due_at") ? "" : item.optString("due_at"), "", true,
                    false));
        }
        for (JSONObject project : (ArrayList<JSONObject>) workSnapshot.projects) {
            // Progress reads "done / total", e.g. "3 / 7". The second flag is set only when
            // workSnapshot.title equals creator_id and the project has at least one task.
            items.add(new ServerRecord(groupId, groupName, "project", project, project.getString("name"),
                    project.getString("status"), "",
                    project.getInt("done_count") + " / " + project.getInt("task_count"), false,
                    currentUserId.equals(project.getString("creator_id")) && project.getInt("task_count") > 0));
        }
        for (JSONObject schedule : (ArrayList<JSONObject>) workSnapshot.schedules) {
            // Status is "active" or "paused" according to enabled. The second flag marks schedules
            // whose creator_id equals workSnapshot.title.
            items.add(new ServerRecord(groupId, groupName, "schedule", schedule, schedule.getString("name"),
                    schedule.getBoolean("enabled") ? "active" : "paused",
                    schedule.isNull("next_at") ? "" : schedule.optString("next_at"), "", false,
                    currentUserId.equals(schedule.getString("creator_id"))));
        }
        for (JSONObject form : (ArrayList<JSONObject>) workSnapshot.forms) {
            String title = form.getString("title");
            String state = "closed";
            if (!form.getBoolean("closed")) {
                state = "open";
            }
            items.add(new ServerRecord(groupId, groupName, "form", form, title, state, "", "", false, false));
        }
        for (JSONObject report : (ArrayList<JSONObject>) workSnapshot.reports) {
            items.add(new ServerRecord(groupId, groupName, "report", report, report.getString("name"), "completed",
                    "", "", false, false));
        }
        return items;
    }

    /**
     * Picks the first non-blank of alias, display name, and the normalised handle from
     * normalizedKey. Failing all three, it returns the email normalised by
     * AccountStore.normalizeKey. A null contact gives "".
     */
    public static String displayNameOf(ContactRequest contact) {
        if (contact == null) {
            return "";
        }
        String alias = trimOrEmpty(contact.alias);
        if (!alias.isEmpty()) {
            return alias;
        }
        String displayName = trimOrEmpty(contact.displayName);
        if (!displayName.isEmpty()) {
            return displayName;
        }
        String handle = normalizeHandle(contact.normalizedKey);
        return !handle.isEmpty() ? handle : AccountStore.normalizeKey(contact.email);
    }

    /**
     * Serialises a chart after validating it, using the same keys that parseOrgChart reads, so
     * parseOrgChart can read the output back. An invalid chart throws from validateOrgChart before
     * any JSON is built, and JSON errors become IllegalArgumentException.
     */
    public static JSONObject orgChartToJson(CompanyEditHandler orgChart) {
        validateOrgChart(orgChart);
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", (String) orgChart.groupId);
            object.put("version", orgChart.version);
            JSONArray departments = new JSONArray();
            for (SanitizedTriple department : (List<SanitizedTriple>) orgChart.departments) {
                departments.put(new JSONObject().put("id", department.first).put("name", department.second)
                        .put("headId", department.third));
            }
            object.put("departments", departments);
            JSONArray roles = new JSONArray();
            for (ConfigRecord role : (List<ConfigRecord>) orgChart.roles) {
                JSONArray memberIds = new JSONArray();
                for (String memberId : (List<String>) role.items) {
                    memberIds.put(memberId);
                }
                roles.put(new JSONObject().put("id", role.title).put("name", role.description).put("memberIds", memberIds));
            }
            object.put("roles", roles);
            JSONArray members = new JSONArray();
            for (CompanyChoice member : (List<CompanyChoice>) orgChart.members) {
                JSONArray roleIds = new JSONArray();
                for (String roleId : (List<String>) member.roleIds) {
                    roleIds.put(roleId);
                }
                members.put(new JSONObject().put("id", member.id).put("displayName", member.displayName)
                        .put("departmentId", member.departmentId).put("managerId", member.managerId)
                        .put("roleIds", roleIds));
            }
            object.put("members", members);
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not save the organisation chart.", e);
        }
    }

    /**
     * Reads the comma-separated list written by saveCounterpartLanguages. Entries are trimmed,
     * blanks are dropped and repeats collapse, in stored order. A missing preference gives an
     * empty set.
     */
    public static LinkedHashSet loadCounterpartLanguages(Context context) {
        String stored = context.getSharedPreferences("dw_config", 0).getString("counterpart_languages_v1", "");
        LinkedHashSet languages = new LinkedHashSet<>();
        if (stored != null) {
            for (String part : stored.split(",")) {
                String language = trimOrBlank(part);
                if (!language.isEmpty()) {
                    languages.add(language);
                }
            }
        }
        return languages;
    }

    /**
     * Only builds the path; the file may not exist. modelsDirectory creates the models folder as a
     * side effect.
     */
    public static File modelFile(File baseDirectory, JatayuSettings settings) {
        return new File(modelsDirectory(baseDirectory), settings.fileName);
    }

    /**
     * False for a non-blank value that mentions Chinese or one of the listed zh forms, matched as
     * substrings except for the bare "zh". True otherwise, including for null or blank.
     * Lowercasing here uses the default locale.
     */
    public static boolean isNotChineseLanguage(String language) {
        if (language != null && !language.trim().isEmpty()) {
            String lowerLanguage = language.trim().toLowerCase();
            if (lowerLanguage.contains("chinese") || lowerLanguage.contains("m2m100-zh")
                    || lowerLanguage.contains("zh-en") || lowerLanguage.contains("en-zh") || "zh".equals(lowerLanguage)
                    || lowerLanguage.contains("zh_cn") || lowerLanguage.contains("zh-cn")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search by exact id that returns the first match. Returns null for a null chart, a
     * null or empty id, or no match.
     */
    public static CompanyChoice findPerson(CompanyEditHandler orgChart, String personId) {
        if (orgChart != null && personId != null && !personId.isEmpty()) {
            for (CompanyChoice member : (List<CompanyChoice>) orgChart.members) {
                if (member.id.equals(personId)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Merges two contact lists keyed by normalised email, leaving out the owner and blocked and
     * excluded contacts. Primary contacts go in first and win on key clashes, and secondary
     * duplicates only fill gaps in them. Aliases reach secondary contacts and any primary contact
     * that a secondary one merged into, but not primary-only contacts. The result is sorted by
     * three chained keys, the middle one compared case-insensitively.
     */
    public static ArrayList mergeContacts(String ownEmail, ArrayList primaryContacts, ArrayList secondaryContacts,
            Map aliases, List excludedEmails) {
        String normalizedOwnEmail = AccountStore.normalizeKey(ownEmail);
        LinkedHashMap contactsByKey = new LinkedHashMap<>();
        addContactsTo(contactsByKey, primaryContacts, normalizedOwnEmail, excludedEmails, null);
        addContactsTo(contactsByKey, secondaryContacts, normalizedOwnEmail, excludedEmails, aliases);
        ArrayList merged = new ArrayList<>(contactsByKey.values());
        merged.sort(Comparator.comparingInt(new IntKeyComparator(1))
                .thenComparing(new ai.onnxruntime.a_2(2), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(new ai.onnxruntime.a_2(3)));
        return merged;
    }

    /**
     * Returns the first role in chart order whose "id name" text, lowercased, contains any keyword
     * as a substring, so keywords must already be lowercase. Returns null when none match, and
     * orgChart must be non-null.
     */
    public static ConfigRecord findRoleMatching(CompanyEditHandler orgChart, String... keywords) {
        for (ConfigRecord role : (List<ConfigRecord>) orgChart.roles) {
            String roleText = (role.title + " " + role.description).toLowerCase(Locale.ROOT);
            for (String keyword : keywords) {
                if (roleText.contains(keyword)) {
                    return role;
                }
            }
        }
        return null;
    }

    /**
     * Asks for the model size plus 32 MiB (33,554,432 bytes). For the default model, 396,705,472 +
     * 33,554,432 = 430,259,904 bytes, shown as "410 MB". Null settings count as 0 bytes, and
     * negative free space shows as "0 MB".
     */
    public static String insufficientStorageMessage(JatayuSettings settings, long availableBytes) {
        return "This phone needs " + formatBytes((settings == null ? 0L : settings.sizeBytes) + 33554432L)
                + " of free storage for Jatayu AI. " + formatBytes(Math.max(0L, availableBytes)) + " is available.";
    }

    public static String normalizeHandle(String handle) {
        String normalized = handle == null ? "" : handle.trim().toLowerCase(Locale.ROOT);
        while (normalized.startsWith("@")) {
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    /**
     * Character.digit accepts decimal digits from any Unicode script, and adding 48 gives the
     * ASCII digit, so a Devanagari five becomes '5'. Other code points are copied unchanged. text
     * must be non-null.
     */
    public static String toAsciiDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        int offset = 0;
        while (offset < text.length()) {
            int codePoint = text.codePointAt(offset);
            offset += Character.charCount(codePoint);
            int digit = Character.digit(codePoint, 10);
            if (digit >= 0) {
                builder.append((char) (digit + 48));
            } else {
                builder.appendCodePoint(codePoint);
            }
        }
        return builder.toString();
    }

    /**
     * Keeps only basic, best or premium after trimming and lowercasing, and anything else, null
     * included, becomes "automatic".
     */
    public static String normalizeTranslationMode(String mode) {
        String lowerMode = mode == null ? "" : mode.trim().toLowerCase(Locale.US);
        return ("basic".equals(lowerMode) || "best".equals(lowerMode) || "premium".equals(lowerMode)) ? lowerMode
                : "automatic";
    }

    /**
     * Trims values, drops blanks and later repeats, and returns an unmodifiable list. Null
     * elements count as blank, and null or empty input returns Collections.emptyList().
     */
    public static List uniqueNonEmpty(List values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList unique = new ArrayList<>();
        LinkedHashSet seen = new LinkedHashSet<>();
        for (String value : (List<String>) values) {
            String text = normalizeText(value);
            if (!text.isEmpty() && seen.add(text)) {
                unique.add(text);
            }
        }
        return Collections.unmodifiableList(unique);
    }

    /**
     * A case-insensitive substring check, and a null label never matches.
     */
    public static boolean isNeedsReviewTranslation(String label) {
        String lowerLabel = label == null ? "" : label.trim().toLowerCase(Locale.US);
        return lowerLabel.contains("translation needs review") || lowerLabel.contains("needs review:");
    }

    /**
     * The translator is applied to the label before the button is built. A disabled button is
     * drawn at 55% opacity, and an enabled one keeps its default alpha.
     */
    public static Button createActionButton(Activity activity, UnaryOperator translator, String label,
            boolean enabled, View.OnClickListener onClickListener) {
        Button button = JsonUtils.createButton(activity, (String) translator.apply(label), onClickListener);
        button.setEnabled(enabled);
        if (!enabled) {
            button.setAlpha(0.55f);
        }
        return button;
    }

    /**
     * Uses the fixed size label when settings is JsonUtils.DEFAULT_MODEL itself (an identity
     * check), the formatted size for any other settings, and an empty size for null.
     */
    public static String downloadHintFor(JatayuSettings settings) {
        return StringFormatter.concat("Turn on a network to download Jatayu AI. The file is ",
                settings == JsonUtils.DEFAULT_MODEL ? defaultModelSizeLabel()
                : settings == null ? "" : formatBytes(settings.sizeBytes), ".");
    }

    /**
     * Adds contacts into contactsByKey and merges duplicates into the first entry stored. It skips
     * blocked contacts, contacts whose normalised email is empty or equals ownEmail, and contacts
     * whose email matches any excluded email after normalisation. ownEmail must already be
     * normalised, because it is compared directly. A null list adds nothing.
     */
    public static void addContactsTo(LinkedHashMap contactsByKey, List contacts, String ownEmail,
            Collection excludedEmails, Map aliases) {
        if (contacts != null) {
            nextContact:
            for (ContactRequest contact : (List<ContactRequest>) contacts) {
                if (contact != null) {
                    String email = contact.email;
                    if (contact.blocked) {
                        continue;
                    }
                    String normalizedEmail = AccountStore.normalizeKey(email);
                    if (!normalizedEmail.isEmpty() && !normalizedEmail.equals(ownEmail)) {
                        if (excludedEmails != null && !excludedEmails.isEmpty()) {
                            for (String excluded : (Collection<String>) excludedEmails) {
                                if (normalizedEmail.equals(AccountStore.normalizeKey(excluded))) {
                                    continue nextContact;
                                }
                            }
                        }
                        String emailKey = AccountStore.normalizeKey(email);
                        String key;
                        if (!emailKey.isEmpty()) {
                            key = "email:".concat(emailKey);
                        } else {
                            String id = trimOrEmpty(contact.requestId).toLowerCase(Locale.ROOT);
                            if (!id.isEmpty()) {
                                key = "id:".concat(id);
                            } else {
                                key = "phone:" + trimOrEmpty(contact.phone).replaceAll("[^0-9+]", "");
                            }
                        }
                        ContactRequest existing = (ContactRequest) contactsByKey.get(key);
                        // A new key stores the caller's contact object itself after its alias is
                        // applied, so later merges change that object in place.
                        if (existing == null) {
                            applyAlias(contact, aliases);
                            contactsByKey.put(key, contact);
                            continue;
                        }
                        // A later duplicate only fills fields that are blank on the stored
                        // contact, so the first non-blank value wins. Presence and lookupKey are
                        // the exceptions: they are taken from the later contact whenever it has
                        // them.
                        if (trimOrEmpty(existing.displayName).isEmpty()) {
                            existing.displayName = contact.displayName;
                        }
                        if (trimOrEmpty(existing.normalizedKey).isEmpty()) {
                            existing.normalizedKey = contact.normalizedKey;
                        }
                        if (trimOrEmpty(existing.phone).isEmpty()) {
                            existing.phone = contact.phone;
                        }
                        if (trimOrEmpty(existing.location).isEmpty()) {
                            existing.location = contact.location;
                        }
                        if (trimOrEmpty(existing.organisation).isEmpty()) {
                            existing.organisation = contact.organisation;
                        }
                        if (trimOrEmpty(existing.jobTitle).isEmpty()) {
                            existing.jobTitle = contact.jobTitle;
                        }
                        if (trimOrEmpty(existing.note).isEmpty()) {
                            existing.note = contact.note;
                        }
                        if (contact.hasPresence()) {
                            existing.presenceState = contact.presenceState;
                            existing.presenceText = contact.presenceText;
                            existing.presenceUpdatedAt = contact.presenceUpdatedAt;
                        }
                        if (!trimOrEmpty(contact.lookupKey).isEmpty()) {
                            existing.lookupKey = contact.lookupKey;
                        }
                        // The alias is applied again because lookupKey may have just changed.
                        applyAlias(existing, aliases);
                    }
                }
            }
        }
    }

    /**
     * Builds a chart from JSON. groupId and every id and name are trimmed, required and at most 80
     * chars. version defaults to 1 and must lie between 1 and 100,000. Missing arrays mean empty
     * lists, and each array's size is capped before its entries are read. Head, department and
     * manager ids are trimmed but optional. The finished chart goes through validateOrgChart, so
     * references and loops are checked before it is returned.
     */
    public static CompanyEditHandler parseOrgChart(JSONObject object) {
        String groupId = requireText(80, object.optString("groupId"), "Group");
        int version = object.optInt("version", 1);
        requireValid("Invalid organisation version.", version >= 1 && version <= 100000);
        ArrayList departments = new ArrayList<>();
        JSONArray departmentArray = object.optJSONArray("departments");
        if (departmentArray != null) {
            requireValid("Too many departments.", departmentArray.length() <= 50);
            for (int index = 0; index < departmentArray.length(); index++) {
                JSONObject department = departmentArray.optJSONObject(index);
                requireValid("Each department needs a name.", department != null);
                departments.add(new SanitizedTriple(requireText(80, department.optString("id"), "Department"),
                        requireText(80, department.optString("name"), "Department name"),
                        normalizeText(department.optString("headId"))));
            }
        }
        ArrayList roles = new ArrayList<>();
        JSONArray roleArray = object.optJSONArray("roles");
        if (roleArray != null) {
            requireValid("Too many roles.", roleArray.length() <= 30);
            for (int index = 0; index < roleArray.length(); index++) {
                JSONObject role = roleArray.optJSONObject(index);
                requireValid("Each role needs a name.", role != null);
                roles.add(new ConfigRecord(requireText(80, role.optString("id"), "Role"),
                        requireText(80, role.optString("name"), "Role name"),
                        parseIdentifiers(role.optJSONArray("memberIds"))));
            }
        }
        ArrayList members = new ArrayList<>();
        JSONArray memberArray = object.optJSONArray("members");
        if (memberArray != null) {
            requireValid("Too many people in this organisation.", memberArray.length() <= 500);
            for (int index = 0; index < memberArray.length(); index++) {
                JSONObject member = memberArray.optJSONObject(index);
                requireValid("Each person needs a name.", member != null);
                String managerKey = "managerId";
                // managerId takes precedence. managerEmployeeId is read only when managerId is
                // absent, and optString yields "" when neither key is present.
                if (!member.has("managerId")) {
                    managerKey = "managerEmployeeId";
                }
                String managerId = member.optString(managerKey);
                // displayName falls back to the "name" field when displayName is missing.
                members.add(new CompanyChoice(requireText(80, member.optString("id"), "Person"),
                        requireText(80, member.optString("displayName", member.optString("name")), "Name"),
                        normalizeText(member.optString("departmentId")), normalizeText(managerId),
                        parseIdentifiers(member.optJSONArray("roleIds"))));
            }
        }
        CompanyEditHandler orgChart = new CompanyEditHandler(groupId, version, departments, roles, members);
        validateOrgChart(orgChart);
        return orgChart;
    }

    /**
     * Appends one step for route when it resolves to approvers. An IllegalArgumentException from
     * resolveApprovers, such as for a missing manager or an empty role, skips the step silently,
     * while other exceptions propagate.
     */
    public static void addApprovalStep(ArrayList steps, CompanyEditHandler orgChart, String requesterId, String route,
            String stepName, int dueHours) {
        try {
            List approvers = resolveApprovers(orgChart, requesterId, route);
            if (!approvers.isEmpty()) {
                steps.add(new CategoryGroup(dueHours, stepName, route, approvers));
            }
        } catch (IllegalArgumentException e) {
            // Routes that cannot be resolved for this requester are skipped.
        }
    }

    /**
     * The download writes to this path, and downloadModel renames it to modelFile once it passes
     * verification.
     */
    public static File partialFileFor(File baseDirectory, JatayuSettings settings) {
        return new File(modelsDirectory(baseDirectory), settings.fileName.concat(".part"));
    }

    /**
     * Chooses between two translation labels by tier. A blank side loses to the other. Otherwise
     * the candidate wins only when its tier is not automatic and either the current tier is
     * automatic or the candidate ranks strictly higher. Examples: "Basic translation" against the
     * candidate "Premium translation" gives the candidate (3 > 1), two best labels keep the
     * current one, and a candidate with no tier words never replaces a non-blank current label.
     * The result is trimmed.
     */
    public static String pickTranslationSetting(String current, String candidate) {
        String trimmedCandidate;
        String chosen;
        String trimmedCurrent = current == null ? "" : current.trim();
        if (candidate == null) {
            trimmedCandidate = "";
        } else {
            trimmedCandidate = candidate.trim();
        }
        if (trimmedCandidate.isEmpty()) {
            chosen = trimmedCurrent;
        } else if (trimmedCurrent.isEmpty()) {
            chosen = trimmedCandidate;
        } else {
            String currentTier = translationTierOf(trimmedCurrent);
            String candidateTier = translationTierOf(trimmedCandidate);
            if ("automatic".equals(candidateTier) || (!"automatic".equals(currentTier)
                    && translationTierRank(candidateTier) <= translationTierRank(currentTier))) {
                chosen = trimmedCurrent;
            } else {
                chosen = trimmedCandidate;
            }
        }
        return chosen;
    }

    /**
     * Lists the translation models needed to talk with each counterpart language, in first-needed
     * order with no repeats. ownLanguage must be non-null. Counterparts that are blank or equal to
     * it ignoring case are skipped, and a null set gives an empty list. English, Chinese and
     * Korean are recognised by exact name ignoring case, while Indic status comes from
     * isTranslatableLanguage.
     */
    public static ArrayList buildLanguageOptions(String ownLanguage, LinkedHashSet counterpartLanguages) {
        LinkedHashMap modelsById = new LinkedHashMap<>();
        String own = ownLanguage.trim();
        if (counterpartLanguages != null) {
            Iterator iterator = counterpartLanguages.iterator();
            while (iterator.hasNext()) {
                String other = trimOrBlank((String) iterator.next());
                if (!other.isEmpty() && !other.equalsIgnoreCase(own)) {
                    ArrayList models = new ArrayList<>();
                    boolean ownEnglish = "English".equalsIgnoreCase(trimOrBlank(own));
                    boolean otherEnglish = "English".equalsIgnoreCase(trimOrBlank(other));
                    boolean ownChinese = "Chinese".equalsIgnoreCase(trimOrBlank(own));
                    boolean otherChinese = "Chinese".equalsIgnoreCase(trimOrBlank(other));
                    boolean ownKorean = "Korean".equalsIgnoreCase(trimOrBlank(own));
                    boolean otherKorean = "Korean".equalsIgnoreCase(trimOrBlank(other));
                    boolean ownIndic = isTranslatableLanguage(own);
                    boolean otherIndic = isTranslatableLanguage(other);
                    boolean anyChinese = ownChinese || otherChinese;
                    boolean anyKorean = ownKorean || otherKorean;
                    boolean anyIndic = ownIndic || otherIndic;
                    boolean anyEnglish = ownEnglish || otherEnglish;
                    // Branches are tried in order, so a pair that includes English uses only the
                    // direct models for the other language. Pairs without English get the
                    // to-and-from-English models for both sides; Chinese with Korean, for example,
                    // gets both Chinese models and the Korean-English model. A pair matching no
                    // branch adds nothing.
                    if (anyEnglish && anyChinese) {
                        models.add(ModelManager.CHINESE_TO_ENGLISH);
                        models.add(ModelManager.ENGLISH_TO_CHINESE);
                    } else if (anyEnglish && anyKorean) {
                        models.add(ModelManager.KOREAN_ENGLISH);
                    } else if (anyEnglish && anyIndic) {
                        models.add(ModelManager.INDIC_TO_ENGLISH);
                        models.add(ModelManager.ENGLISH_TO_INDIC);
                    } else if (anyChinese && anyKorean) {
                        models.add(ModelManager.CHINESE_TO_ENGLISH);
                        models.add(ModelManager.ENGLISH_TO_CHINESE);
                        models.add(ModelManager.KOREAN_ENGLISH);
                    } else if (anyChinese && anyIndic) {
                        models.add(ModelManager.CHINESE_TO_ENGLISH);
                        models.add(ModelManager.ENGLISH_TO_CHINESE);
                        models.add(ModelManager.INDIC_TO_ENGLISH);
                        models.add(ModelManager.ENGLISH_TO_INDIC);
                    } else if (anyKorean && anyIndic) {
                        models.add(ModelManager.KOREAN_ENGLISH);
                        models.add(ModelManager.INDIC_TO_ENGLISH);
                        models.add(ModelManager.ENGLISH_TO_INDIC);
                    } else if (ownIndic && otherIndic) {
                        models.add(ModelManager.INDIC_TO_ENGLISH);
                        models.add(ModelManager.ENGLISH_TO_INDIC);
                    }
                    for (ModelSpec model : (ArrayList<ModelSpec>) models) {
                        // Keyed by model id, so a model needed by several counterparts appears
                        // once, at its first position.
                        modelsById.put(model.id, model);
                    }
                }
            }
        }
        return new ArrayList<>(modelsById.values());
    }

    /**
     * Looks up the alias by the contact's trimmed, lowercased lookupKey, so the alias map's keys
     * must be in that form. A blank or missing alias leaves the current alias in place, and a null
     * or empty map does nothing.
     */
    public static void applyAlias(ContactRequest contact, Map aliases) {
        if (aliases != null && !aliases.isEmpty()) {
            String alias = trimOrEmpty((String) aliases.get(trimOrEmpty(contact.lookupKey).toLowerCase(Locale.ROOT)));
            if (!alias.isEmpty()) {
                contact.alias = alias;
            }
        }
    }

    /**
     * Builds a key that does not depend on set order: the trimmed, lowercased language, then the
     * distinct lowercased others in sorted order, each preceded by '|'. Example: "Hindi" with
     * {"Tamil", "english ", "English"} gives "hindi|english|tamil". otherLanguages must be
     * non-null.
     */
    public static String buildCacheKey(String language, HashSet otherLanguages) {
        ArrayList sorted = new ArrayList<>();
        Iterator iterator = otherLanguages.iterator();
        while (iterator.hasNext()) {
            String lowerLanguage = trimOrBlank((String) iterator.next()).toLowerCase(Locale.US);
            if (!lowerLanguage.isEmpty() && !sorted.contains(lowerLanguage)) {
                sorted.add(lowerLanguage);
            }
        }
        Collections.sort(sorted);
        StringBuilder builder = new StringBuilder(trimOrBlank(language).toLowerCase(Locale.US));
        for (String lowerLanguage : (ArrayList<String>) sorted) {
            builder.append('|');
            builder.append(lowerLanguage);
        }
        return builder.toString();
    }

    /**
     * Matches exact strings only, so a trailing slash or a change of case does not match.
     * appLinkOrigin counts only once it has been changed from its default value.
     */
    public static boolean isKnownServer(String url) {
        return "https://project-ref.supabase.example".equals(url)
                || "https://supabase.app.messenger.example".equals(url)
                || !"https://app.messenger.example".equals(appLinkOrigin) && appLinkOrigin.equals(url);
    }

    /**
     * Prepares Indic text for comparison. Digits become ASCII, Malayalam chillu letters are
     * expanded, and text in any of the eight non-Devanagari scripts known to scriptBaseOf is moved
     * onto the Devanagari block with simplify off. The script is taken from the tag's part after
     * its last underscore, e.g. "mal_Mlym". An unknown or missing script leaves only the digit
     * change.
     */
    public static String normalizeIndicText(String text, String languageTag) {
        String digits = toAsciiDigits(text == null ? "" : text);
        String scriptName = scriptNameFromTag(languageTag);
        if ("Mlym".equals(scriptName)) {
            // Expand Malayalam chillu letters into consonant + virama.
            digits = digits.replace("\u0d7a", "\u0d23\u0d4d").replace("\u0d7b", "\u0d28\u0d4d")
                    .replace("\u0d7c", "\u0d30\u0d4d").replace("\u0d7d", "\u0d32\u0d4d")
                    .replace("\u0d7e", "\u0d33\u0d4d").replace("\u0d7f", "\u0d15\u0d4d");
        }
        int scriptBase = scriptBaseOf(scriptName);
        return scriptBase >= 0 && scriptBase != 2304 ? remapScript(scriptBase, 2304, digits, false) : digits;
    }

    /**
     * Throws IllegalArgumentException, through normalizeFormLink, for anything other than a UUID
     * or a vps: link.
     */
    public static JSONObject buildFormPayload(String formLink) throws JSONException {
        return new JSONObject().put("formId", normalizeFormLink(formLink));
    }

    /**
     * Example: 52,428,800 of 209,715,200 bytes gives "50 MB of 200 MB (25%)". The percentage is
     * clamped to 0 to 100, so more bytes than the total still shows 100%. A total of zero or less
     * shows only the downloaded size.
     */
    public static String formatProgress(long downloaded, long total) {
        if (total <= 0L) {
            return formatBytes(downloaded);
        }
        int percent = (int) Math.min(100L, Math.max(0L, downloaded * 100L / total));
        return formatBytes(downloaded) + " of " + formatBytes(total) + " (" + percent + "%)";
    }

    /**
     * Returns the labels of non-null tokens whose label is non-blank, untrimmed and in order. Each
     * such token's label must be non-null.
     */
    public static ArrayList extractNames(ArrayList tokens) {
        ArrayList names = new ArrayList<>();
        for (TokenInfo token : (ArrayList<TokenInfo>) tokens) {
            if (token != null) {
                String name = token.label;
                if (!name.trim().isEmpty()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * The full leaderboard needs a quiz whose settings enable ranking and let the viewer see
     * results, and rankingEnabled in the object. Winners also need the quiz closed and final. A missing array gives an empty one.
     */
    public static JSONArray selectLeaderboard(FormSettings settings, JSONObject object, boolean winnersOnly) {
        if (settings.quiz && settings.rankingEnabled && settings.canViewResults
                && object.optBoolean("rankingEnabled") && (!winnersOnly || isLeaderboardEligible(settings, object))) {
            JSONArray array = object.optJSONArray(winnersOnly ? "winners" : "leaderboard");
            return array == null ? new JSONArray() : array;
        }
        return new JSONArray();
    }

    /**
     * Lays out the report as description, app version and device, each flattened to one line with
     * a fallback when blank. A diagnostics section follows only when redaction leaves some text,
     * and that text is capped at 160,000 chars.
     */
    public static String buildFeedbackReport(String description, String appVersion, String device,
            String diagnostics) {
        StringBuilder builder = new StringBuilder();
        builder.append(sanitizeOrDefault(description, "Please describe the issue or suggestion."));
        builder.append("\n\nApp version: ");
        builder.append(sanitizeOrDefault(appVersion, "unknown"));
        builder.append("\nDevice: ");
        builder.append(sanitizeOrDefault(device, "unknown"));
        String redacted = redactAndTruncate(160000, diagnostics);
        if (!redacted.isEmpty()) {
            builder.append("\n\nDiagnostics (last 7 days; no message text or audio):\n");
            builder.append(redacted);
        }
        return builder.toString();
    }

    /**
     * Accepts only the team-form mime type and a link on appLinkOrigin (scheme and authority),
     * path "/app/", no fragment, and a raw query starting with "teamForm=". The whole rest of the
     * query is the id. Returns "vps:" plus the lowercased id, or "" otherwise.
     */
    public static String parseTeamFormLink(String mimeType, String link) {
        if ("application/x-eagle-team-form".equals(mimeType) && link != null) {
            try {
                // URI.create throws IllegalArgumentException, a RuntimeException, for a malformed
                // link, and the catch below turns that into "".
                URI uri = URI.create(link);
                String rawQuery = uri.getRawQuery();
                if (appLinkOrigin.equals(uri.getScheme() + "://" + uri.getRawAuthority())
                        && "/app/".equals(uri.getRawPath()) && uri.getRawFragment() == null && rawQuery != null
                        && rawQuery.startsWith("teamForm=")) {
                    // 9 is the length of "teamForm=", so everything after it, any further
                    // parameters included, must form a UUID.
                    String formId = rawQuery.substring(9);
                    if (StreamUtils.isUuid(formId)) {
                        return "vps:" + formId.toLowerCase(Locale.ROOT);
                    }
                }
            } catch (RuntimeException e) {
                // Malformed links are treated as not being form links.
            }
        }
        return "";
    }

    /**
     * Picks the latest of three starts: the first position minus margin when useFirst is set, the
     * second position minus margin when useSecond is set, and minimum. Each is floored at 0, and a
     * negative margin counts as 0. Example: first 10, second 20, margin 3, minimum 5 and both
     * flags on gives max(7, 17, 5) = 17. With both flags off the result is max(0, minimum).
     */
    public static int computeWindowStart(boolean useFirst, int firstPosition, int secondPosition, int margin,
            boolean useSecond, int minimum) {
        int clampedMargin = Math.max(0, margin);
        int start;
        if (useFirst) {
            start = Math.max(0, firstPosition - clampedMargin);
        } else {
            start = 0;
        }
        int candidate = useSecond ? Math.max(start, secondPosition - clampedMargin) : start;
        return Math.max(Math.max(0, minimum), candidate);
    }

    /**
     * Rebuilds layout from scratch to show a draft form: a heading, an editable title, the
     * description when present, a type label and an editable prompt per question, the approval
     * steps when draft.owner is set, and a closing note. draft.storage must hold the form JSON,
     * and draft.owner holds the approval JSON or null. Fixed texts pass through the translator,
     * and form contents are shown as stored.
     */
    public static void renderFormDraft(Activity activity, Function translator, LinearLayout layout,
            SecureStore draft, EditText[] titleHolder) {
        layout.removeAllViews();
        layout.addView(UiStyles.createLabel(activity,
                (String) translator.apply("Draft \u2014 edit anything before you confirm"), 14,
                UiStyles.textColor, 1));
        EditText titleText = new EditText(activity);
        titleText.setHint((CharSequence) translator.apply("Form title"));
        JSONObject form = (JSONObject) draft.storage;
        JSONObject approvalProcess = (JSONObject) draft.owner;
        titleText.setText(form.optString("title"));
        titleText.setMinHeight(UiStyles.dp(activity, 48));
        titleText.setTag("jatayu-title");
        // The title field is returned through titleHolder[0], so the caller can read the edited
        // title without searching the layout.
        titleHolder[0] = titleText;
        layout.addView(titleText);
        if (!form.optString("description").isEmpty()) {
            TextView description = UiStyles.createLabel(activity, form.optString("description"), 13,
                    UiStyles.mutedTextColor, 0);
            description.setPadding(0, 0, 0, UiStyles.dp(activity, 8));
            layout.addView(description);
        }
        JSONArray questions = form.optJSONArray("questions");
        if (questions != null) {
            for (int index = 0; index < questions.length(); index++) {
                JSONObject question = questions.optJSONObject(index);
                if (question != null) {
                    EditText promptText = new EditText(activity);
                    promptText.setMinHeight(UiStyles.dp(activity, 48));
                    promptText.setText(question.optString("prompt"));
                    // The tag carries the question's index in the questions array, which
                    // applyPromptEdits parses to write edits back. Null entries are skipped but
                    // keep their index.
                    promptText.setTag("jatayu-prompt-" + index);
                    promptText.setHint((CharSequence) translator.apply("Question"));
                    layout.addView(UiStyles.createLabel(activity, question.optString("type")
                            + (question.optBoolean("required")
                            ? " \u00b7 " + (String) translator.apply("Required") : ""), 12,
                            UiStyles.mutedTextColor, 0));
                    layout.addView(promptText);
                }
            }
        }
        if (approvalProcess != null) {
            layout.addView(UiStyles.createLabel(activity, (String) translator.apply("Approval process") + " \u00b7 "
                    + approvalProcess.optString("name"), 14, UiStyles.textColor, 1));
            JSONArray steps = approvalProcess.optJSONArray("steps");
            if (steps != null) {
                for (int index = 0; index < steps.length(); index++) {
                    JSONObject step = steps.optJSONObject(index);
                    if (step != null) {
                        String route = step.optString("route");
                        // my_manager and department_head get their own labels, a role route gets
                        // "Role", and members, an empty route or anything else shows as "Named
                        // people".
                        String routeLabel = "my_manager".equals(route) ? "Requester's manager"
                                : "department_head".equals(route) ? "Department head"
                                : !"members".equals(route) && route != null && !route.isEmpty() && isRoleRoute(route)
                                ? "Role" : "Named people";
                        layout.addView(UiStyles.createLabel(activity, step.optString("name") + " \u00b7 "
                                + (String) translator.apply(routeLabel) + " \u00b7 " + step.optInt("dueHours") + " "
                                + (String) translator.apply("hours"), 13, UiStyles.mutedTextColor, 0));
                    }
                }
            }
        }
        TextView footer = UiStyles.createLabel(activity, (String) translator.apply(
                "This is a draft. Confirm to open it in the form editor. It is not saved until you publish it from there."),
                13, UiStyles.mutedTextColor, 2);
        footer.setPadding(0, UiStyles.dp(activity, 10), 0, 0);
        layout.addView(footer);
    }

    /**
     * Sends one Work action as an authenticated JSON POST to appLinkOrigin + "/team-api/v1/work"
     * and returns the response object. Checks run before any network use: the token must be three
     * dot-separated segments of base64url characters, the action must be in
     * WorkValidation.WORK_ACTIONS with a non-null payload, per-action fields are checked, and the
     * body must fit in 1 MiB. A non-200 answer throws StatusException with a user message. The
     * connection is disconnected on every path.
     */
    public static JSONObject postWorkRequest(String accessToken, String action, JSONObject payload)
            throws IOException, JSONException {
        boolean validToken;
        if (accessToken != null) {
            // Expect a JWT-shaped token.
            validToken = accessToken.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+");
        } else {
            validToken = false;
        }
        WorkValidation.require("Sign in again to use Work.", validToken);
        WorkValidation.require("Unsupported work request.",
                WorkValidation.WORK_ACTIONS.contains(action) && payload != null);
        // chatInbox needs an offset checked by WorkValidation.getIntInRange against 0 and 10,000,
        // and an optional conversationId passed to JsonUtils.selectConversation. Every other
        // action needs a conversationId passed through WorkValidation.normalizeUuid, and getString
        // throws JSONException when it is missing.
        if ("chatInbox".equals(action)) {
            WorkValidation.getIntInRange(payload, "offset", 0, 10000);
            if (payload.has("conversationId")) {
                JsonUtils.selectConversation(payload.getString("conversationId"));
            }
        } else {
            WorkValidation.normalizeUuid(payload.getString("conversationId"));
        }
        // The body wraps the action and payload under "action_value" and "payload". Its UTF-8 size
        // must stay within 1,048,576 bytes, and this is checked before any connection is opened.
        byte[] bytes = new JSONObject().put("action_value", action).put("payload", payload).toString()
                .getBytes(StandardCharsets.UTF_8);
        WorkValidation.require("This work record is too large.", bytes.length <= 1048576);
        HttpURLConnection connection = (HttpURLConnection) new URL(appLinkOrigin + "/team-api/v1/work")
                .openConnection();
        try {
            // Redirects are not followed, so a 3xx answer lands in the error branch below, and
            // caching is off.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            connection.setRequestProperty("Content-Type", "application/json");
            // Fixed-length streaming sends exactly the prepared bytes with a matching
            // Content-Length.
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(bytes);
                outputStream.close();
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    // 401 asks the user to sign in again, 403 reports lost access and 429 asks for
                    // a retry. Every other code, redirects included, gets the generic retry text.
                    String message = responseCode == 401 ? "Sign in again to continue."
                            : responseCode == 403 ? "You no longer have access to this work record or group."
                            : responseCode == 429 ? "Please retry shortly."
                            : "Work is unavailable. Your draft is kept; retry shortly.";
                    // Only 400, 409 and 413 may replace the generic text with the server's
                    // "message" field, and only when that field has 1 to 500 chars and does not
                    // contain the access token. At most 16 KiB of the error body is read.
                    if (responseCode == 400 || responseCode == 409 || responseCode == 413) {
                        try {
                            String serverMessage = new JSONObject(new String(
                                    StreamUtils.readLimited(connection.getErrorStream(), 16384),
                                    StandardCharsets.UTF_8)).optString("message");
                            if (!serverMessage.isEmpty() && serverMessage.length() <= 500
                                    && !serverMessage.contains(accessToken)) {
                                message = serverMessage;
                            }
                        } catch (Exception e) {
                            // Keep the generic message when the error body cannot be read.
                        }
                    }
                    // The exception carries the HTTP code together with the chosen message.
                    throw new StatusException(responseCode, message);
                }
                // A successful body is read through StreamUtils.readLimited with a 4 MiB limit and
                // must parse as a JSON object.
                JSONObject response = new JSONObject(new String(
                        StreamUtils.readLimited(connection.getInputStream(), 4194304), StandardCharsets.UTF_8));
                connection.disconnect();
                return response;
            } catch (Throwable e) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }
                throw e;
            }
        } catch (Throwable e) {
            connection.disconnect();
            throw e;
        }
    }

    /**
     * Throws IllegalArgumentException with message when condition is false, and the message is
     * meant for the user.
     */
    public static void requireCondition(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * 396,705,472 / 1,048,576 is about 378.3, so this gives "378 MB (about 0.4 GB)".
     */
    public static String defaultModelSizeLabel() {
        return formatBytes(396705472L) + " (about 0.4 GB)";
    }

    /**
     * Same contract as requireCondition, and used by the identifier, organisation chart and
     * approver checks.
     */
    public static void requireValid(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static String trimOrEmpty(String text) {
        return text != null ? text.trim() : "";
    }

    /**
     * Same contract again, and used by the JSON input checks in optStringChecked, the list parsers
     * and buildSearchParams.
     */
    public static void requireInput(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Collapses each run of CR, LF or tab into one space and trims, so each field stays on one
     * line of the report. Blank or null input gives fallback.
     */
    public static String sanitizeOrDefault(String text, String fallback) {
        String singleLine = text == null ? "" : text.replaceAll("[\\r\\n\\t]+", " ").trim();
        return singleLine.isEmpty() ? fallback : singleLine;
    }

    /**
     * Maps a message to a status code: 1 for null, deleted or incoming messages, and 7 when an
     * incoming one is locked. An own message gives 5 when read by status, readByCount or readAt,
     * else 4 when delivered by status or deliveredAt. Otherwise it gives 6 for failed, 7 for
     * locked, 2 for pending or sending, and 3 for any other status. Read evidence outranks
     * delivery. Example: an own message with status " Sent " and no timestamps gives 3.
     */
    public static int messageStatusCode(ChatMessage message) {
        if (message != null && !message.deleted) {
            String rawStatus = message.status;
            String status;
            if (rawStatus == null) {
                status = "";
            } else {
                status = rawStatus.trim().toLowerCase(Locale.US);
            }
            if (message.mine) {
                if (!"read".equals(status) && message.readByCount <= 0) {
                    String readAt = message.readAt;
                    if (readAt == null || readAt.trim().isEmpty()) {
                        if (!"delivered".equals(status)) {
                            String deliveredAt = message.deliveredAt;
                            if (deliveredAt == null || deliveredAt.trim().isEmpty()) {
                                if ("failed".equals(status)) {
                                    return 6;
                                }
                                if ("locked".equals(status)) {
                                    return 7;
                                }
                                if (!"pending".equals(status) && !"sending".equals(status)) {
                                    return 3;
                                }
                                return 2;
                            }
                        }
                        return 4;
                    }
                }
                return 5;
            }
            if (!"locked".equals(status)) {
                return 1;
            }
            return 7;
        }
        return 1;
    }

    public static String trimOrBlank(String text) {
        return text != null ? text.trim() : "";
    }

    /**
     * Resolves one route to approver ids for requesterId after validating the chart, and every
     * problem throws IllegalArgumentException with a user message. my_manager gives the
     * requester's manager, department_head gives the head of the requester's department, and
     * "role:<id>" gives every member of that role except the requester and people missing from the
     * chart. requesterId must be a valid id found in the chart, and no route ever returns the
     * requester.
     */
    public static List resolveApprovers(CompanyEditHandler orgChart, String requesterId, String route) {
        validateOrgChart(orgChart);
        requireValid("Choose the person this request is for.", isValidIdentifier(requesterId));
        CompanyChoice requester = findPerson(orgChart, requesterId);
        requireValid("This person is not in the organisation chart.", requester != null);
        String roleId = "";
        String trimmedRoute;
        if (route == null) {
            trimmedRoute = "";
        } else {
            trimmedRoute = route.trim();
        }
        ArrayList approvers = new ArrayList<>();
        if ("my_manager".equals(trimmedRoute)) {
            String managerId = requester.managerId;
            requireValid("No manager is set for this person.", !managerId.isEmpty());
            requireValid("A person cannot be their own manager.", !managerId.equals(requester.id));
            requireValid("The manager must be in this group.", findPerson(orgChart, managerId) != null);
            approvers.add(managerId);
        } else if ("department_head".equals(trimmedRoute)) {
            requireValid("No department is set for this person.", !requester.departmentId.isEmpty());
            SanitizedTriple department = findDepartment(orgChart, requester.departmentId);
            requireValid("This department has no head.", department != null && !department.third.isEmpty());
            String headId = department.third;
            requireValid("The department head is the requester. Choose another approver.",
                    !headId.equals(requester.id));
            requireValid("The department head must be in this group.", findPerson(orgChart, headId) != null);
            approvers.add(headId);
        } else {
            // Any route other than my_manager, department_head or a role route is rejected with
            // the list of allowed choices.
            if (!isRoleRoute(trimmedRoute)) {
                throw new IllegalArgumentException(
                        "Choose the requester's manager, a department head, a role, or named people.");
            }
            if (isRoleRoute(trimmedRoute)) {
                roleId = trimmedRoute.substring(5);
            }
            ConfigRecord role = null;
            if (roleId != null && !roleId.isEmpty()) {
                for (ConfigRecord candidate : (List<ConfigRecord>) orgChart.roles) {
                    if (candidate.title.equals(roleId)) {
                        role = candidate;
                        break;
                    }
                }
            }
            requireValid("That approver role is not in this group.", role != null);
            // Role members who are the requester, or who are not in the chart, are skipped. The
            // set keeps first-seen order and drops repeats.
            LinkedHashSet roleApprovers = new LinkedHashSet<>();
            for (String memberId : (List<String>) role.items) {
                if (memberId.equals(requester.id) || findPerson(orgChart, memberId) == null) {
                    continue;
                }
                roleApprovers.add(memberId);
            }
            requireValid("That role has no one who can approve this request.", !roleApprovers.isEmpty());
            approvers.addAll(roleApprovers);
        }
        // Only a role route can produce more than one approver, so the cap of 10 limits role
        // routes in practice. The list is returned unmodifiable.
        requireValid("Choose at most 10 approvers.", approvers.size() <= 10);
        return Collections.unmodifiableList(approvers);
    }

    /**
     * Trims the name and requires two or more dot-separated segments of ASCII letters, digits or
     * underscores: "com.example.app" passes, while "app" and "com..app" throw. Null counts as
     * blank and throws.
     */
    public static String validatePackageName(String packageName) {
        String trimmed = packageName != null ? packageName.trim() : "";
        if (trimmed.matches("[A-Za-z0-9_]+(?:\\.[A-Za-z0-9_]+)+")) {
            return trimmed;
        }
        throw new IllegalArgumentException("The application package name is invalid.");
    }

    public static String normalizeText(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Masks what could identify a person or unlock an account in diagnostics text: e-mail
     * addresses, bearer tokens, long secrets (24 or more token characters) and international
     * phone numbers (a "+" and 8 or more digits). Timestamps and plain counters stay readable. The
     * result is trimmed and cut to maxLength; null gives "".
     */
    public static String redactAndTruncate(int maxLength, String text) {
        if (text == null) return "";
        // The rules run in the order shown. Tokens after "Bearer" go first, then e-mail addresses,
        // then long runs, then phone-style numbers. An address with a long local part therefore
        // becomes [email] rather than [secret] followed by a domain, and the short replacement
        // texts are not caught by the later rules.
        String redacted = text
                .replaceAll("(?i)bearer\\s+[A-Za-z0-9._~+/=-]+", "Bearer [token]")
                .replaceAll("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}", "[email]")
                .replaceAll("[A-Za-z0-9_+/=-]{24,}", "[secret]")
                .replaceAll("\\+\\d[\\d ()-]{6,}\\d", "[number]");
        return truncateTo(maxLength, redacted);
    }

    /**
     * Trims first and then keeps at most the first maxLength chars. Null gives "".
     */
    public static String truncateTo(int maxLength, String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        return trimmed.length() <= maxLength ? trimmed : trimmed.substring(0, maxLength);
    }

    /**
     * Treats null as "", so null equals "" and null equals null.
     */
    public static boolean nullSafeEquals(String first, String second) {
        return (first == null ? "" : first).equals(second == null ? "" : second);
    }

    /**
     * Writes edited prompts from the views created by renderFormDraft back into form, in place.
     * Only EditText children whose String tag starts with the 14-char prompt prefix are read, and
     * the rest of the tag must be an integer or parseInt throws NumberFormatException. A prompt is
     * stored only when it is non-empty and its index lies inside questions. A form without a
     * questions array is left unchanged.
     */
    public static void applyPromptEdits(LinearLayout layout, JSONObject form) throws JSONException {
        JSONArray questions = form.optJSONArray("questions");
        if (questions != null) {
            for (int index = 0; index < layout.getChildCount(); index++) {
                View child = layout.getChildAt(index);
                Object tag = child.getTag();
                if (tag instanceof String && child instanceof EditText) {
                    String tagText = (String) tag;
                    if (tagText.startsWith("jatayu-prompt-")) {
                        int questionIndex = Integer.parseInt(tagText.substring(14));
                        EditText promptText = (EditText) child;
                        String prompt;
                        if (promptText.getText() == null) {
                            prompt = "";
                        } else {
                            prompt = StringFormatter.textOf(promptText);
                        }
                        if (questionIndex >= 0 && questionIndex < questions.length() && !prompt.isEmpty()) {
                            questions.getJSONObject(questionIndex).put("prompt", prompt);
                        }
                    }
                }
            }
        }
    }

    /**
     * True for the same reference, or for two non-null messages with a matching non-blank
     * clientMessageId or remoteId after trimming. Blank ids never match, so two messages without
     * ids count as different.
     */
    public static boolean isSameMessage(ChatMessage first, ChatMessage second) {
        if (first == second) {
            return true;
        }
        return first != null && second != null && (equalsTrimmed(first.clientMessageId, second.clientMessageId)
                || equalsTrimmed(first.remoteId, second.remoteId) || equalsTrimmed(first.clientMessageId, second.clientMessageId));
    }

    /**
     * Parses at most 10 company entries; a null array, more entries or a repeated companyId throws
     * IllegalArgumentException. Each entry goes to the Company constructor as optJSONObject
     * returns it, which is null for an entry that is not an object.
     */
    public static ArrayList parseCompanyResults(JSONArray array) {
        requireInput("Invalid company results.", array != null && array.length() <= 10);
        ArrayList companies = new ArrayList<>();
        LinkedHashSet seenIds = new LinkedHashSet<>();
        for (int index = 0; index < array.length(); index++) {
            Company company = new Company(array.optJSONObject(index));
            requireInput("Duplicate company result.", seenIds.add(company.companyId));
            companies.add(company);
        }
        return companies;
    }

    /**
     * Both values must be non-null and the first must be non-blank. Equal trimmed values then
     * match, so " a1 " equals "a1" while "" never equals "".
     */
    public static boolean equalsTrimmed(String first, String second) {
        return first != null && second != null && !first.trim().isEmpty() && first.trim().equals(second.trim());
    }

    /**
     * Plain case-sensitive substring test, true at the first keyword found. Callers lowercase the
     * text first, and null text gives false.
     */
    public static boolean containsAny(String text, String... keywords) {
        if (text != null) {
            for (String keyword : keywords) {
                if (text.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two nulls are equal and one null is not. Otherwise each listed string field is compared with
     * null treated as "", and each primitive field with ==, so any single difference gives false.
     */
    public static boolean hasSameFields(ChatMessage first, ChatMessage second) {
        if (first == null || second == null) {
            return first == second;
        }
        return nullSafeEquals(first.conversationId, second.conversationId)
                && nullSafeEquals(first.body, second.body)
                && nullSafeEquals(first.sender, second.sender)
                && nullSafeEquals(first.body, second.body)
                && nullSafeEquals(first.translation, second.translation)
                && nullSafeEquals(first.sourceLang, second.sourceLang)
                && nullSafeEquals(first.targetLang, second.targetLang)
                && nullSafeEquals(first.time, second.time)
                && nullSafeEquals(first.translationQuality, second.translationQuality)
                && nullSafeEquals(first.editedAt, second.editedAt)
                && first.mine == second.mine && first.edited == second.edited
                && first.pinned == second.pinned
                && nullSafeEquals(first.replyToId, second.replyToId)
                && nullSafeEquals(first.mediaUrl, second.mediaUrl)
                && nullSafeEquals(first.fileName, second.fileName)
                && nullSafeEquals(first.mediaType, second.mediaType)
                && nullSafeEquals(first.voiceUrl, second.voiceUrl)
                && nullSafeEquals(first.transcript, second.transcript)
                && first.fileSize == second.fileSize && first.voiceDuration == second.voiceDuration
                && first.important == second.important && first.forwarded == second.forwarded
                && first.deleted == second.deleted
                && nullSafeEquals(first.reactions, second.reactions)
                && first.starred == second.starred
                && nullSafeEquals(first.senderAvatar, second.senderAvatar)
                && nullSafeEquals(first.mentions, second.mentions)
                && first.encrypted == second.encrypted && first.silent == second.silent
                && first.system == second.system && first.seenByAll == second.seenByAll
                && first.replyCount == second.replyCount
                && nullSafeEquals(first.linkUrl, second.linkUrl)
                && nullSafeEquals(first.linkTitle, second.linkTitle)
                && nullSafeEquals(first.linkDescription, second.linkDescription)
                && nullSafeEquals(first.linkImage, second.linkImage)
                && nullSafeEquals(first.locationLabel, second.locationLabel)
                && nullSafeEquals(first.contactCard, second.contactCard)
                && first.latitude == second.latitude && first.longitude == second.longitude
                && nullSafeEquals(first.pollJson, second.pollJson)
                && first.pollClosed == second.pollClosed
                && nullSafeEquals(first.editedBody, second.editedBody);
    }

    /**
     * Maps the nine ISO 15924 script codes to the block starts that detectScript uses. Codes are
     * case-sensitive, in the form scriptNameFromTag produces, and anything else gives -1.
     */
    public static int scriptBaseOf(String scriptName) {
        if ("Deva".equals(scriptName)) {
            return 2304;
        }
        if ("Beng".equals(scriptName)) {
            return 2432;
        }
        if ("Guru".equals(scriptName)) {
            return 2560;
        }
        if ("Gujr".equals(scriptName)) {
            return 2688;
        }
        if ("Orya".equals(scriptName)) {
            return 2816;
        }
        if ("Taml".equals(scriptName)) {
            return 2944;
        }
        if ("Telu".equals(scriptName)) {
            return 3072;
        }
        if ("Knda".equals(scriptName)) {
            return 3200;
        }
        if ("Mlym".equals(scriptName)) {
            return 3328;
        }
        return -1;
    }

    /**
     * Writes the trimmed, non-blank languages joined by commas. apply() updates the preferences in
     * memory at once and writes to disk in the background. A language containing a comma comes
     * back as two entries from loadCounterpartLanguages. A null set stores "".
     */
    public static void saveCounterpartLanguages(Context context, LinkedHashSet languages) {
        StringBuilder builder = new StringBuilder();
        if (languages != null) {
            Iterator iterator = languages.iterator();
            while (iterator.hasNext()) {
                String language = trimOrBlank((String) iterator.next());
                if (!language.isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(language);
                }
            }
        }
        context.getSharedPreferences("dw_config", 0).edit()
                .putString("counterpart_languages_v1", builder.toString()).apply();
    }

    /**
     * Creates two high-importance notification channels and needs API level 26 or later for
     * NotificationChannel. Both use the same sound and audio attributes. Only the regular channel
     * has a custom vibration pattern, and the two channels differ in lockscreen visibility.
     * Android keeps a channel's sound and vibration as first created, so a later
     * createNotificationChannel with the same id does not change them.
     */
    public static void createNotificationChannels(Context context) {
        // Returns without creating any channel when the service is not available.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        Uri defaultUri = RingtoneManager.getDefaultUri(2);
        // The pattern below starts after 0 ms, then vibrates 120 ms, pauses 80 ms and vibrates 120
        // ms again.
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(8).setContentType(4).build();
        NotificationChannel messagesChannel = new NotificationChannel("eagle_messages_alert_v4",
                "Eagle Communicator messages", NotificationManager.IMPORTANCE_HIGH);
        messagesChannel.setDescription("New Eagle Communicator messages");
        messagesChannel.setSound(defaultUri, attributes);
        messagesChannel.enableVibration(true);
        messagesChannel.setVibrationPattern(new long[]{0, 120, 80, 120});
        messagesChannel.setShowBadge(true);
        messagesChannel.setLockscreenVisibility(0);
        NotificationChannel importantChannel = new NotificationChannel("eagle_important_messages_alert_v4",
                "Important Eagle Communicator messages", NotificationManager.IMPORTANCE_HIGH);
        importantChannel.setDescription("Heads-up alerts for important Eagle Communicator messages");
        importantChannel.setSound(defaultUri, attributes);
        importantChannel.enableVibration(true);
        importantChannel.setShowBadge(true);
        importantChannel.setLockscreenVisibility(1);
        // Creating a channel that already exists keeps the user's settings for it, so calling this
        // on every start is harmless.
        notificationManager.createNotificationChannel(messagesChannel);
        notificationManager.createNotificationChannel(importantChannel);
        // Deletes six other channel ids, so notifications can be posted only to the two channels
        // created above among these names.
        notificationManager.deleteNotificationChannel("eagle_messages_alert_v3");
        notificationManager.deleteNotificationChannel("eagle_important_messages_alert_v3");
        notificationManager.deleteNotificationChannel("dw_messages");
        notificationManager.deleteNotificationChannel("dw_important_messages");
        notificationManager.deleteNotificationChannel("dw_messages_alert_v2");
        notificationManager.deleteNotificationChannel("dw_important_messages_alert_v2");
    }

    /**
     * Returns the text after the last underscore, with the first letter upper-case and the rest
     * lower-case in Locale.US: "mal_MLYM" gives "Mlym". A tag with no underscore, or one ending in
     * an underscore, gives "".
     */
    public static String scriptNameFromTag(String languageTag) {
        String trimmed = languageTag == null ? "" : languageTag.trim();
        int lastIndexOf = trimmed.lastIndexOf(95);
        if (lastIndexOf >= 0) {
            int start = lastIndexOf + 1;
            if (start < trimmed.length()) {
                String lowerScript = trimmed.substring(start).toLowerCase(Locale.US);
                return Character.toUpperCase(lowerScript.charAt(0)) + lowerScript.substring(1);
            }
        }
        return "";
    }

    /**
     * Linear search by exact department id that returns the first match. Returns null for a null
     * chart, a null or empty id, or no match.
     */
    public static SanitizedTriple findDepartment(CompanyEditHandler orgChart, String departmentId) {
        if (orgChart != null && departmentId != null && !departmentId.isEmpty()) {
            for (SanitizedTriple department : (List<SanitizedTriple>) orgChart.departments) {
                if (department.first.equals(departmentId)) {
                    return department;
                }
            }
        }
        return null;
    }

    /**
     * query must be non-null. It is trimmed and sent with a fixed limit of 20, plus companyId and
     * a non-empty afterId when given. ProfileValidator.isValidRequest decides whether
     * "profile.search" accepts the parameters, and a rejection throws with the two-character hint.
     */
    public static JSONObject buildSearchParams(String query, Company company, String afterId) throws JSONException {
        JSONObject params = new JSONObject().put("query", query.trim()).put("limit", 20);
        if (company != null) {
            params.put("companyId", company.companyId);
        }
        if (afterId != null && !afterId.isEmpty()) {
            params.put("afterId", afterId);
        }
        requireInput("Enter at least two characters or choose a company.",
                ProfileValidator.isValidRequest("profile.search", params));
        return params;
    }

    /**
     * Creates the models folder under baseDirectory on first use and returns it, whether or not
     * mkdirs succeeded.
     */
    public static File modelsDirectory(File baseDirectory) {
        File directory = new File(baseDirectory, "jatayu-models");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Keeps records that belong to section and whose "title status groupName" text contains the
     * trimmed query, both lowercased in Locale.ROOT. A null or blank query matches every record of
     * the section. The result is sorted by three chained keys, the middle one compared
     * case-insensitively. items must be non-null.
     */
    public static ArrayList filterWorkItems(ArrayList items, WorkFilter section, String query) {
        ArrayList filtered = new ArrayList<>();
        for (ServerRecord record : (ArrayList<ServerRecord>) items) {
            String kind = record.kind;
            boolean include = false;
            // ASSIGNED and DELEGATED go by the record's flags, APPROVALS and FORMS by kind, and
            // TEAM takes projects, schedules and reports. Any other section keeps nothing.
            if (section == WorkFilter.ASSIGNED ? record.assignedToMe
                    : section == WorkFilter.DELEGATED ? record.delegatedByMe
                    : section == WorkFilter.APPROVALS ? "approval".equals(kind)
                    : section == WorkFilter.FORMS ? "form".equals(kind)
                    : section == WorkFilter.TEAM
                    && ("project".equals(kind) || "schedule".equals(kind) || "report".equals(kind))) {
                String searchText = record.title + " " + record.status + " " + record.groupName;
                Locale locale = Locale.ROOT;
                if (searchText.toLowerCase(locale).contains(query == null ? "" : query.trim().toLowerCase(locale))) {
                    include = true;
                }
            }
            if (include) {
                filtered.add(record);
            }
        }
        filtered.sort(Comparator.comparing(new KeyExtractor(4))
                .thenComparing(new KeyExtractor(3), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(new KeyExtractor(2)));
        return filtered;
    }

    public static String toMention(String handle) {
        String normalized = normalizeHandle(handle);
        return normalized.isEmpty() ? "" : "@".concat(normalized);
    }

    /**
     * Only a StatusIOException can be a conflict, and any other exception type gives false.
     */
    public static boolean isConflictError(Exception error) {
        if (error instanceof StatusIOException) {
            StatusIOException statusError = (StatusIOException) error;
            String message;
            if (statusError.getMessage() == null) {
                message = "";
            } else {
                message = statusError.getMessage().toLowerCase(Locale.ROOT);
            }
            int statusCode = statusError.code;
            // && binds tighter than ||, so any 409 counts. A 400 counts only when its lowercased
            // message mentions a changed workspace or a reload before saving.
            if (statusCode == 409 || statusCode == 400
                    && (message.contains("workspace changed") || message.contains("reload before saving"))) {
                return true;
            }
        }
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original throwable is thrown unchanged. The return type only lets callers write
        // "throw sneakyThrow(e)", and the method never returns.
        throw (T) thrown;
    }
}
