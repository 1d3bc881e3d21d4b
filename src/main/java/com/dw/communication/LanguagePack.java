package com.dw.communication;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One installed, signed language pack: its manifest fields, the .dwpack file it came from, the
 * directory it was extracted to, and the file's size and SHA-256. Newer versions score higher.
 */
public final class LanguagePack {
    public final String id;
    public final int version;
    public final String name;
    public final String description;
    public final String type;
    public final String engine;
    public final String license;
    public final JSONArray sourceLanguages;
    public final JSONArray targetLanguages;
    public final File dwpack;
    public final File directory;
    public final long size;
    public final String sha256;
    public final JSONObject manifest;

    /** The manifest as shared metadata, the pack file as the model file sent to peers. */
    public final JSONObject metadata;
    public final File modelFile;
    public final int score;

    public LanguagePack(String id, int version, String name, String description, String type, String engine,
            String license, JSONArray sourceLanguages, JSONArray targetLanguages, File dwpack, File directory,
            long size, String sha256, JSONObject manifest) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.description = description;
        this.type = type;
        this.engine = engine;
        this.license = license;
        this.sourceLanguages = sourceLanguages;
        this.targetLanguages = targetLanguages;
        this.dwpack = dwpack;
        this.directory = directory;
        this.size = size;
        this.sha256 = sha256;
        this.manifest = manifest;
        this.metadata = manifest;
        this.modelFile = dwpack;
        this.score = version;
    }
}
