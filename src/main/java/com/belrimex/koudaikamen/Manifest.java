/*
 * Holds permission name strings: the app's own JPush message permission and external storage
 * write.
 */
package com.belrimex.koudaikamen;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.belrimex.koudaikamen.permission.JPUSH_MESSAGE";
    public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
  }
}
