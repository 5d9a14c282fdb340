/*
 * Date or time component that formats its number with a unit suffix, padding values below ten with
 * a zero.
 */
package picker.date;

import java.util.Locale;

import picker.date.listener.Formattable;

public class DateValue implements Formattable {

    public int unit;
    public int value;

    public DateValue(int unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    @Override
    public String format() {
        // Examples: unit 1 with value 5 gives "05月", and unit 3 with value 12 gives "12时". An
        // unknown unit uses an empty format string and yields "".
        return String.format(Locale.CHINA, unitLabel(),
                value < 10 ? "0" + value : "" + value);
    }

    // unit: 0 year, 1 month, 2 day, 3 hour, 4 minute
    public final String unitLabel() {
        switch (unit) {
            case 0:
                return "%s年";
            case 1:
                return "%s月";
            case 2:
                return "%s日";
            case 3:
                return "%s时";
            case 4:
                return "%s分";
            default:
                return "";
        }
    }

    public int getValue() {
        return value;
    }

}
