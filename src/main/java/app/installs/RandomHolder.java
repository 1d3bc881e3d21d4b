package app.installs;

import java.security.SecureRandom;

/** The random source new installation ids are drawn from. */
public final class RandomHolder {
    public static final SecureRandom random = new SecureRandom();
}
