/*
 * Holds the app's custom permission name as a compile-time string constant, nested under
 * permission.
 */
package com.galtato.app;

public final class Manifest
{
    public static final class permission
    {

        public static final String C2D_MESSAGE = "com.galtato.permission.C2D_MESSAGE";

    }
}
