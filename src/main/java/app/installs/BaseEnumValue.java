package app.installs;

/** An enum constant with a fixed numeric value. */
public interface BaseEnumValue {
    int getValue();
}
