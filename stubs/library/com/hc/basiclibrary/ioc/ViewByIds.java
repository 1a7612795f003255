/*
 * Stand-in for the maker's helper library (not served by any registry): the field named name[i]
 * is filled from the view of id value[i]. ViewUtils applies it.
 */
package com.hc.basiclibrary.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewByIds {
    String[] name();

    int[] value();
}
