package callbacks;

/** Takes a result that was computed elsewhere. */
public interface ResultSink {

    void deliver(Object result);
}
