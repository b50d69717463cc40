/*
 * Exposes static collection helpers by passing each call, with its arguments in the same order, to
 * one of seven helper classes and returning that class's result. Most go to the superclass
 * CollectionsKt___CollectionsKt. The rest go to CollectionsKt__CollectionsKt,
 * CollectionsKt___CollectionsJvmKt, CollectionsKt__CollectionsJVMKt, CollectionsKt__IterablesKt
 * and the two MutableCollections classes. Nothing here checks, copies or caches, so how null,
 * empty and out-of-range input is handled is up to the delegate.
 */
package kotlin.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    /**
     * Each call names its helper class. An unqualified A(iterable, klass) here would resolve to
     * this very method and recurse without end.
     */
    public static final List A(Iterable iterable, Class klass) {
        return CollectionsKt___CollectionsJvmKt.A(iterable, klass);
    }

    public static final void C(List list) {
        CollectionsKt___CollectionsJvmKt.C(list);
    }

    public static final Sequence D(Iterable iterable) {
        return CollectionsKt___CollectionsKt.D(iterable);
    }

    public static final boolean E(Iterable iterable, Object element) {
        return CollectionsKt___CollectionsKt.E(iterable, element);
    }

    public static final List F(Iterable iterable) {
        return CollectionsKt___CollectionsKt.F(iterable);
    }

    /**
     * G and j0 forward an int count, and i0 forwards a Comparator, without checking either here.
     */
    public static final List G(List list, int count) {
        return CollectionsKt___CollectionsKt.G(list, count);
    }

    public static final List J(Iterable iterable) {
        return CollectionsKt___CollectionsKt.J(iterable);
    }

    public static final Object L(Iterable iterable) {
        return CollectionsKt___CollectionsKt.L(iterable);
    }

    /**
     * M, N, W and X all take a List and return Object, as do x and y further down. Only the
     * delegate method differs, so mixing up the names still compiles.
     */
    public static final Object M(List list) {
        return CollectionsKt___CollectionsKt.M(list);
    }

    public static final Object N(List list) {
        return CollectionsKt___CollectionsKt.N(list);
    }

    public static final Object O(List list, int index) {
        return CollectionsKt___CollectionsKt.O(list, index);
    }

    public static final int Q(List list, Object element) {
        return CollectionsKt___CollectionsKt.Q(list, element);
    }

    /**
     * R returns a Set, while a0 and s0 return a List for the same (Iterable, Iterable) arguments.
     */
    public static final Set R(Iterable iterable, Iterable other) {
        return CollectionsKt___CollectionsKt.R(iterable, other);
    }

    /**
     * T writes into the Appendable given as buffer and returns an Appendable. V takes the same
     * formatting arguments without a buffer and returns a String. Both pass mask and marker
     * through unchanged.
     */
    public static final Appendable T(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return CollectionsKt___CollectionsKt.T(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static final String V(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return CollectionsKt___CollectionsKt.V(iterable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static final Object W(List list) {
        return CollectionsKt___CollectionsKt.W(list);
    }

    public static final Object X(List list) {
        return CollectionsKt___CollectionsKt.X(list);
    }

    public static final Comparable Y(Iterable iterable) {
        return CollectionsKt___CollectionsKt.Y(iterable);
    }

    public static final Comparable Z(Iterable iterable) {
        return CollectionsKt___CollectionsKt.Z(iterable);
    }

    public static final List a0(Iterable iterable, Iterable other) {
        return CollectionsKt___CollectionsKt.a0(iterable, other);
    }

    /**
     * b goes to CollectionsKt__CollectionsJVMKt (two underscores, JVM in capitals). That is a
     * different class from CollectionsKt___CollectionsJvmKt, which A and C use.
     */
    public static final List b(Object element) {
        return CollectionsKt__CollectionsJVMKt.b(element);
    }

    public static final List b0(Collection collection, Iterable elements) {
        return CollectionsKt___CollectionsKt.b0(collection, elements);
    }

    /**
     * c takes varargs and is declared to return ArrayList, so c() with no arguments passes an
     * empty Object array. j, l and m also take varargs but are declared to return List.
     */
    public static final ArrayList c(Object... elements) {
        return CollectionsKt__CollectionsKt.c(elements);
    }

    public static final List c0(Collection collection, Object element) {
        return CollectionsKt___CollectionsKt.c0(collection, element);
    }

    /**
     * d0 forwards the caller's kotlin.random.Random unchanged, so the caller chooses the source of
     * randomness.
     */
    public static final Object d0(Collection collection, Random random) {
        return CollectionsKt___CollectionsKt.d0(collection, random);
    }

    public static final List e0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.e0(iterable);
    }

    /**
     * f forwards a Comparable element, a fromIndex/toIndex range, mask and marker, and the range
     * is not checked here.
     */
    public static final int f(List list, Comparable element, int fromIndex, int toIndex, int mask, Object marker) {
        return CollectionsKt__CollectionsKt.f(list, element, fromIndex, toIndex, mask, marker);
    }

    public static final Object f0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.f0(iterable);
    }

    public static final List g() {
        return CollectionsKt__CollectionsKt.g();
    }

    /**
     * h is the only method here that returns an IntRange.
     */
    public static final IntRange h(Collection collection) {
        return CollectionsKt__CollectionsKt.h(collection);
    }

    public static final List h0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.h0(iterable);
    }

    public static final int i(List list) {
        return CollectionsKt__CollectionsKt.i(list);
    }

    public static final List i0(Iterable iterable, Comparator comparator) {
        return CollectionsKt___CollectionsKt.i0(iterable, comparator);
    }

    public static final List j(Object... elements) {
        return CollectionsKt__CollectionsKt.j(elements);
    }

    public static final List j0(Iterable iterable, int count) {
        return CollectionsKt___CollectionsKt.j0(iterable, count);
    }

    public static final List k(Object element) {
        return CollectionsKt__CollectionsKt.k(element);
    }

    public static final List l(Object... elements) {
        return CollectionsKt__CollectionsKt.l(elements);
    }

    /**
     * l0 is declared to return HashSet and m0 to return int[], so callers get those concrete types
     * without a cast.
     */
    public static final HashSet l0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.l0(iterable);
    }

    public static final List m(Object... elements) {
        return CollectionsKt__CollectionsKt.m(elements);
    }

    public static final int[] m0(Collection collection) {
        return CollectionsKt___CollectionsKt.m0(collection);
    }

    public static final List n(List list) {
        return CollectionsKt__CollectionsKt.n(list);
    }

    public static final List n0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.n0(iterable);
    }

    /**
     * p and q take no arguments and return nothing, so calling them has only whatever effect the
     * delegate gives.
     */
    public static final void p() {
        CollectionsKt__CollectionsKt.p();
    }

    public static final List p0(Collection collection) {
        return CollectionsKt___CollectionsKt.p0(collection);
    }

    public static final void q() {
        CollectionsKt__CollectionsKt.q();
    }

    public static final Set q0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.q0(iterable);
    }

    /**
     * r is the only call sent to CollectionsKt__IterablesKt, and its defaultValue is forwarded as
     * is.
     */
    public static final int r(Iterable iterable, int defaultValue) {
        return CollectionsKt__IterablesKt.r(iterable, defaultValue);
    }

    public static final Set r0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.r0(iterable);
    }

    public static final List s0(Iterable iterable, Iterable other) {
        return CollectionsKt___CollectionsKt.s0(iterable, other);
    }

    /**
     * t and u take a List and return nothing, and u also takes a Comparator. Both go to
     * CollectionsKt__MutableCollectionsJVMKt, which does any work on the list.
     */
    public static final void t(List list) {
        CollectionsKt__MutableCollectionsJVMKt.t(list);
    }

    public static final void u(List list, Comparator comparator) {
        CollectionsKt__MutableCollectionsJVMKt.u(list, comparator);
    }

    /**
     * v and w both go to CollectionsKt__MutableCollectionsKt and return boolean. v takes the
     * elements as an Iterable and w as an Object array, and Java does not convert one into the
     * other.
     */
    public static final boolean v(Collection collection, Iterable elements) {
        return CollectionsKt__MutableCollectionsKt.v(collection, elements);
    }

    public static final boolean w(Collection collection, Object[] elements) {
        return CollectionsKt__MutableCollectionsKt.w(collection, elements);
    }

    /**
     * x and y also go to CollectionsKt__MutableCollectionsKt. Each takes a List and returns
     * Object.
     */
    public static final Object x(List list) {
        return CollectionsKt__MutableCollectionsKt.x(list);
    }

    public static final Object y(List list) {
        return CollectionsKt__MutableCollectionsKt.y(list);
    }
}
