/*
 * Event type codes, each carrying the int that getValue returns.
 */
package app.installs;

public enum EventType implements BaseEnumValue {

  /**
   * The values are explicit, so reordering the constants leaves getValue unchanged. logEvent uses
   * TYPE_THICK (2).
   */
  TYPE_UNKNOWN(0), TYPE_THIN(1), TYPE_THICK(2), TYPE_GMV(3);

  public final int value;

  EventType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

}
