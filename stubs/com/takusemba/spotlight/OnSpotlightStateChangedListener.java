// Stand-in for Spotlight v1 (com.github.takusemba:spotlight:1.8.0), which no registry serves.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {

    void onStarted();

    void onEnded();
}
