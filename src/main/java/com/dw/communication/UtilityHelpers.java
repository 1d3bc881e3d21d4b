/*
 * Holds static helpers that keep no state. They include small lookup tables from int to int or to
 * a name, a cell predicate with eight variants, hash combiners and string builders. There are also
 * single-entry maps, Kotlin reflection and null-check helpers, and two closers that release a
 * resource according to its runtime type. The lookup tables accept only the values they list. Most
 * throw a NullPointerException through throw null on anything else, while errorName returns the
 * text "null".
 */
package com.dw.communication;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import com.google.ai.edge.litertlm.Conversation;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class UtilityHelpers {

    /**
     * Returns true when cell (x, y) meets the rule for modes 1 to 7; mode 0 and every other value
     * use the last rule. For example, mode 5 with x 4 and y 3 gives 2 + 1 = 3, which is odd, so
     * the result is false.
     */
    public static boolean testPattern(int mode, int x, int y) {
        switch (mode) {
            case 1: return ((x + y) & 1) == 0;
            case 2: return (x & 1) == 0;
            case 3: return y % 3 == 0;
            case 4: return (x + y) % 3 == 0;
            case 5: return (((x / 2) + (y / 3)) & 1) == 0;
            case 6: return (x * y) % 6 == 0;
            case 7: return (x * y) % 6 < 3;
            // Addition binds tighter than &, so this tests the parity of ((x * y) % 3) + x + y; x
            // 1 and y 2 give 2 + 3 = 5, which is odd, so false.
            default: return (((x * y) % 3) + (x + y) & 1) == 0;
        }
    }

    /**
     * Positions 2 to 6 all collapse to 1 and no position gives 4. Position 18 maps to -1, and any
     * value outside 1 to 18 throws.
     */
    public static int mapIndex(int position) {
        switch (position) {
            case 1: return 0;
            case 2: case 3: case 4: case 5: case 6: return 1;
            case 7: return 2;
            case 8: return 3;
            case 9: return 5;
            case 10: return 6;
            case 11: return 7;
            case 12: return 8;
            case 13: return 9;
            case 14: return 10;
            case 15: return 11;
            case 16: return 12;
            case 17: return 13;
            case 18: return -1;
            default: throw null;
        }
    }

    /**
     * 1 and 2 give false, 3 and 4 give true, and anything else throws.
     */
    public static boolean isAllowedFlag(int option) {
        switch (option) {
            case 2: case 1: return false;
            case 3: return true;
            case 4: return true;
            default: throw null;
        }
    }

    /**
     * Only 1, 2 and 7 have an index (0, 1 and 2); every other value from 3 to 18 gives -1.
     */
    public static int indexOfValue(int value) {
        switch (value) {
            case 2: return 1;
            case 1: return 0;
            case 3: case 4: case 5: case 6: return -1;
            case 7: return 2;
            case 8: case 9: case 10: case 11: case 12: case 13:
            case 14: case 15: case 16: case 17: case 18: return -1;
            default: throw null;
        }
    }

    /**
     * Values 1, 9 and 13 to 17 give -1. The rest map to the listed indices; for example, 5 gives 8
     * and 18 gives 10.
     */
    public static int reverseMap(int value) {
        switch (value) {
            case 2: return 1;
            case 1: return -1;
            case 3: return 2;
            case 4: return 4;
            case 5: return 8;
            case 6: return 9;
            case 7: return 6;
            case 8: return 7;
            case 9: return -1;
            case 10: return 11;
            case 11: return 3;
            case 12: return 5;
            case 13: case 14: case 15: case 16: case 17: return -1;
            case 18: return 10;
            default: throw null;
        }
    }

    /**
     * The table is one-based: 1 is "Major" and 5 is "Others".
     */
    public static String getRegionName(int region) {
        switch (region) {
            case 1: return "Major";
            case 2: return "Indian";
            case 3: return "Asian";
            case 4: return "European";
            case 5: return "Others";
            default: throw null;
        }
    }

    /**
     * Each hash combiner adds a to the hash of the value and multiplies the sum by b, with int
     * overflow wrapping. For example, hashInt(5, 31, 17) is (5 + 31) * 17 = 612. The argument
     * order differs between the three.
     */
    public static int hashFloat(int a, int b, float f) {
        return (Float.hashCode(f) + a) * b;
    }

    public static int hashInt(int v, int a, int b) {
        return (Integer.hashCode(v) + a) * b;
    }

    public static int hashString(int a, String s, int b) {
        return (s.hashCode() + a) * b;
    }

    /**
     * A null map throws from the HashMap copy constructor before any holder is made; the returned
     * holder is built from multiInstance alone.
     */
    public static com.google.android.gms.internal.mlkit_genai_proofreading.r4_2 createHolder(HashMap map, int multiInstance) {
        Collections.unmodifiableMap(new HashMap(map));
        return new com.google.android.gms.internal.mlkit_genai_proofreading.r4_2(multiInstance);
    }

    /**
     * The prefix comes first even though it is the second argument: concatLong(42, "id-") gives
     * "id-42".
     */
    public static String concatLong(long value, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        return sb.toString();
    }

    /**
     * StringBuilder.append(Object) writes "null" for a null obj.
     */
    public static String concatWithObject(String a, Object obj, String b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(obj);
        sb.append(b);
        return sb.toString();
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Both appenders write into the caller's builder, which stays changed. They return the whole
     * builder text, not just the part they appended.
     */
    public static String appendChar(StringBuilder sb, String prefix, char c) {
        sb.append(prefix);
        sb.append(c);
        return sb.toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    /**
     * Returns the builder itself so callers can keep appending; newBuilder(3, "pkg", "x") starts
     * as "pkg3x".
     */
    public static StringBuilder newBuilder(int length, String packageName, String suffix) {
        StringBuilder sb = new StringBuilder(packageName);
        sb.append(length);
        sb.append(suffix);
        return sb;
    }

    /**
     * Unlike Collections.singletonMap, the result is a mutable HashMap.
     */
    public static HashMap singletonMap(Class clazz, Object value) {
        HashMap map = new HashMap();
        map.put(clazz, value);
        return map;
    }

    public static HashMap singletonHolderMap(Class clazz, com.google.android.gms.internal.mlkit_genai_proofreading.r4_2 holder) {
        HashMap map = new HashMap();
        map.put(clazz, holder);
        return map;
    }

    /**
     * Passes clazz, packageId, level and match unchanged to PropertyReference1Impl and returns
     * what resolver.property1 makes of it.
     */
    public static kotlin.reflect.KProperty1 createRequest(Class clazz, String packageId, String level, int match, kotlin.jvm.internal.ReflectionFactory resolver) {
        return resolver.property1(new kotlin.jvm.internal.PropertyReference1Impl(clazz, packageId, level, match));
    }

    /**
     * Throws only when count is 0. The message names the first stack frame after the run of j7.i_2
     * frames, as in "Parameter specified as non-null is null: method Foo.bar, parameter name".
     */
    public static void checkNotNull(int count, String name) {
        if (count == 0) {
            // Skip the checker's own frames to report the calling method.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            String className = j7.i_2.class.getName();
            int k = 0;
            while (!stack[k].getClassName().equals(className)) {
                k++;
            }
            while (stack[k].getClassName().equals(className)) {
                k++;
            }
            StackTraceElement caller = stack[k];
            StringBuilder sb = new StringBuilder("Parameter specified as non-null is null: method ");
            sb.append(caller.getClassName());
            sb.append(".");
            sb.append(caller.getMethodName());
            sb.append(", parameter ");
            sb.append(name);
            NullPointerException npe = new NullPointerException(sb.toString());
            j7.i_2.h(npe, j7.i_2.class.getName());
            throw npe;
        }
    }

    /**
     * An AutoCloseable is closed directly. An ExecutorService other than the common pool is shut
     * down and then awaited in one-day waits until it terminates. The first interrupt switches to
     * shutdownNow while waiting goes on, and the interrupt flag is restored at the end. Any other
     * type throws IllegalArgumentException.
     */
    public static void closeConversation(Conversation conversation) throws Exception {
        if (conversation instanceof AutoCloseable) {
            ((AutoCloseable) conversation).close();
            return;
        }
        if ((Object) conversation instanceof ExecutorService) {
            ExecutorService executor = (ExecutorService) (Object) conversation;
            if (executor != ForkJoinPool.commonPool()) {
                boolean terminated = executor.isTerminated();
                if (!terminated) {
                    executor.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException ie) {
                            if (!interrupted) {
                                executor.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Any non-null argument passes the first instanceof test and is closed. A null argument skips
     * every branch and ends in IllegalArgumentException.
     */
    public static void closeResource(AutoCloseable closeable) throws Exception {
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) closeable;
            if (executorService != ForkJoinPool.commonPool()) {
                boolean terminated = executorService.isTerminated();
                if (!terminated) {
                    executorService.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } else {
            if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
                return;
            }
            if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) closeable).release();
                return;
            } else if (closeable instanceof MediaDrm) {
                ((MediaDrm) closeable).release();
                return;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Throws only when count is 0, with a message such as "callback must not be null".
     */
    public static void checkNotNullMessage(int count, String name) {
        if (count == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append(" must not be null");
            NullPointerException npe = new NullPointerException(sb.toString());
            j7.i_2.h(npe, j7.i_2.class.getName());
            throw npe;
        }
    }

    /**
     * The codes are one-based: 1 is "NO_ERROR" and 18 is "INVALID_CREDENTIALS". Any other value
     * returns the four-letter string "null", not a null reference.
     */
    public static String errorName(int i) {
        switch (i) {
            case 1:
                return "NO_ERROR";
            case 2:
                return "PROTOCOL_ERROR";
            case 3:
                return "INVALID_STREAM";
            case 4:
                return "UNSUPPORTED_VERSION";
            case 5:
                return "STREAM_IN_USE";
            case 6:
                return "STREAM_ALREADY_CLOSED";
            case 7:
                return "INTERNAL_ERROR";
            case 8:
                return "FLOW_CONTROL_ERROR";
            case 9:
                return "STREAM_CLOSED";
            case 10:
                return "FRAME_TOO_LARGE";
            case 11:
                return "REFUSED_STREAM";
            case 12:
                return "CANCEL";
            case 13:
                return "COMPRESSION_ERROR";
            case 14:
                return "CONNECT_ERROR";
            case 15:
                return "ENHANCE_YOUR_CALM";
            case 16:
                return "INADEQUATE_SECURITY";
            case 17:
                return "HTTP_1_1_REQUIRED";
            case 18:
                return "INVALID_CREDENTIALS";
            default:
                return "null";
        }
    }
}
