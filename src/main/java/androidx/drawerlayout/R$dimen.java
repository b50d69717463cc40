/*
 * Holds a single dimension resource identifier, assigned once when the class loads.
 */
package androidx.drawerlayout;

public final class R$dimen {
   public static final int a;

   static {
      a = 2131165324;
   }
}
