package remote;

import java.util.concurrent.Callable;

/**
 * Runs a fetch attempt up to three times, waiting 1 s and then 2 s between attempts. An attempt
 * answers whether it got a config; one that throws counts as failed, except a
 * RemoteConfigException, which ends the fetch.
 */
public final class Retries {

    private Retries() {
    }

    /** Answers whether an attempt succeeded; false when all of them failed. */
    public static boolean run(Object attempt) throws InterruptedException, RemoteConfigException {
        long waitMillis = 1000L;
        for (int i = 0; i < 3; i++) {
            try {
                if (Boolean.TRUE.equals(((Callable<Boolean>) attempt).call())) {
                    return true;
                }
            } catch (RemoteConfigException | InterruptedException e) {
                throw e;
            } catch (Exception e) {
                // A failed attempt is tried again.
            }
            if (i < 2) {
                Thread.sleep(waitMillis);
                waitMillis *= 2;
            }
        }
        return false;
    }
}
