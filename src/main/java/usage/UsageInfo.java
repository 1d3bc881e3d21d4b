package usage;

/** The model an SDK usage event reports: its hash, "NA" in the log when empty. */
public final class UsageInfo {

    public String hash;
}
