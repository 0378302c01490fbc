package com.belsazo.sdk.view.dialog.material;

/**
 * A list of possible actions that the user can perform within a dialog.
 */
public enum DialogAction {
    /**
     * The button that was pressed, passed to dialog callbacks.
     */
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
