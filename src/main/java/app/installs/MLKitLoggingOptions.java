/*
 * Immutable pair of a library name and a Firelog event type, with value equality. create returns a
 * builder with libraryName set and firelogEventType preset to 1, and marks both fields as set in
 * initBits.
 */
package app.installs;

import app.bridge.DialogHelper;

/**
 * The options for MLKit stats logging. All fields are final.
 */
public final class MLKitLoggingOptions {
  public final String libraryName;
  public final int firelogEventType;

  public MLKitLoggingOptions(String libraryName, int firelogEventType) {
    this.libraryName = libraryName;
    this.firelogEventType = firelogEventType;
  }

  public static LoggingOptionsBuilder create(String libraryName) {
    LoggingOptionsBuilder builder = new LoggingOptionsBuilder();
    builder.libraryName = libraryName;
    // Bit 1 marks libraryName as set. Bit 2 is added below for firelogEventType.
    byte flags = (byte) (builder.initBits | 1);
    builder.firelogEventType = 1;
    builder.initBits = (byte) (flags | 2);
    return builder;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof MLKitLoggingOptions) {
      MLKitLoggingOptions other = (MLKitLoggingOptions) obj;
      // Both fields must match. A null libraryName throws NullPointerException here.
      return libraryName.equals(other.libraryName)
          && firelogEventType == other.firelogEventType;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal options give equal hashes. A null libraryName
    // throws.
    return ((libraryName.hashCode() ^ 0xf4243) * 1000003 ^ 0x4cf) * 1000003 ^ firelogEventType;
  }

  @Override
  public String toString() {
    // enableFirelog is always printed as true, since the class has no field for it.
    return DialogHelper.appendAndBuild(new StringBuilder("MLKitLoggingOptions{libraryName=").append(libraryName)
        .append(", enableFirelog=true, firelogEventType="), firelogEventType, "}");
  }

}
