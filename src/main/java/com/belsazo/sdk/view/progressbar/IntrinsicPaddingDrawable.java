/*
 * Lets a drawable be told whether to apply its intrinsic padding.
 */
package com.belsazo.sdk.view.progressbar;

public interface IntrinsicPaddingDrawable {
    void setUseIntrinsicPadding(boolean value);

    boolean getUseIntrinsicPadding();
}
