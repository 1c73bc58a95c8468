/*
 * Turns remote playback requests, given as string parameter maps, into calls on the shared
 * PlayerController, and answers each with a Result whose JSON body carries a "result" code.
 * Parameters are checked first by validateParams: code 100 marks a rejected request, and 104 marks
 * an empty playlist for next or previous. Every command except status takes its media type from
 * the current PlayListManager data, so the mediaType argument is overwritten. The handler, the
 * controller and PlayerState are all process-wide singletons, and the current index kept in
 * PlayerState drives next, previous and seek.
 */
package com.lenovo.ms.renderserver.player;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lenovo.ms.renderserver.playlist.PlayListManager;

import java.util.Map;

public class PlaybackHandler {

    /**
     * Shared playlist singleton; its content type and items feed each controller call.
     */
    private PlayListManager playlist = null;

    private PlayerController controller = null;

    /**
     * Shared player status, read for stepping through tracks and for status replies, and written
     * for the index and mute.
     */
    private PlayerState state = null;

    private static volatile PlaybackHandler instance = null;

    private PlaybackHandler() {
        playlist = PlayListManager.getInstance();
        controller = PlayerController.getInstance();
        state = PlayerState.getInstance();
    }

    /**
     * Returns 0 when the map passes, else 100, with the same code in the body. Every entry needs a
     * non-empty key and value. Then each command has its own rule: play needs a non-negative
     * integer current_index, seek a non-empty value, volume an integer value from 0 to 100, and
     * mute a value of "0" or "1" after trimming. Other command names get only the entry check. For
     * example, volume with value "150" returns 100, and "40" returns 0.
     */
    private static Result validateParams(Map<String, String> params, String command) {

        JsonObject body = new JsonObject();

        if (params == null) {
            body.addProperty("result",
                    100);
            return new Result(100, body);
        }

        // An empty value under any key rejects the whole request, even a key the command does not
        // use.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())
                    || TextUtils.isEmpty(entry.getValue())) {
                body.addProperty("result",
                        100);
                return new Result(100, body);
            }
        }

        if ("play".equalsIgnoreCase(command)) {
            String currentIndexValue = params
                    .get("current_index");
            if (TextUtils.isEmpty(currentIndexValue)) {
                body.addProperty("result",
                        100);
                return new Result(100, body);
            } else {
                int value = Integer.valueOf(currentIndexValue);
                if (value < 0) {
                    body.addProperty("result",
                            100);
                    return new Result(100, body);
                }
            }
        } else if ("seek".equalsIgnoreCase(command)) {
            String positionValue = params.get("value");
            if (TextUtils.isEmpty(positionValue)) {
                body.addProperty("result",
                        100);
                return new Result(100, body);
            }
        } else if ("volume".equalsIgnoreCase(command)) {
            String volumeValue = params.get("value");
            if (TextUtils.isEmpty(volumeValue)) {
                body.addProperty("result",
                        100);
                return new Result(100, body);
            } else {
                int value = Integer.valueOf(volumeValue);
                if (value < 0 || value > 100) {
                    body.addProperty("result",
                            100);
                    return new Result(100, body);
                }
            }
        } else if ("mute".equalsIgnoreCase(command)) {
            String muteValue = params.get("value");
            if (TextUtils.isEmpty(muteValue)) {
                body.addProperty("result",
                        100);
                return new Result(100, body);
            } else {
                if (!"0".equals(muteValue.trim())
                        && !"1".equals(muteValue.trim())) {
                    body.addProperty("result",
                            100);
                    return new Result(100, body);
                }
            }
        }

        body.addProperty("result", 0);
        return new Result(0, body);
    }

    /**
     * Double-checked locking on the class; the volatile field makes the fully built instance
     * visible to other threads.
     */
    public static PlaybackHandler getInstance() {
        if (instance == null) {
            synchronized (PlaybackHandler.class) {
                if (instance == null) {
                    instance = new PlaybackHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Once validation passes, sends play through the controller as a user command, which makes it
     * broadcast PLAY rather than launch the player, and records the index. The controller's own
     * Result is not read; the reply code is 0 whenever validation passes.
     */
    public Result play(final Context context, Map<String, String> params,
            String mediaType) {

        Result result = validateParams(params, "play");

        if (result == null || result.getCode() == 0) {
            JsonObject body = new JsonObject();
            int currentIndex = Integer.valueOf(params
                    .get("current_index"));
            mediaType = playlist.getPlayListData().getContentType();
            controller.play(context, currentIndex, mediaType, playlist
                    .getPlayListData().getItems(), true);
            body.addProperty("result", String.valueOf(0));
            state.setCurrentIndex(currentIndex);
            result = new Result(0, body);
        }

        return result;
    }

    /**
     * Forwards a stop using the playlist's content type. As with pause, resume and quit, the reply
     * is 0 whatever the controller returns.
     */
    public Result stop(final Context context, String mediaType) {

        JsonObject body = new JsonObject();
        mediaType = playlist.getPlayListData().getContentType();
        controller.stop(context, mediaType);
        body.addProperty("result", 0);
        return new Result(0, body);
    }

    public Result pause(final Context context, String mediaType) {

        JsonObject body = new JsonObject();
        mediaType = playlist.getPlayListData().getContentType();
        controller.pause(context, mediaType);
        body.addProperty("result", 0);
        return new Result(0, body);
    }

    /**
     * Calls PlayerController.quit, which broadcasts the same QUIT_PLAYING action as
     * PlayerController.quitPlaying.
     */
    public Result quitPlaying(final Context context, String mediaType) {

        JsonObject body = new JsonObject();
        mediaType = playlist.getPlayListData().getContentType();
        controller.quit(context, mediaType);
        body.addProperty("result", 0);
        return new Result(0, body);
    }

    public Result resume(final Context context, String mediaType) {

        JsonObject body = new JsonObject();
        mediaType = playlist.getPlayListData().getContentType();
        controller.resume(context, mediaType);
        body.addProperty("result", 0);
        return new Result(0, body);
    }

    /**
     * Steps forward from the index in PlayerState and tells the controller to play that item. An
     * empty playlist gives 104. With no current index (-1) or one past the end, playback restarts
     * at 0. A one-item list is left unchanged. At the last item, loop wraps to 0; without loop the
     * controller is told to stop and the index is kept. For example, with 3 items and index 1 the
     * new index is 2, and at index 2 with loop it becomes 0.
     */
    public Result next(final Context context, boolean loop, String mediaType) {

        int index = 0;
        int originalLength = 0;

        JsonObject body = new JsonObject();
        originalLength = playlist.getPlayListData().getItems().size();
        if (originalLength != 0) {

            if (state.getCurrentIndex() == -1
                    || state.getCurrentIndex() > originalLength - 1) {
                index = 0;
            } else if ((state.getCurrentIndex() + 1) % originalLength == state
                    .getCurrentIndex()) {
                body.addProperty("result", 0);
                return new Result(0, body);
            } else if (state.getCurrentIndex() == originalLength - 1) {
                if (!loop) {
                    controller.stop(context, playlist.getPlayListData().getContentType());
                    body.addProperty("result", 0);
                    return new Result(0, body);
                }
                index = 0;
            } else {
                index = state.getCurrentIndex() + 1;
            }
            mediaType = playlist.getPlayListData().getContentType();
            controller.next(context, index, mediaType);
            // The new index is stored only after the controller call, so the stop and no-op
            // branches keep the old index.
            state.setCurrentIndex(index);
        } else {
            body.addProperty("result", 104);
            return new Result(104, body);
        }
        body.addProperty("result", 0);
        return new Result(0, body);
    }

    /**
     * Mirror of next. A -1 or out-of-range index starts at the last item. At index 0, loop wraps
     * to the last item and no loop stops playback. Any other index steps down by one. With 4 items
     * and no current index, the new index is 3.
     */
    public Result previous(final Context context, boolean loop, String mediaType) {
        int index = 0;
        int originalLength = 0;

        JsonObject body = new JsonObject();
        originalLength = playlist.getPlayListData().getItems().size();
        if (originalLength != 0) {

            if (state.getCurrentIndex() == -1
                    || state.getCurrentIndex() > originalLength - 1) {
                index = originalLength - 1;
            } else if ((state.getCurrentIndex() - 1) % originalLength == state
                    .getCurrentIndex()) {
                body.addProperty("result", 0);
                return new Result(0, body);
            } else if (state.getCurrentIndex() == 0) {
                if (!loop) {
                    controller.stop(context, playlist.getPlayListData().getContentType());
                    body.addProperty("result", 0);
                    return new Result(0, body);
                }
                index = originalLength - 1;
            } else {
                index = state.getCurrentIndex() - 1;
            }

            mediaType = playlist.getPlayListData().getContentType();
            controller.previous(context, index, mediaType);
            state.setCurrentIndex(index);

        } else {
            body.addProperty("result", 104);
            return new Result(104, body);
        }
        body.addProperty("result", 0);
        return new Result(0, body);
    }

    /**
     * The parsed value is used as the seek position. It is forwarded only while PlayerState holds
     * a positive duration and a current index. Before any play, or after stop sets the duration to
     * 0, the request is dropped but still answered with 0.
     */
    public Result seek(final Context context, Map<String, String> params,
            String mediaType) {

        Result result = validateParams(params, "seek");

        if (result == null || result.getCode() == 0) {
            JsonObject body = new JsonObject();
            int currentIndex = Integer.valueOf(
                    params.get("value")).intValue();
            mediaType = playlist.getPlayListData().getContentType();

            if (state.getDuration() > 0 && state.getCurrentIndex() != -1) {
                controller.seek(context, currentIndex, mediaType);
            }
            body.addProperty("result", 0);
            result = new Result(0, body);
        }

        return result;
    }

    /**
     * Forwards the validated volume of 0 to 100; the volume in PlayerState is not changed here.
     */
    public Result volume(final Context context, Map<String, String> params,
            String mediaType) {

        Result result = validateParams(params, "volume");

        if (result == null || result.getCode() == 0) {
            JsonObject body = new JsonObject();
            int value = Integer.valueOf(
                    params.get("value")).intValue();
            mediaType = playlist.getPlayListData().getContentType();
            controller.volume(context, value, mediaType);
            body.addProperty("result", 0);
            result = new Result(0, body);
        }

        return result;
    }

    /**
     * Records the 0 or 1 mute flag in PlayerState before forwarding it, so later status replies
     * report it whatever the controller returns.
     */
    public Result mute(final Context context, Map<String, String> params,
            String mediaType) {

        Result result = validateParams(params, "mute");

        if (result == null || result.getCode() == 0) {
            JsonObject body = new JsonObject();
            int mute = Integer.valueOf(
                    params.get("value")).intValue();
            int value = Integer.valueOf(
                    params.get("value")).intValue();
            state.setMute(value);
            body.addProperty("result", 0);
            mediaType = playlist.getPlayListData().getContentType();
            controller.mute(context, mute, mediaType);
            result = new Result(0, body);
        }
        
        return result;
    }

    /**
     * Unlike the other commands, a non-empty mediaType argument is kept, and only an empty one
     * falls back to the playlist's content type. A STATUS broadcast goes out first. The reply is
     * then filled from the PlayerState values held at that moment, plus the playlist version.
     */
    public Result status(final Context context, String mediaType) {
        if(TextUtils.isEmpty(mediaType)){
            mediaType = playlist.getPlayListData().getContentType();
        }
        controller.status(context, mediaType);
        JsonObject body = new JsonObject();
        body.addProperty("state", state.getPlayerState());
        body.addProperty("last_error", state.getLastError());
        body.addProperty("playlist_version", playlist
                .getPlayListData().getVersion());
        body.addProperty("current_index",
                state.getCurrentIndex()); 
        body.addProperty("volume", state.getVolume());
        body.addProperty("mute", state.getMute());
        body.addProperty("duration", state.getDuration());
        body.addProperty("position", state.getPosition());
        body.addProperty("result", 0);
        return new Result(0, body);
    }

}
