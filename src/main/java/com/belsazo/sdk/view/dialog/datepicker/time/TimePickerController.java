/*
 * Declares what the time picker's views ask their host for: accent color, theme and hour mode,
 * AM/PM availability, range checks, rounding of Timepoints, and vibration.
 */
package com.belsazo.sdk.view.dialog.datepicker.time;

public interface TimePickerController {
    int getAccentColor();

    boolean isThemeDark();

    boolean is24HourMode();

    boolean isAmDisabled();

    boolean isPmDisabled();

    boolean isOutOfRange(Timepoint time, int index);

    Timepoint roundToNearest(Timepoint time, Timepoint.TYPE enteredZeroStart);

    void tryVibrate();
}
