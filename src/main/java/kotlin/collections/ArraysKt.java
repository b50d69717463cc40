/*
 * Exposes static array helpers by passing each call, with its arguments unchanged, to a helper
 * class and returning that class's result. Most methods go to the superclass ArraysKt___ArraysKt;
 * c goes to ArraysKt__ArraysKt, and e, j, h, i, f, l, k and m go to ArraysKt___ArraysJvmKt. No
 * method adds checks, copies or state of its own, so how null, empty or out-of-range input is
 * handled is up to the delegate.
 */
package kotlin.collections;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ArraysKt extends ArraysKt___ArraysKt {
    /**
     * Each call names its helper class because this class extends ArraysKt___ArraysKt and
     * redeclares the same static signatures. An unqualified a0(array) here would bind to this
     * method and recurse until StackOverflowError.
     */
    public static final List a0(Object[] array) {
        return ArraysKt___ArraysKt.a0(array);
    }

    public static final char U(char[] array) {
        return ArraysKt___ArraysKt.U(array);
    }

    public static final List Z(Object[] array) {
        return ArraysKt___ArraysKt.Z(array);
    }

    public static final List x(Object[] array) {
        return ArraysKt___ArraysKt.x(array);
    }

    public static final Object V(Object[] array) {
        return ArraysKt___ArraysKt.V(array);
    }

    public static final int I(int[] array, int element) {
        return ArraysKt___ArraysKt.I(array, element);
    }

    public static final boolean s(int[] array, int element) {
        return ArraysKt___ArraysKt.s(array, element);
    }

    /**
     * p, R and S take boxed Float arrays, while z and C take primitive float[]. Java does not
     * convert between the two array kinds, so each must be called with the kind it declares.
     */
    public static final double p(Float[] array) {
        return ArraysKt___ArraysKt.p(array);
    }

    public static final int P(int[] array) {
        return ArraysKt___ArraysKt.P(array);
    }

    public static final float z(float[] array) {
        return ArraysKt___ArraysKt.z(array);
    }

    public static final int C(float[] array) {
        return ArraysKt___ArraysKt.C(array);
    }

    public static final int A(int[] array) {
        return ArraysKt___ArraysKt.A(array);
    }

    public static final Object Q(Object[] array) {
        return ArraysKt___ArraysKt.Q(array);
    }

    public static final Object B(Object[] array) {
        return ArraysKt___ArraysKt.B(array);
    }

    public static final int D(int[] array) {
        return ArraysKt___ArraysKt.D(array);
    }

    public static final Object F(Object[] array, int index) {
        return ArraysKt___ArraysKt.F(array, index);
    }

    public static final int E(Object[] array) {
        return ArraysKt___ArraysKt.E(array);
    }

    public static final Set c0(Object[] array) {
        return ArraysKt___ArraysKt.c0(array);
    }

    public static final Set b0(int[] array) {
        return ArraysKt___ArraysKt.b0(array);
    }

    public static final Float R(Float[] array) {
        return ArraysKt___ArraysKt.R(array);
    }

    public static final Float S(Float[] array) {
        return ArraysKt___ArraysKt.S(array);
    }

    /**
     * s, t, q, r and v each pair a primitive array with an element of the same type, one per type:
     * int, long, byte, char and short.
     */
    public static final boolean t(long[] array, long element) {
        return ArraysKt___ArraysKt.t(array, element);
    }

    public static final boolean q(byte[] array, byte element) {
        return ArraysKt___ArraysKt.q(array, element);
    }

    public static final boolean r(char[] array, char element) {
        return ArraysKt___ArraysKt.r(array, element);
    }

    public static final boolean v(short[] array, short element) {
        return ArraysKt___ArraysKt.v(array, element);
    }

    /**
     * T is declared to return a boxed Integer, so unlike P, A and D, which return int, its result
     * type allows null.
     */
    public static final Integer T(int[] array) {
        return ArraysKt___ArraysKt.T(array);
    }

    public static final List w(Object[] array, int size) {
        return ArraysKt___ArraysKt.w(array, size);
    }

    public static final String c(Object[] array) {
        return ArraysKt__ArraysKt.c(array);
    }

    public static final List e(Object[] array) {
        return ArraysKt___ArraysJvmKt.e(array);
    }

    /**
     * j forwards a fromIndex/toIndex range, and f forwards a destination, an offset and a
     * startIndex/endIndex range. None of these bounds is checked here.
     */
    public static final byte[] j(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt___ArraysJvmKt.j(array, fromIndex, toIndex);
    }

    /**
     * h and i, and also l and O, take mask and marker after their other arguments. These are
     * passed through untouched, so their meaning is set by the delegates.
     */
    public static final byte[] h(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArraysKt___ArraysJvmKt.h(array, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static final Object[] i(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArraysKt___ArraysJvmKt.i(array, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static final byte[] f(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt___ArraysJvmKt.f(array, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * l and k return nothing, so whatever they do happens inside the delegate.
     */
    public static final void l(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        ArraysKt___ArraysJvmKt.l(array, element, fromIndex, toIndex, mask, marker);
    }

    public static final void k(Object[] array, Object element, int fromIndex, int toIndex) {
        ArraysKt___ArraysJvmKt.k(array, element, fromIndex, toIndex);
    }

    public static final Object[] m(Object[] array, Object[] other) {
        return ArraysKt___ArraysJvmKt.m(array, other);
    }

    public static final String O(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return ArraysKt___ArraysKt.O(array, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }
}
