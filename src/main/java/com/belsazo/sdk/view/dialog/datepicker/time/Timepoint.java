package com.belsazo.sdk.view.dialog.datepicker.time;

/**
 * A time of the time picker, as TimePickerController names it: only the type that roundToNearest
 * takes is here.
 */
public class Timepoint {

    /**
     * Has no constants, so null is the only value a TYPE parameter can take.
     */
    public enum TYPE {
    }
}
