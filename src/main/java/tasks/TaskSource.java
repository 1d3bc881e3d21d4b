package tasks;

/** Something that hands out tasks for the requests it is given. */
public interface TaskSource {
}
