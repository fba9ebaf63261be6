// Stand-in for the ir.hamsaa.persiandatepicker library (Listener), which no registry serves.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Told of the date picked in a PersianDatePickerDialog, and of the dialog going away.
 */
public interface Listener {

    void onDateSelected(PersianCalendar persianCalendar);

    void onDisimised();
}
