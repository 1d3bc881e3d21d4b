package metrics;

import support.ModelKind;

/** What a model download event reports, and whether its duration and elapsed time are logged. */
public final class DownloadInfo {

    public ModelKind modelKind;
    public String modelName;
    public Object detail;
    public long size;
    public boolean logDuration;
    public boolean logElapsed;
}
