package mp3;

/**
 * Band boundaries of the encoder, or a quantizer stage's tables: longBands and shortBands are the
 * scalefactor band edges (int[]) of long and short blocks, longTail and shortTail those of the
 * partial top bands; content and stage hold the tables or stage of the other roles.
 */
public final class BandTable {

    public final int kind;
    public Object longBands;
    public Object shortBands;
    public Object longTail;
    public Object shortTail;
    public Object content;
    public Object stage;

    public BandTable() {
        this(0);
        this.longBands = new int[23];
        this.shortBands = new int[14];
        this.longTail = new int[7];
        this.shortTail = new int[7];
    }

    public BandTable(int kind) {
        this.kind = kind;
    }
}
