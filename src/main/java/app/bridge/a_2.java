package app.bridge;

/**
 * The ramp of an automatic scroll: it ramps up over b ms after start (e) and down over i ms after
 * stop (g, -1 while running) from value h; f is the last step time, d the target speed.
 */
public final class a_2 {

    public final int b;
    public float d;
    public long e = Long.MIN_VALUE;
    public long f;
    public long g = -1L;
    public float h;
    public int i;

    public a_2(int rampUpMs, int rampDownMs, float speed) {
        this.b = rampUpMs;
        this.i = rampDownMs;
        this.d = speed;
    }

    private static float clamp(float value) {
        return value < 0f ? 0f : Math.min(value, 1f);
    }

    /** The ramp value at the time: 0 to 1 while ramping up, then back down after stop. */
    public float a(long now) {
        if (now < e) {
            return 0f;
        }
        if (g < 0 || now < g) {
            return clamp((now - e) / (float) b) * 0.5f;
        }
        return (1f - h) + h * clamp((now - g) / (float) i);
    }
}
