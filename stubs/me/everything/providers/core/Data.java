// Small replacement for the content providers library's Data, as these sources use it.
package me.everything.providers.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a provider query, read into entities of one class.
 */
public class Data<T extends Entity> {

    private final Class<T> mClass;
    private Cursor mCursor;
    private List<T> mList;

    public Data(Cursor cursor, Class<T> cls) {
        mCursor = cursor;
        mClass = cls;
    }

    /**
     * @return a modifiable list of every row; the first call reads the rows and closes the cursor
     */
    public List<T> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
            try {
                while (mCursor.moveToNext()) {
                    mList.add(Entity.create(mCursor, mClass));
                }
            } finally {
                mCursor.close();
                mCursor = null;
            }
        }
        return mList;
    }
}
