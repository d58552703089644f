package com.fyber.mediation;

/**
 * Versions of the mediation annotations.
 */
public final class AnnotationsInfo {

    /**
     * Version of the Compiler used to generate the annotations
     */
    public static final String ANNOTATIONS_COMPILER_VERSION = "1.5.0";

    /**
     * Version of the Annotations used on the code base
     */
    public static final String ANNOTATIONS_VERSION = "1.3.0";
}
