package com.ixtedex.video.events;

/**
 * Asks the player screen to hide the system bars. Honoured in landscape only.
 */
public class EnterFullscreenRequest {
}
