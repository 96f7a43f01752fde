// Small replacement for the content providers library's AbstractProvider, as these sources use it.
package me.everything.providers.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the app's providers: queries a content URI for the mapped columns of an entity class.
 */
public abstract class AbstractProvider {

    protected final Context context;

    protected AbstractProvider(Context context) {
        this.context = context;
    }

    protected <T extends Entity> Data<T> getContentTableData(Uri uri, Class<T> cls) {
        return getContentTableData(uri, null, null, null, cls);
    }

    /**
     * @return the matching rows, or null when the provider gives no cursor
     */
    protected <T extends Entity> Data<T> getContentTableData(Uri uri, String selection, String[] selectionArgs, String sortOrder, Class<T> cls) {
        Cursor cursor = context.getContentResolver().query(uri, Entity.getColumns(cls), selection, selectionArgs, sortOrder);
        return cursor == null ? null : new Data<>(cursor, cls);
    }

    /**
     * @return the first matching row, or null when there is none
     */
    protected <T extends Entity> T getContentRowData(Uri uri, String selection, String[] selectionArgs, String sortOrder, Class<T> cls) {
        Cursor cursor = context.getContentResolver().query(uri, Entity.getColumns(cls), selection, selectionArgs, sortOrder);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? Entity.create(cursor, cls) : null;
        } finally {
            cursor.close();
        }
    }
}
