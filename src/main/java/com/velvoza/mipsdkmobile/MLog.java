/*
 * Wraps android.util.Log with the same level names and arguments. Each method forwards to Log only
 * when isDebug is true. Since isDebug returns false, every call to this class currently produces
 * no log output.
 */
package com.velvoza.mipsdkmobile;

import android.util.Log;

public class MLog {
    public static final void e(String tag, String string) {
        if (isDebug()) Log.e(tag, string);
    }

    public static final void e(String tag, String string, Throwable th) {
        if (isDebug()) Log.e(tag, string, th);
    }

    public static final void w(String tag, String string) {
        if (isDebug()) Log.w(tag, string);
    }

    public static final void w(String tag, String string, Throwable th) {
        if (isDebug()) Log.w(tag, string, th);
    }

    public static final void i(String tag, String string)
    {
      if (isDebug()) Log.i(tag, string);
    }

    public static final void i(String tag, String string, Throwable th)
    {
      if (isDebug()) Log.i(tag, string, th);
    }

    public static final void d(String tag, String string)
    {
      if (isDebug()) Log.d(tag, string);
    }

    public static final void d(String tag, String string, Throwable th)
    {
      if (isDebug()) Log.d(tag, string, th);
    }

    public static final void v(String tag, String string)
    {
      if (isDebug()) Log.v(tag, string);
    }

    public static final void v(String tag, String string, Throwable th)
    {
      if (isDebug()) Log.v(tag, string, th);
    }

    /**
     * The single switch for all ten logging methods. Returning true would send each call to the
     * matching Log method with the same tag, message and throwable.
     */
    public static final boolean isDebug()
    {
      return false;
    }
}
