package tooling;

/** A part of a tool: a function, a parameter or a value that the model runtime describes. */
public interface ToolElement {
}
