/*
 * Marks a class with property names in order and is kept at runtime so reflection can read them.
 */
package org.dratevel.mbs.api.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PropertyOrder AnnotationType
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PropertyOrder {
	String[] value();
}
