package app.schema;

import app.installs.DecoderState;
import app.installs.ProtoTag;
import app.installs.Protobuf;
import app.installs.ProtobufTagImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the property maps of the encoder field descriptors: each map holds one tag annotation
 * keyed by its annotation type. Also holds the string joins that share this class.
 */
public final class ProtoSchemaRegistry {

    private ProtoSchemaRegistry() {
    }

    public static HashMap field(Class type, Protobuf property) {
        HashMap properties = new HashMap();
        properties.put(type, property);
        return properties;
    }

    public static HashMap annotate(Class type, ProtoTag property) {
        HashMap properties = new HashMap();
        properties.put(type, property);
        return properties;
    }

    /** Freezes the properties of the field before and gives the tag of the next one. */
    public static Protobuf annotate(HashMap properties, int tag) {
        buildProperties(properties);
        return new ProtobufTagImpl(tag);
    }

    public static ProtoTag tagged(HashMap properties, int tag) {
        buildProperties(properties);
        return new DecoderState(tag);
    }

    public static void register(HashMap properties) {
        buildProperties(properties);
    }

    public static void finish(HashMap properties) {
        buildProperties(properties);
    }

    public static void prepareProperties(HashMap properties) {
        buildProperties(properties);
    }

    /** A read-only copy, as a field descriptor keeps it. */
    public static Map buildProperties(HashMap properties) {
        return Collections.unmodifiableMap(new HashMap(properties));
    }

    public static String concat(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    public static String joinParts(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
