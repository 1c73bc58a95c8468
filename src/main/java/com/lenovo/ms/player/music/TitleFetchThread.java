package com.lenovo.ms.player.music;

/**
 * Resolves a title from the track's thumbnail address off the main thread, for a screen started
 * without a title list.
 */
class TitleFetchThread extends Thread {
    final NowPlayingActivity activity;
    private final String uri;

    TitleFetchThread(NowPlayingActivity activity, String uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        if (NowPlayingActivity.titles == null) {
            String title = new TitleResolver(uri).resolve();
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(6, title));
        }
    }
}
