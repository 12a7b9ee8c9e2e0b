/*
 * Stand-in for the afinal library's @ViewInject, which no registry serves:
 * marks a field to be set to the view with the given id, and names the
 * public method(View) that a click on that view calls.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
