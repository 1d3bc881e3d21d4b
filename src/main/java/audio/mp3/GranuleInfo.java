/*
 * Holds the mutable state kept for one granule: scalar fields plus fixed-size arrays of 576 slots
 * for per-line values and 39, 4 or 3 slots for per-band and per-region values. A new instance
 * starts zeroed, with every array allocated except partitionTable, which stays null until it is
 * assigned. copyFrom makes one instance an independent copy of another by cloning each array, so
 * later writes to either side stay separate; partitionTable is the only array shared by reference.
 */
package audio.mp3;

public final class GranuleInfo {
    public int partLength;
    public int partStart;

    public int quantStep;
    public int huffBits;
    public int totalBits;
    public int stepBase;
    public int sideBits;

    public int tableRef;
    public int offsetValue;
    public int extraBits;

    /**
     * sfbStart, sfbLength, scaleFactors, bandWidths and bandWindows all have 39 slots, so a band
     * index that is valid for one of them is valid for all of them.
     */
    public int[] sfbStart = new int[39];
    public int[] sfbLength = new int[39];
    public int mixedFlag;

    public int countOne;

    public float gainScale;

    public int blockTypeCode;
    public int sfbCount;
    /**
     * This array has four slots and subblockGains has three; they are separate arrays, and
     * copyFrom clones each one on its own.
     */
    public int[] subblockGain = new int[4];

    /**
     * spectrumIndex, spectrum and quantized each hold 576 entries, one per spectral line, and
     * share that bound.
     */
    public int[] spectrumIndex = new int[576];

    public int preflag;
    public int scalefacScale;
    public int windowSwitch;

    public int[] scaleFactors = new int[39];
    public float[] spectrum = new float[576];
    public int bigValues;
    public int[] bandCounts = new int[4];

    public int[] tableSelect = new int[4];
    public int region0Count;
    public int region1Count;

    public int[] subblockGains = new int[3];

    // What the encoder's quantizer and bit counter keep per granule.
    public int[] quantized = new int[576];
    public float maxPow;
    public int count1;
    public int globalGain;
    public int scaleCompress;
    public int blockType;
    public int scaleShift;
    public int count1Table;
    public int longBandEnd;
    public int shortBandStart;
    public int psyLongEnd;
    public int bandCount;
    public int psyBandCount;
    public int bandDivide;
    public int[] bandWidths = new int[39];
    public int[] bandWindows = new int[39];
    public int count1Bits;
    /**
     * This field has no initializer, so it is null on a new instance, and copyFrom passes that
     * null through unchanged.
     */
    public int[] partitionTable;
    public int[] scaleLengths = new int[4];
    public int maxNonzero;

    // Copies every field from other; arrays are cloned rather than shared.
    public final void copyFrom(GranuleInfo other) {
        // Each array field is replaced by a fresh clone rather than filled in place, so a caller
        // still holding this object's old spectrum or other array keeps the values from before the
        // copy. A null other, or a null array in it, stops the call with a NullPointerException
        // partway through, and only the fields assigned before that point have been replaced.
        this.spectrum = other.spectrum.clone();
        this.spectrumIndex = other.spectrumIndex.clone();
        this.scaleFactors = other.scaleFactors.clone();
        this.gainScale = other.gainScale;
        this.blockTypeCode = other.blockTypeCode;
        this.windowSwitch = other.windowSwitch;
        this.sfbCount = other.sfbCount;
        this.subblockGain = other.subblockGain.clone();
        this.preflag = other.preflag;
        this.scalefacScale = other.scalefacScale;
        this.subblockGains = other.subblockGains.clone();
        this.tableSelect = other.tableSelect.clone();
        this.region0Count = other.region0Count;
        this.region1Count = other.region1Count;
        this.partLength = other.partLength;
        this.partStart = other.partStart;
        this.quantStep = other.quantStep;
        this.huffBits = other.huffBits;
        this.totalBits = other.totalBits;
        this.stepBase = other.stepBase;
        this.sideBits = other.sideBits;
        this.tableRef = other.tableRef;
        this.offsetValue = other.offsetValue;
        this.extraBits = other.extraBits;
        this.sfbStart = other.sfbStart.clone();
        this.sfbLength = other.sfbLength.clone();
        this.mixedFlag = other.mixedFlag;
        this.bigValues = other.bigValues;
        this.bandCounts = other.bandCounts.clone();
        this.countOne = other.countOne;
        this.quantized = other.quantized.clone();
        this.maxPow = other.maxPow;
        this.count1 = other.count1;
        this.globalGain = other.globalGain;
        this.scaleCompress = other.scaleCompress;
        this.blockType = other.blockType;
        this.scaleShift = other.scaleShift;
        this.count1Table = other.count1Table;
        this.longBandEnd = other.longBandEnd;
        this.shortBandStart = other.shortBandStart;
        this.psyLongEnd = other.psyLongEnd;
        this.bandCount = other.bandCount;
        this.psyBandCount = other.psyBandCount;
        this.bandDivide = other.bandDivide;
        this.bandWidths = other.bandWidths.clone();
        this.bandWindows = other.bandWindows.clone();
        this.count1Bits = other.count1Bits;
        // The partition table is one of the shared constant tables, so it is not copied.
        this.partitionTable = other.partitionTable;
        this.scaleLengths = other.scaleLengths.clone();
        this.maxNonzero = other.maxNonzero;
    }
}
