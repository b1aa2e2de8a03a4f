/*
 * Maps a type number from 0 to 17 to one of eighteen classes, builds a new instance with the given
 * context, stores it in a static array shared by all callers, and returns that slot. Every call
 * builds again and replaces the slot, so the array holds the latest successful instance per type
 * and never reuses one. Any Throwable thrown while building is swallowed.
 */
package com.quanelio.babyphotocontest.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.insta.IF1977Filter;
import org.insta.IFAmaroFilter;
import org.insta.IFBrannanFilter;
import org.insta.IFEarlybirdFilter;
import org.insta.IFHefeFilter;
import org.insta.IFHudsonFilter;
import org.insta.IFInkwellFilter;
import org.insta.IFLomofiFilter;
import org.insta.IFLordKelvinFilter;
import org.insta.IFNashvilleFilter;
import org.insta.IFNormalFilter;
import org.insta.IFRiseFilter;
import org.insta.IFSierraFilter;
import org.insta.IFSutroFilter;
import org.insta.IFToasterFilter;
import org.insta.IFValenciaFilter;
import org.insta.IFWaldenFilter;
import org.insta.IFXproIIFilter;
import org.insta.InstaFilter;

public class FilterFactory extends GPUImageFilter {

    /**
     * Created lazily on the first call with 18 slots, one per type. A slot stays null until its
     * type is first built successfully.
     */
    private static InstaFilter[] sFilterCache;

    /**
     * type must be in 0..17: any other value skips every case and then throws
     * ArrayIndexOutOfBoundsException at the return. For example, type 5 stores a new
     * IFSierraFilter(context) in slot 5 and returns it, and a second call with 5 builds another
     * IFSierraFilter and replaces the first.
     */
    public static InstaFilter createFilter(final Context context, int type) {
        if (sFilterCache == null) {
            sFilterCache = new InstaFilter[18];
        }

        // A filter that fails to build is ignored and its slot keeps its previous value
        switch (type) {
            case 0:
                // If the first attempt for a type fails, its slot is still null and null is
                // returned, so callers must handle a null result.
                try {
                    sFilterCache[type] = new IFNormalFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 1:
                try {
                    sFilterCache[type] = new IFAmaroFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 2:
                try {
                    sFilterCache[type] = new IFRiseFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 3:
                try {
                    sFilterCache[type] = new IFHudsonFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 4:
                try {
                    sFilterCache[type] = new IFXproIIFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 5:
                try {
                    sFilterCache[type] = new IFSierraFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 6:
                try {
                    sFilterCache[type] = new IFLomofiFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 7:
                try {
                    sFilterCache[type] = new IFEarlybirdFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 8:
                try {
                    sFilterCache[type] = new IFSutroFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 9:
                try {
                    sFilterCache[type] = new IFToasterFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 10:
                try {
                    sFilterCache[type] = new IFBrannanFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 11:
                try {
                    sFilterCache[type] = new IFInkwellFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 12:
                try {
                    sFilterCache[type] = new IFWaldenFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 13:
                try {
                    sFilterCache[type] = new IFHefeFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 14:
                try {
                    sFilterCache[type] = new IFValenciaFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 15:
                try {
                    sFilterCache[type] = new IFNashvilleFilter(context);
                } catch (Throwable e) {
                }

                break;
            case 16:
                try {
                    sFilterCache[type] = new IF1977Filter(context);
                } catch (Throwable e) {
                }

                break;
            case 17:
                try {
                    sFilterCache[type] = new IFLordKelvinFilter(context);
                } catch (Throwable e) {
                }

                break;
        }


        // Returns whatever the slot holds after the switch: the new instance on success, or on
        // failure an earlier instance or null.
        return sFilterCache[type];
    }
}
