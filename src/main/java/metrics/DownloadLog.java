package metrics;

/** The details of a download event: the record of its name, sizes and times. */
public final class DownloadLog {

    public final Object record;

    public DownloadLog(Object record) {
        this.record = record;
    }
}
