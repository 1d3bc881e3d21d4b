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

    public int[] sfbStart = new int[39];
    public int[] sfbLength = new int[39];
    public int mixedFlag;

    public int countOne;

    public float gainScale;

    public int blockTypeCode;
    public int sfbCount;
    public int subblockGain;

    public int[] spectrumIndex = new int[576];

    public int preflag;
    public int scalefacScale;
    public int windowSwitch;

    public int[] scaleFactors = new int[39];
    public float[] spectrum = new float[576];
    public int[] bigValues;
    public int[] bandCounts = new int[4];

    public int[] tableSelect = new int[4];
    public int region0Count;
    public int region1Count;

    public int[] subblockGains = new int[3];

    // Copies every field from other; arrays are cloned rather than shared.
    public final void copyFrom(GranuleInfo other) {
        this.spectrum = other.spectrum.clone();
        this.spectrumIndex = other.spectrumIndex.clone();
        this.scaleFactors = other.scaleFactors.clone();
        this.gainScale = other.gainScale;
        this.blockTypeCode = other.blockTypeCode;
        this.windowSwitch = other.windowSwitch;
        this.sfbCount = other.sfbCount;
        this.subblockGain = other.subblockGain;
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
        this.bigValues = other.bigValues.clone();
        this.bandCounts = other.bandCounts.clone();
        this.countOne = other.countOne;
    }
}
