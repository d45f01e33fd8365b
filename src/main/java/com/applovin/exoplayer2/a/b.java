/*
 * Declares a listener contract made of many overloads of a, b, c, d, e, f, g and h. All but one
 * take an a_2 as the first argument, followed by call-specific values. a_2 is an immutable
 * ten-field value whose equality and hash cover every field, so equal instances can stand in for
 * each other as map keys. b_2 builds its own SparseArray from a caller's array, keeping only the
 * keys that its m_2 argument lists by index, in that index order.
 */
package com.applovin.exoplayer2.a;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.applovin.exoplayer2.ab;
import com.applovin.exoplayer2.ac;
import com.applovin.exoplayer2.ak;
import com.applovin.exoplayer2.am;
import com.applovin.exoplayer2.an;
import com.applovin.exoplayer2.ba;
import com.applovin.exoplayer2.c.e_2;
import com.applovin.exoplayer2.common.base.Objects;
import com.applovin.exoplayer2.h.ad;
import com.applovin.exoplayer2.h.j;
import com.applovin.exoplayer2.h.m_2;
import com.applovin.exoplayer2.h.p_2;
import com.applovin.exoplayer2.j.h_2;
import com.applovin.exoplayer2.m.o_2;
import com.applovin.exoplayer2.v;

import java.io.IOException;

public interface b {

  @Deprecated
  void a(a_2 event);

  void a(a_2 event, float value);

  void a(a_2 event, int value);

  void a(a_2 event, int first, int second);

  @Deprecated
  void a(a_2 event, int first, int second, int third, float value);

  void a(a_2 event, int value, long time);

  void a(a_2 event, int value, long first, long second);

  @Deprecated
  void a(a_2 event, int value, e_2 data);

  @Deprecated
  void a(a_2 event, int value, v data);

  @Deprecated
  void a(a_2 event, int value, String name, long time);

  void a(a_2 event, long time);

  void a(a_2 event, long time, int count);

  void a(a_2 event, @Nullable ab data, int code);

  void a(a_2 event, ac data);

  void a(a_2 event, ak data);

  void a(a_2 event, am data);

  void a(a_2 event, an.a_2 data);

  void a(a_2 event, an.e_2 first, an.e_2 second, int code);

  void a(a_2 event, e_2 data);

  void a(a_2 event, com.applovin.exoplayer2.g.a_2 data);

  void a(a_2 event, ad data, h_2 info);

  void a(a_2 event, j info, m_2 data);

  void a(a_2 event, j info, m_2 data, IOException error, boolean flag);

  void a(a_2 event, m_2 data);

  void a(a_2 event, o_2 data);

  @Deprecated
  void a(a_2 event, v data);

  void a(a_2 event, v data, @Nullable com.applovin.exoplayer2.c.h_2 info);

  void a(a_2 event, Exception error);

  void a(a_2 event, Object output, long time);

  void a(a_2 event, String name);

  @Deprecated
  void a(a_2 event, String name, long time);

  void a(a_2 event, String name, long first, long second);

  void a(a_2 event, boolean flag);

  @Deprecated
  void a(a_2 event, boolean flag, int code);

  /**
   * The one callback whose first argument is not an a_2; it receives an an together with a b_2.
   */
  void a(an source, b_2 events);

  @Deprecated
  void b(a_2 event);

  void b(a_2 event, int value);

  void b(a_2 event, int value, long first, long second);

  @Deprecated
  void b(a_2 event, int value, e_2 data);

  void b(a_2 event, e_2 data);

  void b(a_2 event, j info, m_2 data);

  @Deprecated
  void b(a_2 event, v data);

  void b(a_2 event, v data, @Nullable com.applovin.exoplayer2.c.h_2 info);

  void b(a_2 event, Exception error);

  void b(a_2 event, String name);

  @Deprecated
  void b(a_2 event, String name, long time);

  void b(a_2 event, String name, long first, long second);

  void b(a_2 event, boolean flag);

  void b(a_2 event, boolean flag, int code);

  @Deprecated
  void c(a_2 event);

  void c(a_2 event, int value);

  void c(a_2 event, e_2 data);

  void c(a_2 event, j info, m_2 data);

  void c(a_2 event, Exception error);

  void c(a_2 event, boolean flag);

  void d(a_2 event);

  @Deprecated
  void d(a_2 event, int value);

  void d(a_2 event, e_2 data);

  void d(a_2 event, Exception error);

  @Deprecated
  void d(a_2 event, boolean flag);

  void e(a_2 event);

  void e(a_2 event, int value);

  void e(a_2 event, boolean flag);

  void f(a_2 event);

  void f(a_2 event, int value);

  void g(a_2 event);

  void h(a_2 event);

  /**
   * All ten fields are final and assigned only in the constructor, so an instance never changes
   * after it is built; d and h are the two fields marked nullable.
   */
  final class a_2 {

    public final long a;

    public final ba b;

    public final int c;

    @Nullable
    public final p_2.a_2 d;

    public final long e;

    public final ba f;

    public final int g;

    @Nullable
    public final p_2.a_2 h;

    public final long i;

    public final long j;

    public a_2(long a, ba b, int c,
               @Nullable p_2.a_2 d,
               long e,
               ba f, int g,
               @Nullable p_2.a_2 h,
               long i, long j) {
      this.a = a;
      this.b = b;
      this.c = c;
      this.d = d;
      this.e = e;
      this.f = f;
      this.g = g;
      this.h = h;
      this.i = i;
      this.j = j;
    }

    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) {
        return true;
      }
      // Uses an exact class match; since a_2 is final, this only rejects null and other types.
      if (o == null || a_2.class != o.getClass()) {
        return false;
      }
      a_2 other = (a_2) o;
      // Primitive fields are compared first with ==, then the reference fields through
      // Objects.equal, which treats two nulls as equal, so two instances whose d fields are both
      // null can still match.
      return a == other.a
          && c == other.c
          && e == other.e
          && g == other.g
          && i == other.i
          && j == other.j
          && Objects.equal(b, other.b)
          && Objects.equal(d, other.d)
          && Objects.equal(f, other.f)
          && Objects.equal(h, other.h);
    }

    @Override
    public int hashCode() {
      // Hashes the same ten fields that equals compares, so equal instances always produce the
      // same hash; the primitives are boxed for the varargs call.
      return Objects.hashCode(
          a,
          b,
          c,
          d,
          e,
          f,
          g,
          h,
          i,
          j);
    }
  }

  final class b_2 {

    /**
     * Set once in the constructor; its a() bounds the copy loop and b(i) supplies the key for
     * index i.
     */
    private final com.applovin.exoplayer2.l.m_2 a;
    private final SparseArray<a_2> b;

    public b_2(com.applovin.exoplayer2.l.m_2 a, SparseArray<a_2> array) {
      this.a = a;
      // Sized with a.a() up front because exactly that many entries are appended below.
      SparseArray<a_2> copy = new SparseArray<>(a.a());
      for (int i = 0; i < a.a(); i++) {
        int key = a.b(i);
        // Each listed key is looked up in the caller's array, and the result passes through
        // com.applovin.exoplayer2.l.a_2.b before it is stored; keys that a does not list are left
        // out. append is SparseArray's fast path when keys arrive in ascending order and still
        // works otherwise, and the stored map is never the caller's array object.
        copy.append(key, com.applovin.exoplayer2.l.a_2.b(array.get(key)));
      }
      this.b = copy;
    }

  }

}
