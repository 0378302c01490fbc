/*
 * Lets a drawable be switched to draw or hide its track.
 */
package com.belsazo.sdk.view.progressbar;

public interface ShowTrackDrawable {

    void setShowTrack(boolean value);

    boolean getShowTrack();
}
