// Small replacement for the tour guide library's overlay settings, as these sources use it.
package tourguide.tourguide;

/**
 * How the dimmed layer of a guide step shows its target: through a circular or a rectangular hole.
 */
public class Overlay {

    public enum Style {
        Circle, Rectangle
    }

    Style mStyle = Style.Rectangle;

    public Overlay setStyle(Style style) {
        mStyle = style;
        return this;
    }
}
