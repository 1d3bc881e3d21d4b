/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** Four slots of encoder parts or band tables, wired by the caller. */
public final class ComponentSlots {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
}
