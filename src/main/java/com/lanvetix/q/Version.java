/*
 * Exposes the program version as one constant string, readable without creating an instance.
 */
package com.lanvetix.q;

public class Version extends QObject
{
    public static final String VERSION = "2.0.0";
}
