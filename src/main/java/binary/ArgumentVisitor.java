package binary;

/** Takes the arguments of one annotation read from a class file. */
public interface ArgumentVisitor {
}
