/*
 * Holds a single attribute resource identifier, assigned once when the class loads.
 */
package androidx.drawerlayout;

public final class R$attr {
   public static final int a;

   static {
      a = 2130969036;
   }
}
