package com.tordeno.dev.raz0r;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Marks Java methods that are called from the native code.
@Retention(RetentionPolicy.CLASS)
public @interface CalledFromNative {}
