package com.dw.communication;

/**
 * What this phone offers the on-device engines: its memory in MiB, its primary ABI (chipset) and
 * whether the Jatayu engine library is present; for live calls also its performance tier (1 to 4),
 * low-power mode, echo canceler and the PowerManager its thermal state is read from.
 */
public final class DeviceCapabilities {
    public final int totalMemoryMb;
    public final int availableMemoryMb;
    public final String chipset;
    public final boolean supported;

    public int performanceTier;
    public Object powerManager;
    public boolean lowPowerMode;
    public boolean echoCancelerAvailable;

    public DeviceCapabilities(int totalMemoryMb, int availableMemoryMb, String chipset, boolean supported) {
        this.totalMemoryMb = totalMemoryMb;
        this.availableMemoryMb = availableMemoryMb;
        this.chipset = chipset;
        this.supported = supported;
    }

    /** Filled in by the call service as it probes the device. */
    public DeviceCapabilities(int performanceTier) {
        this(0, 0, "", false);
        this.performanceTier = performanceTier;
    }
}
