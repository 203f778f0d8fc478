package com.vellatro.mijinkopuzzle;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the system settings: a change of the volume (the volume keys) brings the music slider to
 * the system music volume.
 */
public class SettingsContentObserver extends ContentObserver {

    private Context context;

    public SettingsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ((NativeMainActivity) context).UpdateSound();
    }
}
