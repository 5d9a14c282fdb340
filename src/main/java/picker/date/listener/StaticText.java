/*
 * Formattable that returns its fixed text as is, with no unit or padding.
 */
package picker.date.listener;

public class StaticText implements Formattable {

    public String text;

    public StaticText(String text) {
        this.text = text;
    }

    @Override
    public String format() {
        return text;
    }
}
