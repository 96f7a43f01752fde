// Small replacement for the content providers library's FieldMapping, as these sources use it.
package me.everything.providers.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity field to a column of the provider's rows, read as the given physical type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldMapping {

    String columnName();

    PhysicalType physicalType();

    enum PhysicalType {
        String, Long, Int
    }
}
