package javaresolve;

/** The parts that every Java resolution context of one module shares. */
public interface ResolverComponents {
}
