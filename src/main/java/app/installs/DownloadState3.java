package app.installs;

import java.util.AbstractList;

/** A list that cannot be changed; copyTo copies its elements to the front of an array. */
public abstract class DownloadState3 extends AbstractList {

    public int copyTo(Object[] objects) {
        int count = size();
        for (int i = 0; i < count; i++) {
            objects[i] = get(i);
        }
        return count;
    }
}
