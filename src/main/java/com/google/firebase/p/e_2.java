package com.google.firebase.p;

public final class e_2 {

  // Returns null when the class is not available at runtime.
  public static String a() {
    try {
      return f.d_2.i_3.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
