/*
 * Runtime retention is what lets ViewUtils find this annotation through reflection; it may be put
 * on fields only.
 */
package com.selmelia.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be set by {@link ViewUtils#inject} to the view with this id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
