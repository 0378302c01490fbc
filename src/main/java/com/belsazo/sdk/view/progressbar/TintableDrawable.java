/*
 * Tint contract for drawables: a single color, a ColorStateList that may be null, or a non-null
 * PorterDuff blending mode.
 */
package com.belsazo.sdk.view.progressbar;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface TintableDrawable {

    void setTint(@ColorInt int tintColor) ;

    void setTintList(@Nullable ColorStateList tint);

    void setTintMode(@NonNull PorterDuff.Mode tintMode);
}
