/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package com.zenneto.ford;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zenneto.ford.permission.C2D_MESSAGE";
  }
}
