/*
 * Holds a Context given at construction; no other behaviour here.
 */
package com.altevia.wmui;

import android.content.Context;

public class NotificationUtils {
    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;

    }
}
