package app.installs;

import java.util.ArrayList;

/** The errors recorded on a timed operation, in order. */
public final class ErrorList {

    public final ArrayList<ErrorCode> codes = new ArrayList<>();

    public void add(ErrorCode code) {
        codes.add(code);
    }
}
