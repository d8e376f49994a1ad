package com.ixtedex.video.events;

/**
 * Asks the player screen to show the system bars again; the controls re-fit their margins.
 */
public class ExitFullScreenRequest {
}
