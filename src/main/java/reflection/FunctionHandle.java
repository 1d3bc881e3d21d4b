package reflection;

/** A function seen through reflection, as a tool is made from it. */
public interface FunctionHandle {
}
