/*
 * Contract for values that render themselves as display text through format().
 */
package picker.date.listener;

public interface Formattable {

    String format();

}
