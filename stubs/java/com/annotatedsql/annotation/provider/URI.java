// Stand-in for the AnnotatedSQL library's @URI: marks the String constant that is a table's
// content URI path in the provider.
package com.annotatedsql.annotation.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface URI {
}
