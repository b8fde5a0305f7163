/*
 * Picks the TtsController for the running platform. Devices below ICE_CREAM_SANDWICH get
 * PreIcsTtsController and all others get IcsAndBeyondTtsController, each built from the settings
 * and context held here.
 */
package com.velnenor.smartconnect.headsetaha.tts;

import android.content.Context;
import android.os.Build;

import com.sonyericsson.j2.AhaSettings;

public class TtsControllerFactory {
    private AhaSettings mAhaSettings;

    private Context mContext;

    public TtsControllerFactory(final AhaSettings ahaSettings, final Context context) {
        mAhaSettings = ahaSettings;
        mContext = context;
    }

    public TtsController createTtsController() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ?
                new PreIcsTtsController(mAhaSettings, mContext) :
                new IcsAndBeyondTtsController(mAhaSettings, mContext);
    }
}
