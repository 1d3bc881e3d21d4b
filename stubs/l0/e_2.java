// Stand-in for Room's observer wrapper (obfuscated l0.e_2; Room is not to be had here): the tables
// one observer watches, by id and name; a tells it which of them changed.
package l0;

import java.util.HashSet;
import java.util.Set;

public final class e_2 {
    private final int[] tableIds;
    private final String[] tableNames;
    private final Observer observer;

    public e_2(int[] tableIds, String[] tableNames, Observer observer) {
        this.tableIds = tableIds;
        this.tableNames = tableNames;
        this.observer = observer;
    }

    /** Tells the observer of the watched tables among invalidatedIds; nothing when none is. */
    public void a(Set invalidatedIds) {
        Set<String> changed = new HashSet<>();
        for (int index = 0; index < tableIds.length; index++) {
            if (invalidatedIds.contains(tableIds[index])) {
                changed.add(tableNames[index]);
            }
        }
        if (!changed.isEmpty()) {
            observer.onInvalidated(changed);
        }
    }

    /** Told which of its tables changed. */
    public interface Observer {
        void onInvalidated(Set<String> tables);
    }
}
