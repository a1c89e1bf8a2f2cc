/*
 * Wraps one Activity given at construction; a class-wide HashMap registry is created once when the
 * class loads.
 */
package com.dalralio.pdfreader;

import android.app.Activity;

import java.util.HashMap;

public final class ActivityHolder implements ActivityAware
{
    protected static HashMap registry;
    protected Activity activity;
    
    static {
        ActivityHolder.registry = new HashMap();
    }
    
    ActivityHolder(final Activity activity) {
        super();
        this.activity = activity;
    }
}
