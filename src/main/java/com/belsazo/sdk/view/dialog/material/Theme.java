package com.belsazo.sdk.view.dialog.material;

/**
 * Defines a theme to be used by a dialog.
 */
public enum Theme {
    /**
     * Colour scheme a dialog is built with.
     */
    LIGHT,
    DARK
}
