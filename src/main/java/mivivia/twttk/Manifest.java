/*
 * Holds the permission name strings as constants: two platform SIP permissions and one
 * package-specific push permission.
 */
package mivivia.twttk;

public final class Manifest {
  public static final class permission {
    public static final String CONFIGURE_SIP="android.permission.CONFIGURE_SIP";

    public static final String JPUSH_MESSAGE="mivivia.twttk.permission.JPUSH_MESSAGE";

    public static final String USE_SIP="android.permission.USE_SIP";
  }
}
