/*
 * Exposes the package's C2D_MESSAGE permission name as a constant.
 */
package com.talvitix.chevrolet;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.talvitix.chevrolet.permission.C2D_MESSAGE";
  }
}
