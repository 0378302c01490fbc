package com.belsazo.sdk.view.dialog.material.internal;

import com.belsazo.sdk.view.dialog.material.MaterialDialog;

/**
 * Provides necessary methods for dialog adapters.
 */
public interface MDAdapter {
    /**
     * @param dialog The dialog holding this adapter.
     */
    void setDialog(MaterialDialog dialog);
}
