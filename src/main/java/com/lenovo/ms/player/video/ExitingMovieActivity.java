/*
 * Finishes the MovieActivity held in activity2, which is the first constructor argument, when
 * playback ends, but only if that activity's finishOnCompletion flag is set; otherwise the
 * activity stays open.
 */
package com.lenovo.ms.player.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

class ExitingMovieActivity extends VideoPlaybackController {
    final MovieActivity activity2;

    ExitingMovieActivity(MovieActivity activity, View container, MovieActivity activity2, ArrayList arrayList, ArrayList arrayList2, int index, Bundle bundle, boolean enable, Intent intent) {
        super(container, activity2, arrayList, arrayList2, index, bundle, enable, intent);
        this.activity2 = activity;
    }

    @Override
    public void onPlaybackEnd() {
        if (this.activity2.finishOnCompletion) {
            this.activity2.finish();
        }
    }
}
