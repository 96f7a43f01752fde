// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): marks a
// class read back without its unknown keys. The mapping ignores unknown keys for every class.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
