package com.quatelor.sunrise.common.task.categories;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a task as a background task, which runs beside the applications.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BackgroundTaskCategory {

    /**
     * @return whether the task is started automatically when the controller starts or restarts
     */
    boolean autoStart() default false;
}
