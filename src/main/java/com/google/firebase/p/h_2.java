/*
 * Builds com.google.firebase.components.d_2 entries carrying f_2 values: a takes a fixed version
 * string, while b computes it by applying the given extractor to the container's Context when the
 * factory runs.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.n;

public class h_2 {

  public interface a<T> {
    String a(T context);
  }

  public static com.google.firebase.components.d_2<?> a(String libraryName, String version) {
    return com.google.firebase.components.d_2.g(f_2.a(libraryName, version), f_2.class);
  }

  public static com.google.firebase.components.d_2<?> b(
      String libraryName, a<Context> contextVersionExtractor) {
    return com.google.firebase.components.d_2.h(f_2.class)
        .b(n.g(Context.class))
        .e(container -> f_2.a(libraryName, contextVersionExtractor.a(container.a(Context.class))))
        .c();
  }
}
