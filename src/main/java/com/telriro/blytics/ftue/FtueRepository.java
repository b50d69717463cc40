package com.telriro.blytics.ftue;

/**
 * Records, per view code, whether an ftue view was already shown.
 */
public interface FtueRepository {

    /**
     * Checks if ftue view with code <code>viewCode</code> has been shown previously.
     */
    boolean isShown(String viewCode);

    /**
     * Marks <code>viewCode</code> ftue view as shown.
     */
    void markShown(String viewCode);
}
