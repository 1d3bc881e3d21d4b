package constants;

import model.Task;

/** What a key was registered with: the first task of its elements. */
public final class Registration {

    public final Task task;

    public Registration(Task task) {
        this.task = task;
    }
}
