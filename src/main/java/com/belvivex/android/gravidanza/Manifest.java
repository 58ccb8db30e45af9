package com.belvivex.android.gravidanza;

/** Wrapper class for the permissions. */
public final class Manifest {
  /** Declares the permissions of the app. */
  public static final class permission {
    /**
     * Permission names use the app package as their prefix, so they have to change with the
     * package name.
     */
    public static final String C2D_MESSAGE = "com.belvivex.android.gravidanza.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.belvivex.android.gravidanza.permission.MAPS_RECEIVE";
  }
}
