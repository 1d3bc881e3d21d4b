package sync;

/** Runs a section of work on the store under its lock, so no other section runs at the same time. */
public interface Guard {

    /** One section of work; its result is handed back by runCritical. */
    interface Section {
        Object run();
    }

    Object runCritical(Section section);
}
