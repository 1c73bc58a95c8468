// Stand-in for the download callback of the maker's update SDK (SUS), which no registry serves;
// the SDK's FileDownloader (src/main/java) calls it.
package com.lenovo.lps.sus.download;

public interface DownloadListener {
    void onCompleted(String filePath);

    void onStopped(boolean paused);

    void onProgress(long downloaded, long total);
}
