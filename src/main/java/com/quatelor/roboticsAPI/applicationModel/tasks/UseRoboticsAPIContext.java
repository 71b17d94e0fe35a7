package com.quatelor.roboticsAPI.applicationModel.tasks;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Enables {@link RoboticsAPIContext} for a {@link RoboticsAPITask}. The annotation is inherited, so subclasses
 * of an annotated {@link RoboticsAPITask} can use {@link RoboticsAPITask#getContext()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
public @interface UseRoboticsAPIContext {
  /**
   * URL of the application's configuration file.
   * @return configuration file URL
   */
  public String configFileUrl() default "RoboticsAPI.config.xml";
}
