package com.dw.communication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The strokes of a drawn signature. Points are stored as fractions of the pad's width and height,
 * so a signature replays at any size. The limits match JsonUtils.checkSignature: at most 200
 * strokes, and at most 2000 points in all.
 */
public final class SignaturePad {
    public static final int MAX_STROKES = 200;
    public static final int MAX_POINTS = 2000;

    public final ArrayList<List<float[]>> strokes = new ArrayList<>();
    /** The stroke being drawn, or null between strokes. */
    public ArrayList<float[]> currentStroke;
    /** Points in the kept strokes and the current one. */
    public int pointCount;

    /**
     * Starts a stroke at the point. False when the stroke or point limit is reached; nothing is
     * started then.
     */
    public final boolean startStroke(float x, float y) {
        if (strokes.size() >= MAX_STROKES || pointCount >= MAX_POINTS) {
            return false;
        }
        currentStroke = new ArrayList<>();
        addPoint(x, y);
        return true;
    }

    /** Points outside a stroke or past the point limit are dropped. */
    public final void addPoint(float x, float y) {
        if (currentStroke == null || pointCount >= MAX_POINTS) {
            return;
        }
        currentStroke.add(new float[] {clamp(x), clamp(y)});
        pointCount++;
    }

    public final void endStroke() {
        if (currentStroke != null && !currentStroke.isEmpty()) {
            strokes.add(currentStroke);
        }
        currentStroke = null;
    }

    public final void clear() {
        strokes.clear();
        currentStroke = null;
        pointCount = 0;
    }

    /** [[[x, y], ...], ...], one array per kept stroke. */
    public final JSONArray toJson() throws JSONException {
        JSONArray result = new JSONArray();
        for (List<float[]> stroke : strokes) {
            JSONArray points = new JSONArray();
            for (float[] point : stroke) {
                points.put(new JSONArray().put((double) point[0]).put((double) point[1]));
            }
            result.put(points);
        }
        return result;
    }

    public static float clamp(float value) {
        return Float.isNaN(value) ? 0f : Math.max(0f, Math.min(1f, value));
    }
}
