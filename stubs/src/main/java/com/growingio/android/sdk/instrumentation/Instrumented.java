// Stand-in for GrowingIO's @Instrumented marker (served by no registry): its build plugin marks the classes it
// instrumented; the mark has no effect at run time.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {}
