/*
 * Runtime field annotation that DebugUtil.attach finds by reflection on TextView fields, choosing
 * which sample text and length to show.
 */
package com.alvirio.chad.debugview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DebugText {

    /**
     * INPUT_TYPE makes DebugUtil infer the type from the field name first, then from the view's
     * input type.
     */
    DebugTextType type() default DebugTextType.INPUT_TYPE;

    Size size() default Size.ANY;
}
