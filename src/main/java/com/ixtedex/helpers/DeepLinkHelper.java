package com.ixtedex.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixtedex.ui.events.NavigationEvent;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * This helper class parses an incoming intent uri and creates the actions the app
 * must perform to route the user to the intended destination as per the deeplink url.
 * Performs actions for video playback and navigation to the tag or category node.
 */
public class DeepLinkHelper {

    /**
     * Actions of the most recently parsed deeplink. Each parseURI with data replaces the whole
     * set.
     */
    private static DeepLinkActionSet sActionSet;

    /**
     * Use this to parse a valid intent and initialize the actions for deeplink.
     *
     * @param intent The Intent doing the deeplink navigation
     */
    public static void parseURI(Intent intent) {
        // An intent without data leaves the previous action set in place.
        if (intent != null && intent.getData() != null) {
            sActionSet = new DeepLinkActionSet(intent.getData());
        }
    }

    /**
     * @return true if there are actions that must be performed for a deep-linked
     * intent.
     */
    public static boolean hasPendingDeepLinkActions() {
        return sActionSet != null && sActionSet.hasPendingDeepLinkActions();
    }

    /**
     * Performs the {@link DeepLinkAction} that matches the desired action type
     *
     * @param actionType the desired action type to perform
     */
    public static void performDeepLinkAction(int actionType) {
        // Does nothing until a deeplink has been parsed.
        if (sActionSet != null) {
            sActionSet.performDeepLinkAction(actionType);
        }
    }

    /**
     * This class parses the deep-link uri and generates the {@link DeepLinkAction}'s that
     * must be performed in the right order.
     */
    public static class DeepLinkActionSet {
        private final Uri uri;

        private ArrayList<DeepLinkAction> actions = new ArrayList<>();

        /**
         * The Constructor that parses a deep-link uri and create the {@link DeepLinkAction}'s
         * for performing deep-link navigation.
         *
         * @param deeplink the deep-link uri
         */
        public DeepLinkActionSet(Uri deeplink) {

            uri = deeplink;
            actions.clear();

            //since the video has a code, we must first navigate to the node
            Logger.d("[DP] DeeplinkActionSet", "received deeplink intent::" + deeplink);
            Logger.d("[DP] DeeplinkActionSet", "received deeplink intent host::" + deeplink.getHost());
            Logger.d("[DP] DeeplinkActionSet", "received deeplink intent scheme::" + deeplink.getScheme());
            Logger.d("[DP] DeeplinkActionSet", "received deeplink intent path::" + deeplink.getPath());
            Logger.d("[DP] DeeplinkActionSet", "received deeplink last path" + deeplink.getLastPathSegment());

            String path = deeplink.getPath();
            String host = deeplink.getHost();

            if (deeplink.getScheme() != null && deeplink.getScheme().equals("http")) {
                // A video link needs the video's code after "/video/".
                if (path.contains("/video/") && deeplink.getPathSegments().size() > 1) {
                    actions.clear();
                    if (path.contains("/tag/")) {
                        // Navigation is queued before playback, so the target node is shown before
                        // the video starts.
                        actions.add(buildNavAction(NavigationEvent.NAV_SECTION.TAG_DETAIL_FRAGMENT, deeplink));
                        actions.add(buildPlaybackAction(deeplink));
                    } else {
                        actions.add(buildNavAction(NavigationEvent.NAV_SECTION.USER_FEED, deeplink));
                        actions.add(buildPlaybackAction(deeplink));
                    }
                } else if (path.contains("/browse/")) {
                    //if path segments size is only two we're deeplinking to category
                    if (deeplink.getPathSegments().size() < 3) {
                        Logger.d("[DP] DeeplinkActionSet", "deeplinking to category");
                        actions.add(buildNavAction(NavigationEvent.NAV_SECTION.TAG_CATEGORY, deeplink));
                    } else {
                        Logger.d("[DP] DeeplinkActionSet", "deeplinking to category detail");
                        actions.add(buildNavAction(NavigationEvent.NAV_SECTION.TAG_DETAIL_FRAGMENT, deeplink));
                    }
                }
            } else {
                if (host == null) {
                    Logger.e("[DP] DeeplinkActionSet", "invalid uri for::" + deeplink + " no host found");
                } else {
                    // A video link needs the video's code as its first path segment.
                    if (host.equalsIgnoreCase("video") && !deeplink.getPathSegments().isEmpty()) {
                        actions.clear();
                        Logger.d("[DP] DeeplinkActionSet", "parsing video deeplink");
                        if (path.contains("/tag/")) {
                            actions.add(buildNavAction(NavigationEvent.NAV_SECTION.TAG_DETAIL_FRAGMENT, deeplink));
                            actions.add(buildPlaybackAction(deeplink));
                        } else {
                            actions.add(buildNavAction(NavigationEvent.NAV_SECTION.USER_FEED, deeplink));
                            actions.add(buildPlaybackAction(deeplink));
                        }
                    } else if (host.equalsIgnoreCase("browse")) {
                        // The threshold is one lower than in the http branch because "browse" is
                        // the host, not a path segment.
                        if (deeplink.getPathSegments().size() < 2) {
                            Logger.d("[DP] DeeplinkActionSet", "deeplinking to category");
                            actions.add(buildNavAction(NavigationEvent.NAV_SECTION.TAG_CATEGORY, deeplink));
                        } else {
                            Logger.d("[DP] DeeplinkActionSet", "deeplinking to category detail");
                            actions.add(buildNavAction(NavigationEvent.NAV_SECTION.TAG_DETAIL_FRAGMENT, deeplink));
                        }
                    }
                }
            }
        }

