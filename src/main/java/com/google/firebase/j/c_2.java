/*
 * Replaces the current conditional properties with a new list. k checks that field a is present,
 * rejects a null list, passes each map through b_2.a, and hands the results to l. l clears
 * existing properties whose names are absent from the new list, then sets only new entries whose
 * names were not already present, so entries in both lists stay as they are. While setting, b
 * evicts from the head of a deque of current properties to keep the count within the limit from g.
 */
package com.google.firebase.j;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class c_2 {

    private final com.google.firebase.analytics.a.a a;
    private final String b;
    /**
     * Limit cached by g on its first call, so a.i1 is queried once per instance.
     */
    private Integer c;

    public c_2(Context context, com.google.firebase.analytics.a.a analytics, String origin) {
        this.a = analytics;
        this.b = origin;
        c = null;
    }

    private void a(com.google.firebase.analytics.a.a.c_2 property) {
        a.b(property);
    }

    private void b(List<b_2> list) {
        // Seeded from a fresh d(), so evictions count what remains after clearing. Example: limit
        // 3, kept [p1, p2, p3], two new entries: p1 is cleared before the first is set and p2
        // before the second, ending at [p3, n1, n2].
        Deque<com.google.firebase.analytics.a.a.c_2> arrayDeque = new ArrayDeque<>(d());
        int maxProperties = g();
        for (b_2 experimentInfo : list) {
            // Drop the oldest properties until there is room for the new one
            while (arrayDeque.size() >= maxProperties) {
                i(arrayDeque.pollFirst().b);
            }
            com.google.firebase.analytics.a.a.c_2 conditionalProperty = experimentInfo.d(b);
            a(conditionalProperty);
            arrayDeque.offer(conditionalProperty);
        }
    }

    /**
     * An exception from converting any map propagates before any property is changed.
     */
    private static List<b_2> c(List<Map<String, String>> list) throws a {
        List<b_2> arrayList = new ArrayList<>();
        for (Map<String, String> fromMap : list) {
            arrayList.add(b_2.a(fromMap));
        }
        return arrayList;
    }

    private List<com.google.firebase.analytics.a.a.c_2> d() {
        return a.A0(b, "");
    }

    private ArrayList<b_2> e(List<b_2> list, Set<String> set) {
        ArrayList<b_2> arrayList = new ArrayList<>();
        for (b_2 experimentInfo : list) {
            if (!set.contains(experimentInfo.b())) {
                arrayList.add(experimentInfo);
            }
        }
        return arrayList;
    }

    private ArrayList<com.google.firebase.analytics.a.a.c_2> f(List<com.google.firebase.analytics.a.a.c_2> list,
            Set<String> set) {
        ArrayList<com.google.firebase.analytics.a.a.c_2> arrayList = new ArrayList<>();
        for (com.google.firebase.analytics.a.a.c_2 conditionalProperty : list) {
            if (!set.contains(conditionalProperty.b)) {
                arrayList.add(conditionalProperty);
            }
        }
        return arrayList;
    }

    private int g() {
        if (c == null) {
            c = a.i1(b);
        }
        return c;
    }

    private void i(String str) {
        a.clearConditionalUserProperty(str, null, null);
    }

    private void j(Collection<com.google.firebase.analytics.a.a.c_2> collection) {
        for (com.google.firebase.analytics.a.a.c_2 conditionalProperty : collection) {
            i(conditionalProperty.b);
        }
    }

    private void l(List<b_2> list) throws a {
        // An empty list clears every current property through h, which repeats the availability
        // check.
        if (list.isEmpty()) {
            h();
            return;
        }
        Set<String> hashSet = new HashSet<>();
        for (b_2 experimentInfo : list) {
            hashSet.add(experimentInfo.b());
        }
        List<com.google.firebase.analytics.a.a.c_2> conditionalProperties = d();
        Set<String> hashSet2 = new HashSet<>();
        for (com.google.firebase.analytics.a.a.c_2 property : conditionalProperties) {
            hashSet2.add(property.b);
        }
        j(f(conditionalProperties, hashSet));
        // Clearing runs first, so the deque in b starts from the shorter list that d() returns
        // afterwards.
        b(e(list, hashSet2));
    }

    private void m() throws a {
        if (a == null) {
            throw new a("The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
        }
    }

    public void h() throws a {
        m();
        j(d());
    }

    /**
     * A null list throws IllegalArgumentException, but only after the availability check has
     * passed.
     */
    public void k(List<Map<String, String>> list) throws a {
        m();
        if (list != null) {
            l(c(list));
            return;
        }
        throw new IllegalArgumentException("The replacementExperiments list is null.");
    }
}
