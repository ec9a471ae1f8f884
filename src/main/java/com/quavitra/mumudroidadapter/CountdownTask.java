/*
 * Counts a Splash's countdown down by one on each run. While time remains it updates the skip
 * label with the seconds left, and when the count reaches zero it calls the listener's onClose.
 */
package com.quavitra.mumudroidadapter;

public final class CountdownTask implements Runnable {

    public final Splash splash;

    public CountdownTask(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        try {
            // The decrement comes first. A run at 6 shows the skip text followed by 5S, and the
            // run that takes it from 1 to 0 closes.
            if (--splash.countdown <= 0) {
                if (splash.listener != null) {
                    splash.listener.onClose();
                }
            } else {
                splash.skipView.setText(splash.activity.getString(R.string.quavitra_skip) + " " + splash.countdown + "S");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // keep ticking every second until the countdown ends, then reset it
            if (splash.countdown > 0) {
                splash.handler.postDelayed(splash.countdownTask, 1000);
            } else {
                // Restores the starting value that Splash sets, so a later countdown on this
                // Splash starts again from 6.
                splash.countdown = 6;
            }
        }
    }
}
