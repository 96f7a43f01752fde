// Small replacement for the tour guide library's pointer settings, as these sources use it.
package tourguide.tourguide;

import android.view.Gravity;

/**
 * The dot drawn on a guide step's target; the gravity places it within the target's bounds.
 */
public class Pointer {

    int mGravity = Gravity.CENTER;

    public Pointer setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
