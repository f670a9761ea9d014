// Stand-in for the AnnotatedSQL library's @Column: marks a String constant as the name of a table
// column of the given SQLite type.
package com.annotatedsql.annotation.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Column {
    Type type();

    enum Type {
        INTEGER,
        TEXT
    }
}
