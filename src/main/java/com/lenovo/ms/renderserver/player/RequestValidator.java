/*
 * Checks incoming requests: command names must come from a fixed list of sixteen, compared
 * ignoring case, and paths must contain the player API prefix.
 */
package com.lenovo.ms.renderserver.player;

import android.text.TextUtils;

import com.lenovo.ms.renderserver.util.MediaUtils;

public class RequestValidator {

    public static boolean isValidCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        } else if (command.equalsIgnoreCase("play")
                || command.equalsIgnoreCase("resume")
                || command.equalsIgnoreCase("pause")
                || command.equalsIgnoreCase("stop")
                || command.equalsIgnoreCase("status")
                || command.equalsIgnoreCase("seek")
                || command.equalsIgnoreCase("volume")
                || command.equalsIgnoreCase("mute")
                || command.equalsIgnoreCase("next")
                || command.equalsIgnoreCase("previous")
                || command.equalsIgnoreCase("get")
                || command.equalsIgnoreCase("clear")
                || command.equalsIgnoreCase("insert")
                || command.equalsIgnoreCase("delete")
                || command.equalsIgnoreCase("move")
                || command.equalsIgnoreCase("quit")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (MediaUtils.matches(path,
                "(/v1/player/*)|(/v1/player/playlist/*)|(/v1/player/messenger/*)|(/v1/player/auth/*)")) {
            return true;
        }

        return false;
    }

}
