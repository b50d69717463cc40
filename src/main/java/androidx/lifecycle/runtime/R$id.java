/*
 * Holds a single id resource identifier, assigned once when the class loads.
 */
package androidx.lifecycle.runtime;

public final class R$id {
   public static final int a;

   static {
      a = 2131363684;
   }
}
