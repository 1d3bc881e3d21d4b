package app.remote;

/** Names one task by its id and generation. */
public final class TaskId {

    public final String id;
    public final int generation;

    public TaskId(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TaskId && ((TaskId) other).id.equals(id) && ((TaskId) other).generation == generation;
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + generation;
    }
}
