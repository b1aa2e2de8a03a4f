/*
 * Maps a type number from 0 to 17 to one of eighteen classes, builds a new instance with the given
 * context, stores it in a static array shared by all callers, and returns that slot. Every call
 * builds again and replaces the slot, so the array holds the latest successful instance per type
 * and never reuses one. Any Throwable thrown while building is swallowed.
 */
package com.quanelio.babyphotocontest.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.b;

import org.a.c;
import org.a.d;
import org.a.e;
import org.a.f;
import org.a.g;
import org.a.h;
import org.a.i;
import org.a.j;
import org.a.k;
import org.a.l;
import org.a.m;
import org.a.n;
import org.a.o;
import org.a.p;
import org.a.q;
import org.a.r;
import org.a.s;

public class FilterFactory extends b {

    /**
     * Created lazily on the first call with 18 slots, one per type. A slot stays null until its
     * type is first built successfully.
     */
    private static s[] sFilterCache;

    /**
     * type must be in 0..17: any other value skips every case and then throws
     * ArrayIndexOutOfBoundsException at the return. For example, type 5 stores a new m(context) in
     * slot 5 and returns it, and a second call with 5 builds another m and replaces the first.
     */
    public static s createFilter(final Context context, int type) {
        if (sFilterCache == null) {
            sFilterCache = new s[18];
        }

        // A filter that fails to build is ignored and its slot keeps its previous value
        switch (type) {
            case 0:
                // If the first attempt for a type fails, its slot is still null and null is
                // returned, so callers must handle a null result.
                try {
                    sFilterCache[type] = new k(context);
                } catch (Throwable e) {
                }

                break;
            case 1:
                try {
                    sFilterCache[type] = new org.a.b(context);
                } catch (Throwable e) {
                }

                break;
            case 2:
                try {
                    sFilterCache[type] = new l(context);
                } catch (Throwable e) {
                }

                break;
            case 3:
                try {
                    sFilterCache[type] = new f(context);
                } catch (Throwable e) {
                }

                break;
            case 4:
                try {
                    sFilterCache[type] = new r(context);
                } catch (Throwable e) {
                }

                break;
            case 5:
                try {
                    sFilterCache[type] = new m(context);
                } catch (Throwable e) {
                }

                break;
            case 6:
                try {
                    sFilterCache[type] = new h(context);
                } catch (Throwable e) {
                }

                break;
            case 7:
                try {
                    sFilterCache[type] = new d(context);
                } catch (Throwable e) {
                }

                break;
            case 8:
                try {
                    sFilterCache[type] = new n(context);
                } catch (Throwable e) {
                }

                break;
            case 9:
                try {
                    sFilterCache[type] = new o(context);
                } catch (Throwable e) {
                }

                break;
            case 10:
                try {
                    sFilterCache[type] = new c(context);
                } catch (Throwable e) {
                }

                break;
            case 11:
                try {
                    sFilterCache[type] = new g(context);
                } catch (Throwable e) {
                }

                break;
            case 12:
                try {
                    sFilterCache[type] = new q(context);
                } catch (Throwable e) {
                }

                break;
            case 13:
                try {
                    sFilterCache[type] = new e(context);
                } catch (Throwable e) {
                }

                break;
            case 14:
                try {
                    sFilterCache[type] = new p(context);
                } catch (Throwable e) {
                }

                break;
            case 15:
                try {
                    sFilterCache[type] = new j(context);
                } catch (Throwable e) {
                }

                break;
            case 16:
                try {
                    sFilterCache[type] = new org.a.a_2(context);
                } catch (Throwable e) {
                }

                break;
            case 17:
                try {
                    sFilterCache[type] = new i(context);
                } catch (Throwable e) {
                }

                break;
        }


        // Returns whatever the slot holds after the switch: the new instance on success, or on
        // failure an earlier instance or null.
        return sFilterCache[type];
    }
}
