/**
 * Stand-in for @Subscriber of AndroidEventBus (org.simple.eventbus), which no registry serves:
 * marks a one-parameter method of a registered object as a receiver of posted events whose
 * class fits the parameter and whose tag equals {@link #tag()}.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /** tag of events posted without one */
    String DEFAULT_TAG = "default_tag";

    String tag() default DEFAULT_TAG;

    ThreadMode mode() default ThreadMode.MAIN;
}
