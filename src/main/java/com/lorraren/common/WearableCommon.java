/*
 * Holds shared constants: preference keys and the string values those preferences take, integer
 * message codes, a ping interval and three ordered screen states. Nothing here has state or
 * behavior; callers compare stored preference strings against these values, so changing a value
 * breaks any setting already saved under it.
 */
package com.lorraren.common;

/**
 * Common constants for wearable widgets
 */
public class WearableCommon {
    /**
     * As static final compile-time constants set to false, code guarded by if (DOLOG) or if
     * (DEBUG_BUILD) is dropped by javac, and flipping them requires recompiling every class that
     * reads them.
     */
    public static final boolean DOLOG = false;
    public static final boolean DEBUG_BUILD = false;

    public static final String PREF_CUTOUT_MARGIN = "cutout_margin";
    public static final String PREF_IGNORE_CUTOUTS = "ignore_cutouts";
    public static final String PREF_SIZING_SCREEN = "sizing_screen";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_TOP = "top";
    public static final String ALIGN_RIGHT = "right";
    public static final String ALIGN_BOTTOM = "bottom";
    public static final String PREF_WEAR_WF_SCREEN = "wear_wf";
    public static final String PREF_WEAR_WF_BACKGROUND = "wear_wf_background";
    public static final String PREF_WEAR_WF_HOTWORD_POSITION = "wear_wf_hotword_position";
    public static final String PREF_WEAR_WF_INTERVAL = "wear_wf_interval";
    public static final String PREF_WEAR_WF_NUDGE = "wear_wf_nudge";
    public static final String PREF_WEAR_WF_PEEK_CARDS = "wear_wf_peek_cards";
    public static final String PREF_WEAR_WF_SCREEN_OFF = "wear_wf_screen_off";
    public static final String PREF_WEAR_WF_DARKEN = "wear_wf_darken";
    public static final String PREF_WEAR_WF_STATUS_POSITION = "wear_wf_status_position";
    public static final String PREF_WEAR_WF_BT_DISCONNECT = "wear_wf_bt_disconnect";
    public static final String PEEK_NONE = "none";
    public static final String PEEK_SHORT = "short";
    public static final String PEEK_VARIABLE = "variable";
    /**
     * Holds the same string as BT_DISCONNECT_MESSAGE, so the default and the message option
     * compare equal.
     */
    public static final String BT_DISCONNECT_DEFAULT = "message";
    public static final String BT_DISCONNECT_DATE_TIME = "date_time";
    public static final String BT_DISCONNECT_WIDGET = "widget";
    public static final String BT_DISCONNECT_MESSAGE = "message";

    /**
     * Four consecutive, distinct codes; a new code must not reuse 100 to 103.
     */
    public static final int MESSAGE_RETRY = 100;
    public static final int MESSAGE_DONE = 101;
    public static final int MESSAGE_HIDE_PROGRESS = 102;
    public static final int MESSAGE_PING = 103;

    public static final int WEAR_PING_INTERVAL = 5000;

    public static final String PREF_PAYLOAD =
            "030605141100300912071C";

    /**
     * Ordered so numeric comparison ranks off below dim below on, e.g. state >= SCREEN_STATE_DIM
     * means the screen is not off.
     */
    public static final int SCREEN_STATE_OFF = 0;
    public static final int SCREEN_STATE_DIM = 1;
    public static final int SCREEN_STATE_ON = 2;


}
