// Small replacement for the content providers library's EnumInt, as these sources use it.
package me.everything.providers.core;

/**
 * Marks an enum of an entity whose values are stored as ints.
 */
public interface EnumInt {
}