        /**
         * actionType 1 marks playback and 0 marks navigation. Callers pass these same numbers to
         * performDeepLinkAction.
         */
        private DeepLinkAction buildPlaybackAction(Uri deeplink) {
            DeepLinkAction action = new DeepLinkAction();
            action.actionType = 1;
            action.navSection = NavigationEvent.NAV_SECTION.VIDEO_PLAYBACK;
            action.args = new Bundle();

            String itemId = deeplink.getPathSegments().get(0);

            if (deeplink.getScheme().equals("http")) {
                itemId = deeplink.getPathSegments().get(1);
            }

            action.itemId = itemId;
            action.args.putString("extraItemId", itemId);

            //now lets parse other possible aguments like timecode, and autoplay
            parseArguments(action.args, deeplink);

            return action;
        }

        private DeepLinkAction buildNavAction(NavigationEvent.NAV_SECTION section, Uri deeplink) {
            DeepLinkAction action = new DeepLinkAction();
            action.actionType = 0;
            action.navSection = section;
            action.args = new Bundle();

            List<String> pathSegments = deeplink.getPathSegments();

            int pathSize = pathSegments.size();
            if (deeplink.getScheme().equalsIgnoreCase("http")) {
                if (pathSize < 3) {
                    //category node
                    action.args.putString("extraTagCategory", deeplink.getLastPathSegment());
                    action.args.putString("extraTagId", deeplink.getLastPathSegment());
                } else if (pathSize < 5) {
                    //tag detail node
                    action.args.putString("extraTagCategory", pathSegments.get(1));
                    action.args.putString("extraTagId", deeplink.getLastPathSegment());
                } else if (pathSize >= 5) {
                    //nested tag detail node
                    action.args.putString("extraTagCategory", pathSegments.get(3));
                    action.args.putString("extraTagId", deeplink.getLastPathSegment());
                }
            } else {
                if (pathSize < 2) {
                    //category node
                    action.args.putString("extraTagCategory", deeplink.getLastPathSegment());
                    action.args.putString("extraTagId", deeplink.getLastPathSegment());
                } else if (pathSize < 4) {
                    //tag detail node
                    action.args.putString("extraTagCategory", pathSegments.get(0));
                    action.args.putString("extraTagId", deeplink.getLastPathSegment());
                } else if (pathSize >= 4) {
                    //nested tag detail node
                    action.args.putString("extraTagCategory", pathSegments.get(2));
                    action.args.putString("extraTagId", deeplink.getLastPathSegment());
                }
            }

            return action;
        }

        private void parseArguments(Bundle args, Uri deeplink) {
            if (args != null) {
                int timeCode = 0;
                boolean autoplay = false;
                String timecodeText = deeplink.getQueryParameter("timecode");
                String autoplayText = deeplink.getQueryParameter("autoplay");

                // A timecode that is not numeric counts as none.
                try {
                    timeCode = timecodeText == null ? 0 : Integer.parseInt(timecodeText);
                } catch (NumberFormatException e) {
                    // timeCode stays 0
                }
                // Only the exact lowercase "true" turns autoplay on.
                autoplay = "true".equals(autoplayText);

                args.putInt("extraTimeCode", timeCode);
                args.putBoolean("extraAutoplay", autoplay);
            }
        }

        public boolean hasPendingDeepLinkActions() {

            // Reads the static current set rather than this instance. It is true only when that
            // set holds at least one action.
            return sActionSet != null &&
                    sActionSet.actions != null &&
                    sActionSet.actions.size() > 0;
        }

        /**
         * Consumes only the first queued action of the given type, so each action fires once. The
         * break right after remove keeps the for-each iterator from throwing
         * ConcurrentModificationException.
         */
        public void performDeepLinkAction(int actionType) {
            for (DeepLinkAction deepLinkAction : actions) {
                if (deepLinkAction.actionType == actionType) {
                    actions.remove(deepLinkAction);
                    deepLinkAction.performAction(actionType);
                    break;
                }
            }
        }
    }

    /**
     * This class wraps the Action and allows easy performance and reading of these actions for
     * deep-linking to video nodes.
     */
    public static class DeepLinkAction {
        public NavigationEvent.NAV_SECTION navSection;

        public Bundle args;

        public String itemId;

        public int actionType;

        public void performAction(int actionType) {
            // Posts a NavigationEvent carrying the args bundle, and only when the requested type
            // matches.
            if (this.actionType == actionType) {
                Logger.d("[DP] deeplinkAction", "performing action for navSection::" + navSection);
                NavigationEvent navEvent = new NavigationEvent(actionType, navSection, args);
                EventBus.getDefault().post(navEvent);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DeepLinkAction{");
            sb.append("navSection=").append(navSection);
            sb.append(", args=").append(args);
            sb.append(", itemId='").append(itemId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
