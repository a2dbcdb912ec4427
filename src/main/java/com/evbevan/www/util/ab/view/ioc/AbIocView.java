package com.evbevan.www.util.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：AbActivity.setAbContentView binds the field to findViewById(id). When click is set,
 * a tap on the view calls the activity's public method of that name taking (View).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {

	int id();

	String click() default "";
}
