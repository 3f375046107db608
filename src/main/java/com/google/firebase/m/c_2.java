/*
 * Reports which of two time-based checks pass for an SDK name, mapping both, only the global
 * check, only the SDK check, or neither to COMBINED, GLOBAL, SDK or NONE.
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.s;

public class c_2 implements d_2 {

  private com.google.firebase.n.a<e_2> a_4;

  private c_2(Context context) {
    this(new s(() -> e_2.a(context)));
  }

  /**
   * Registration needs a Context; e_2.a(context) is wrapped in s instead of being called here.
   */
  public static com.google.firebase.components.d_2<d_2> b() {
    return com.google.firebase.components.d_2.a(d_2.class)
        .b(n.g(Context.class))
        .e(container -> new c_2(container.a(Context.class)))
        .c();
  }

  @Override
  public d_2.a a(String sdkName) {
    // One timestamp is shared so both checks judge the same moment.
    long currentMillis = System.currentTimeMillis();

    boolean sdkEnabled = a_4.get().c(sdkName, currentMillis);
    boolean globalEnabled = a_4.get().b(currentMillis);

    if (sdkEnabled && globalEnabled) {
      return d_2.a.COMBINED;
    } else if (globalEnabled) {
      return d_2.a.GLOBAL;
    } else if (sdkEnabled) {
      return d_2.a.SDK;
    } else {
      return d_2.a.NONE;
    }
  }

  c_2(com.google.firebase.n.a<e_2> a_4) {
    this.a_4 = a_4;
  }
}
