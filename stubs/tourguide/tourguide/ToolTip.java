// Small replacement for the tour guide library's tooltip settings, as these sources use it.
package tourguide.tourguide;

import android.view.Gravity;

/**
 * The title and description of a guide step; the gravity places them beside the target (TOP above
 * it, BOTTOM below it; START, END or CENTER_HORIZONTAL along it).
 */
public class ToolTip {

    CharSequence mTitle;
    CharSequence mDescription;
    int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public ToolTip setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(CharSequence description) {
        mDescription = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
