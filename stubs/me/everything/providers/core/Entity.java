// Small replacement for the content providers library's Entity, as these sources use it.
package me.everything.providers.core;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a content provider: each instance field annotated with FieldMapping (and not with
 * IgnoreMapping) is read from its column.
 */
public class Entity {

    /**
     * @return the column names of the mapped fields of cls, for use as a query projection
     */
    public static String[] getColumns(Class<?> cls) {
        List<Field> fields = mappedFields(cls);
        String[] columns = new String[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = fields.get(i).getAnnotation(FieldMapping.class).columnName();
        }
        return columns;
    }

    /**
     * @return a new cls with each mapped field read from the cursor's current row; a field whose
     * column is missing or null keeps its default value
     */
    public static <T extends Entity> T create(Cursor cursor, Class<T> cls) {
        try {
            T entity = cls.newInstance();
            for (Field field : mappedFields(cls)) {
                FieldMapping mapping = field.getAnnotation(FieldMapping.class);
                int index = cursor.getColumnIndex(mapping.columnName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                switch (mapping.physicalType()) {
                    case String:
                        field.set(entity, cursor.getString(index));
                        break;
                    case Long:
                        field.set(entity, cursor.getLong(index));
                        break;
                    case Int:
                        field.set(entity, cursor.getInt(index));
                        break;
                }
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create " + cls.getName(), e);
        }
    }

    private static List<Field> mappedFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(IgnoreMapping.class)
                        || !field.isAnnotationPresent(FieldMapping.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
