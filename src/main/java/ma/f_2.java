package ma;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small helpers of the HTTP connection code. */
public final class f_2 {

    private f_2() {
    }

    /** Closes the resource and ignores a failure to close it; a null resource is skipped. */
    public static void d(Closeable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Exception ignored) {
            // Closing is best effort.
        }
    }

    /** The entries of first that second also holds, in the order of first. */
    public static String[] k(String[] first, String[] second) {
        List<String> allowed = Arrays.asList(second);
        ArrayList<String> result = new ArrayList<>();
        for (String value : first) {
            if (allowed.contains(value)) {
                result.add(value);
            }
        }
        return result.toArray(new String[0]);
    }
}
