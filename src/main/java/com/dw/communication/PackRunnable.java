/*
 * Runnable for a pack: action 0 calls the pack's startTopUp, and any other action calls the static
 * topUp with the pack.
 */
package com.dw.communication;

public final class PackRunnable implements Runnable {
    public final int action;
    public final PrinceArtPack pack;

    public PackRunnable(PrinceArtPack pack, int action) {
        this.action = action;
        this.pack = pack;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                this.pack.startTopUp();
                break;
            default:
                PrinceArtPack.topUp(this.pack);
                break;
        }
    }
}
