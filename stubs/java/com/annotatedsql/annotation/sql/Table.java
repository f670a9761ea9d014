// Stand-in for the AnnotatedSQL library's @Table: marks a class as the schema of the named table.
// No annotation processor runs; the schema is written by hand in AppSchema.
package com.annotatedsql.annotation.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
