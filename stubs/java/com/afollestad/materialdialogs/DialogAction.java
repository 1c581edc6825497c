package com.afollestad.materialdialogs;

/**
 * Stand-in for material-dialogs 0.9.x (not served in an AndroidX form): the button a callback is for.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
