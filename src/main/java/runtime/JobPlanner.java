package runtime;

/** Plans the next upload job. */
public interface JobPlanner {
}
