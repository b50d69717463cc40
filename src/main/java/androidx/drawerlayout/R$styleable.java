/*
 * Holds six integer-array resource tables and one int constant, all assigned in the static
 * initializer when the class loads. The arrays are sized by their initializers: a has five
 * entries, b one, d eight, e ten, f twelve and g two.
 */
package androidx.drawerlayout;

public final class R$styleable {
   public static final int[] a;
   public static final int[] e;
   public static final int c;
   public static final int[] d;
   public static final int[] g;
   public static final int[] f;
   public static final int[] b;

   static {
      c = 0;
      a = new int[]{16843173, 16843551, 16844359, 2130968634, 2130969288};
      b = new int[]{2130969047};
      d = new int[]{2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174};
      e = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969165, 2130969175, 2130969176, 2130969177, 2130970059};
      f = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      g = new int[]{16843173, 16844052};
   }
}
