/*
 * Refreshes the holder's player service state, then its display, in that order, each time it runs.
 */
package com.mivorio.dev137436.app238723;

final class ServiceRefreshTask implements Runnable {
    final PlayerHolder holder;

    ServiceRefreshTask(PlayerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.player.refreshService();
        holder.player.refreshDisplay();
    }
}
