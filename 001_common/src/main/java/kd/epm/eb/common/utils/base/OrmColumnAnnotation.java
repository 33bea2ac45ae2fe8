/*
 * Marks a field with the column it maps to; kept at run time so DbUtils can read it by reflection.
 */
package kd.epm.eb.common.utils.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * OrmBuilder：字段对应的列名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OrmColumnAnnotation {

    /**
     * DbUtils.getInstance looks this name up in lower case.
     */
    String value();
}
