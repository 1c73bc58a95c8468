/*
 * Runs a bound Android service that passes play-control commands from clients to a PlayControl
 * instance on one worker thread, and reports results and errors back through registered
 * IPlayStateCallback objects. Binder calls post MediaPlayCommand objects to a Handler, which
 * queues them and hands them one at a time to the CommandThread run loop through a shared lock and
 * the commandType field, where -1 means idle. After every command the handler schedules a status
 * poll 1.5 seconds later. The poll's result updates a PlayState, and it may refresh a status
 * notification or stop the service when the reported version changes. Commands and play-object
 * swaps both run under the MediaPlayControlService class monitor, and five failures in a row end
 * the worker until a client supplies a control object again.
 */
package com.lenovo.ms.player.playcontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.control.PlayerException;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.player.media.MediaItem;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MediaPlayControlService extends Service
{
    // PlayState keeps the play list, index, type, state, version and
    // item id (file name), together with the previous type, state and
    // version.
    private final class PlayState
    {
        /**
         * Title of the last result, used as a version marker. While previousVersion is empty there
         * is no baseline, so the next non-empty title is only stored and does not count as a
         * change.
         */
        private String version;
        /**
         * Set by setVersion on a real change. Cleared only by clearVersion, or by setCurrentType
         * switching between two known types. Read by refreshNotification, needsNotification and
         * endSession.
         */
        private boolean versionChanged;
        /**
         * Index parsed from the player's status string; refreshNotification passes it to
         * selectItemAt to pick itemId.
         */
        private int playIndex;
        /**
         * Content type taken from the control object's device token or from the first list item;
         * "unkown" marks that no type is known yet.
         */
        private String currentType;
        private String previousType;
        /**
         * Current status string; every change is also written into the static playStatus so
         * getPlayStatus can read it.
         */
        private String status;
        private String previousStatus;
        /**
         * Starts as an empty list and is never set to null; setPlayList keeps the list object it
         * is given rather than a copy, so clear() empties that same object.
         */
        private List<MediaItem> playList;
        /**
         * File name of the selected play-list item, shown in the notification text.
         */
        private String itemId;
        private int previousIndex;
        private String previousVersion;

        /**
         * The "unkown" type and the "ready" previous status make the first real values be accepted
         * as if nothing came before.
         */
        public PlayState()
        {
            currentType = "unkown";
            playIndex = 0;
            playList = new ArrayList<MediaItem>(0);
            status = "ready";
            version = "";
            versionChanged = false;
            itemId = "";

            previousIndex = 0;
            previousType = "unkown";
            previousStatus = "ready";
            previousVersion = "";
        }

        public List<MediaItem> getPlayList()
        {
            return playList;
        }

        /**
         * Null or empty lists are ignored, so a play list can only be emptied through
         * clearPlayList or reset.
         */
        public void setPlayList(List<MediaItem> items)
        {
            if (items != null && items.size() > 0)
            {
                playList = items;
            }
        }

        /**
         * Copies the file name at index into itemId. A negative or out-of-range index, which
         * includes any index on an empty list, returns false and leaves itemId unchanged.
         */
        public boolean selectItemAt(int index)
        {
            int size = playList.size();
            if (index < 0)
            {
                return false;
            }
            if (size <= 0 || index >= size)
            {
                return false;
            }
            itemId = playList.get(index).getFilename();

            return true;
        }

        /**
         * Parses index as a decimal int and returns true only when it differs from the current
         * index, saving the old one. A non-numeric string makes Integer.valueOf throw
         * NumberFormatException, which the run loop counts as a failed command. Example: with
         * playIndex 2, input "3" gives previousIndex 2, playIndex 3 and true; "3" again gives
         * false.
         */
        public boolean setPlayIndex(String index)
        {

            if (TextUtils.isEmpty(index))
            {
                return false;
            }
            if (playIndex == Integer.valueOf(index))
            {
                return false;
            }
            previousIndex = playIndex;
            playIndex = Integer.valueOf(index);
            return true;
        }

        public int getPlayIndex()
        {
            return playIndex;
        }

        /**
         * Sets currentType from the item at index, with the same bounds rules as selectItemAt, and
         * skips the previousType and versionChanged handling of setCurrentType.
         */
        public boolean selectTypeAt(int index)
        {
            if (index < 0)
            {
                return false;
            }
            int size = playList.size();
            if (size <= 0 || index >= size)
            {
                return false;
            }
            currentType = playList.get(index).getFileType();
            return true;
        }

        /**
         * While no type is known, the new type goes into both fields and true is returned.
         * Otherwise an equal type returns false, and a different type clears versionChanged before
         * switching. Example: from "unkown", "video" gives true; "video" again gives false;
         * "photo" then gives true with versionChanged false.
         */
        public boolean setCurrentType(String type)
        {
            if (TextUtils.isEmpty(type))
            {
                return false;
            }
            if ("unkown".equals(currentType))
            {
                previousType = type;
            } else
            {
                if (currentType.equals(type))
                    return false;
                versionChanged = false;
                previousType = currentType;
            }
            currentType = type;
            return true;
        }

        public String getCurrentType()
        {
            return currentType;
        }

        /**
         * While previousStatus is still "ready", any non-empty state is accepted and true is
         * returned, even if it equals the current status; after that only a different state
         * counts. Example after reset: "playing" gives true, "playing" again gives false, "paused"
         * gives true with previousStatus "playing". A true result is what lets refreshNotification
         * redraw the notification.
         */
        public boolean setStatus(String state)
        {
            if (TextUtils.isEmpty(state))
            {
                return false;
            }
            if ("ready".equals(previousStatus))
            {
                previousStatus = state;
                status = state;
                MediaPlayControlService.playStatus = state;
                return true;
            }
            if (status.equals(state))
            {
                return false;
            }
            previousStatus = status;
            status = state;
            MediaPlayControlService.playStatus = state;

            return true;
        }

        public String getStatus()
        {
            return status;
        }

        /**
         * Returns true only on a real change. After clearVersion, the first non-empty title just
         * sets the baseline and returns false; a later different title sets versionChanged and
         * returns true. Example: clearVersion, then "a" gives false, "b" gives true with
         * versionChanged set, and "b" again gives false while versionChanged stays true.
         */
        public boolean setVersion(String newVersion)
        {
            boolean changed = false;
            if (TextUtils.isEmpty(newVersion))
                return changed;
            if ("".equals(previousVersion))
            {
                previousVersion = newVersion;
                version = newVersion;
            } else if (!version.equals(newVersion))
            {
                versionChanged = true;
                changed = true;
                previousVersion = version;
                version = newVersion;
            }
            return changed;
        }

        public String getItemId()
        {
            return itemId;
        }

        public boolean isVersionChanged()
        {
            return versionChanged;
        }

        /**
         * Leaves playIndex, both types and the version untouched; callers that also need a fresh
         * version baseline call clearVersion after this.
         */
        public void reset()
        {
            itemId = "";
            status = "ready";
            previousStatus = "ready";
            MediaPlayControlService.playStatus = "ready";
            playList.clear();
        }

        public void clearPlayList()
        {
            playList.clear();
        }

        /**
         * Empties the baseline so the next setVersion call records a title instead of detecting a
         * change.
         */
        public void clearVersion()
        {

            previousVersion = "";
            version = "";
            versionChanged = false;

        }
    }

    /**
     * Worker that runs one command at a time. The nested CommandHandler picks the next command,
     * writes currentCommand and commandType under lock, and notifies. run then wakes, executes the
     * command, reports the result, schedules a status poll, sets commandType back to -1 and asks
     * the handler for the next command.
     */
    private final class CommandThread extends Thread
    {
        private NotificationHelper notifier;
        private MediaPlayCommand currentCommand;
        /**
         * Type of the command now running, or -1 when idle; the handler hands over a new command
         * only while this is -1.
         */
        private int commandType;
        private CommandHandler handler;
        /**
         * Monitor the run loop waits on while idle; the handler's hand-over and destroy both
         * notify it.
         */
        private final Object lock = new Object();
        private final Context context;
        /**
         * Replaced by setPlayInfo whenever the control object changes. It is built around
         * lastResult, which the run loop reads after each player call.
         */
        private PlayControl player;
        private PlayState playState;
        /**
         * Guarded by this thread object's monitor through the synchronized methods;
         * restartCommandThread copies it while holding the same monitor.
         */
        private List<IPlayStateCallback> callbacks = new ArrayList<IPlayStateCallback>(
                0);
        private MediaPlayResult lastResult;
        /**
         * Ends the run loop; set by destroy, or after five failed commands in a row.
         */
        private boolean stopped;
        /**
         * Count of consecutive failed commands; it goes back to zero after any success and after
         * reaching five.
         */
        private int failCount = 0;

        /**
         * The handler is created here with the no-argument Handler constructor, so its messages
         * are handled on the looper of the constructing thread, not on this worker. setPlayInfo
         * throws InvalidParameterException for a null context or control object.
         */
        public CommandThread(Context context, MediaPlayControlObject object)
        {

            this.context = context;

            // set initial-value to invalid value
            commandType = -1;
            currentCommand = null;

            playState = new PlayState();
            notifier = new NotificationHelper(context);
            callbacks = new ArrayList<IPlayStateCallback>();
            handler = new CommandHandler();

            setPlayInfo(context, object);
        }

        /**
         * Sends one event type and error code to the callbacks in registration order; a
         * RemoteException ends the loop and is only logged.
         */
        private synchronized void notifyCallbacks(int type, int errorCode)
        {
            if (callbacks == null || callbacks.size() <= 0)
            {
                return;
            }
            try
            {
                Iterator<IPlayStateCallback> i = callbacks.iterator();
                while (i.hasNext())
                {
                    IPlayStateCallback callback = i.next();
                    callback.onPlayEvent(type, errorCode);
                }
            } catch (RemoteException e)
            {
                Log.e("MagicShow", e.toString(), e);
            }
        }

        /**
         * Maps a player error code to the code sent to callbacks: 1 becomes 2, 403, 500 and 501
         * pass through unchanged, and any other code becomes 32.
         */
        private void notifyErrorCode(int type, PlayerException pe)

        {
            switch (pe.getErrorCode())
            {
            case 1:
                notifyCallbacks(type, 2);
                break;
            case 403:
                notifyCallbacks(type, 403);
                break;
            case 500:
                notifyCallbacks(type, 500);
                break;
            case 501:
                notifyCallbacks(type, 501);
                break;
            default:
                notifyCallbacks(type, 32);
                break;
            }
        }

        /**
         * Called after each status poll, and gives the result title to setVersion. A changed
         * version moves the state to "playVersionChanged", reports event 17 with code 40, shows
         * the terminal notification and stops the service. Otherwise it updates the index and the
         * selected item, and redraws the notification only when the status really changed and a
         * notification is already shown.
         */
        private void refreshNotification(PlayState state,
                NotificationHelper notifier)
        {
            if (state == null || notifier == null)
            {
                return;
            }

            state.setVersion(lastResult.getTitle());
            if (state.isVersionChanged())
            {
                state.setStatus("playVersionChanged");
                notifyCallbacks(17, 40);
                handleStopNotification();
                stopServiceIfNeeded("playVersionChanged");
            } else
            {
                if (state.setPlayIndex(lastResult.getStatus()))
                {
                    state.selectItemAt(state.getPlayIndex());
                }

                if (state.setStatus(lastResult.getState()))
                {
                    if (notifier.isShown())
                    {
                        notifier.showNotification(playObject, state);
                    }
                }
            }
        }

        /**
         * Passes the shared result to every callback. Unlike notifyCallbacks, a RemoteException
         * goes up to run, where it counts as a failed command and is reported with code 33 unless
         * the command was a status poll.
         */
        private synchronized void notifyResult(MediaPlayResult result, int commandType)
                throws RemoteException
        {
            if (callbacks == null || callbacks.size() <= 0)
            {
                return;
            }
            IPlayStateCallback callback;
            Iterator<IPlayStateCallback> i = callbacks.iterator();
            while (i.hasNext())
            {
                callback = i.next();
                callback.readResult(result, commandType);
            }

        }

        /**
         * Final step after five failures in a row. It marks the state "serviceDestroyed", reports
         * code 4, redraws a notification that is already shown, and stops the service through
         * stopServiceIfNeeded; the exception itself is not inspected.
         */
        private void disposeException(Exception e, int cmdType)
        {
            if (playState != null)
            {
                playState.setStatus("serviceDestroyed");
            }
            notifyCallbacks(cmdType, 4);

            handleStopNotification();
            stopServiceIfNeeded("serviceDestroyed");
            Log.i("MagicShow", "disposeCommandException           stopself ");

        }

        /**
         * Reports one failed command with a code chosen by exception class. SocketTimeoutException
         * and ClientProtocolException are both IOException subclasses, so they must be tested
         * before IOException or they would be reported as 33. A null exception for a non-poll
         * command throws InvalidParameterException.
         */
        private void handleCommandError(Exception e, int cmdType)

        {
            // failures of the periodic status poll are not reported
            if (cmdType != 17)
            {
                if (e == null)
                {
                    throw new InvalidParameterException();
                }
                if (e instanceof PlayerException)
                {
                    notifyErrorCode(cmdType, (PlayerException) e);
                } else if (e instanceof SocketTimeoutException)
                {
                    notifyCallbacks(cmdType, 36);
                } else if (e instanceof ClientProtocolException)
                {
                    notifyCallbacks(cmdType, 31);
                } else if (e instanceof IOException)
                {
                    notifyCallbacks(cmdType, 33);
                } else if (e instanceof RemoteException)
                {
                    notifyCallbacks(cmdType, 33);
                } else if (e instanceof JSONException)
                {
                    notifyCallbacks(cmdType, 35);
                } else if (e instanceof Exception)
                {
                    notifyCallbacks(cmdType, 1);
                }
            }

        }

        public void cancelNotification()
        {
            if (notifier != null)
                notifier.cancelNotification();
        }

        /**
         * Builds a fresh MediaPlayResult from the source URL and a new PlayControl that shares it.
         * It holds the MediaPlayControlService class monitor, the same one run holds while
         * executing a command, so a swap never lands in the middle of a command.
         */
        public void setPlayInfo(Context context,
                MediaPlayControlObject playInfo)
        {
            if (context == null || playInfo == null)
            {
                throw new InvalidParameterException();
            }

            synchronized (MediaPlayControlService.class)
            {
                lastResult = new MediaPlayResult(playInfo.getSourceUrl());

                player = new PlayControl(context, playInfo.getAction(),
                        playInfo.getPlayerPackage(), playInfo.getPlayerId(),
                        lastResult);

                // clear service's version and play state while play object was
                // changed.
                if (playState != null)
                {
                    playState.reset();
                    playState.clearVersion();
                }
            }

        }

        /**
         * Sends the command to the handler as MSG_POST_COMMAND with its type in arg1. Any type
         * outside the listed set, including the internal poll type 17, is dropped without notice.
         * After destroy the handler is null, and the resulting NullPointerException is only
         * logged.
         */
        public void postCommand(MediaPlayCommand cmd)
        {
            if (cmd == null)
            {
                throw new InvalidParameterException();
            }

            // only known command types are queued
            switch (cmd.getCommandType())
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 20:
            case 21:

                Message msg = new Message();
                msg.what = CommandHandler.MSG_POST_COMMAND;
                msg.arg1 = cmd.getCommandType();
                msg.obj = cmd;
                try
                {
                    handler.sendMessage(msg);
                } catch (NullPointerException e)
                {
                    Log.e("MagicShow", e.getMessage(), e);
                }
                break;

            default:
                break;
            }

        }

        /**
         * An existing equal callback is removed and added again, so each callback appears once and
         * moves to the end of the notify order.
         */
        public synchronized void addCallback(IPlayStateCallback callback)
        {
            if (callbacks == null)
            {
                return;
            }
            if (callbacks.contains(callback))
            {
                callbacks.remove(callback);
            }
            callbacks.add(callback);
        }

        /**
         * Gives the control object's device token to setCurrentType as the play type; an empty
         * token is ignored.
         */
        public void setPlayStatus(String type)
        {
            if (playState == null || TextUtils.isEmpty(type))
            {
                return;
            }
            playState.setCurrentType(type);
        }

        public synchronized void removeCallback(IPlayStateCallback callback)
        {
            if (callbacks == null || callbacks.size() <= 0)
            {
                return;
            }
            if (callbacks.contains(callback))
            {
                callbacks.remove(callback);
            }
        }

        /**
         * True only when the current type is "video", the status is "playing" and no version
         * change is pending.
         */
        public boolean needsNotification()
        {
            return notifier == null ? false : notifier
                    .shouldShowNotification(playState);
        }

        public List<MediaItem> getPlayList()
        {
            return playState == null ? null : playState.getPlayList();
        }

        /**
         * Number of queued commands. It excludes the running command and the saved status poll,
         * and StopHandler uses it to decide whether to stop the service.
         */
        public int getPendingCount()
        {
            try
            {
                return handler.getPendingCount();
            } catch (NullPointerException e)
            {
                Log.e("MagicShow", e.getMessage(), e);
            }
            return 0;
        }

        /**
         * Order matters here. The handler is stopped and emptied first so no new command or poll
         * is handed over. Then the lock is notified so a waiting run loop wakes, sees stopped and
         * leaves. Fields are cleared last, including the outer commandThread.
         */
        public void destroy()
        {
            stopped = true;
            handler.stop();
            handler.clearPending();
            synchronized (lock)
            {
                lock.notify();
            }
            callbacks.clear();
            // clear initial-value to invalid value
            commandType = -1;
            currentCommand = null;

            handler = null;

            notifier = null;

            playState = null;

            lastResult = null;

            commandThread = null;
        }

        public boolean isVersionChanged()
        {
            return playState == null ? false : playState.isVersionChanged();
        }

        /**
         * Drops only the saved status poll, not queued commands; called when the control object
         * changes.
         */
        public void clearPendingCommand()
        {
            if (handler != null)
                handler.clearPendingCommand();
        }

        public void showNotification()
        {
            if (notifier != null)
            {
                notifier.showNotification(playObject, playState);
            }
        }

        public synchronized void clearCallbacks()
        {
            if (callbacks == null || callbacks.size() <= 0)
                return;
            callbacks.clear();
        }

        /**
         * Acts only in the two terminal states. For "serviceDestroyed" it redraws only a
         * notification that is already shown; for "playVersionChanged" it always shows one.
         */
        public void handleStopNotification()
        {
            if (notifier == null
                    || !notifier.isTerminalState(playState))
            {
                return;
            }

            String status = playState.getStatus();
            if ("serviceDestroyed".equals(status)
                    && notifier.isShown())
            {
                notifier.showNotification(playObject, playState);
            } else if ("playVersionChanged".equals(status))
            {
                notifier.showNotification(playObject, playState);
            }
        }

        /**
         * Each pass waits while idle, runs the handed-over command, and reports the result. It
         * then schedules the next status poll 1.5 seconds out and frees the slot so the handler
         * can hand over the next command.
         */
        @Override
        public void run()
        {
            while (!stopped)
            {

                try
                {
                    synchronized (lock)
                    {

                        if (commandType == -1 && !stopped)
                        {
                            lock.wait();
                        }

                    }
                } catch (IllegalMonitorStateException e)
                {
                    Log.e("MagicShow", e.toString(), e);
                } catch (InterruptedException e)
                {
                    Log.e("MagicShow", e.toString(), e);
                }

                try
                {
                    // Holding the class monitor keeps setPlayInfo from replacing player or
                    // lastResult while this command uses them.
                    synchronized (MediaPlayControlService.class)
                    {
                        switch (commandType)
                        {
                        case 0:
                            player.play(currentCommand.getMediaName());
                            break;
                        case 1:
                            player.stop();
                            break;
                        case 2:

                            player.pause();
                            break;
                        case 3:

                            player.resume();
                            break;
                        case 4:
                            // Passes the command's media path to seek.
                            player.seek(currentCommand.getMediaPath());
                            break;
                        case 5:
                            player.previous();
                            break;
                        case 6:
                            player.next();
                            break;
                        case 7:

                            // Passes the command's repeat mode, converted to a string, to setMute.
                            player.setMute(String.valueOf(currentCommand
                                    .getRepeatMode()));
                            break;

                        case 8:

                            // Passes the command's lyrics field to setVolume.
                            player.setVolume(currentCommand.getLyrics());

                            break;
                        case 9:
                            player.getPlaylist();
                            // After fetching the list, the state is rebuilt from the result. The
                            // title becomes the new version baseline, so it is not taken as a
                            // change, and the first item supplies the selected file and type.
                            playState.clearVersion();
                            playState.setVersion(lastResult.getTitle());
                            playState.setPlayList(lastResult.getMediaItems());
                            playState.selectItemAt(0);
                            playState.selectTypeAt(0);
                            break;
                        case 10:

                            player.clearPlaylist();
                            Log.i("MagicShow",
                                    "exceuteCommond    finished       CLEAR_PLAY_LIST");
                            // Resetting the baseline to the current title means clearing the list
                            // is not itself reported as a version change by the next poll.
                            playState.clearVersion();
                            playState.setVersion(lastResult.getTitle());
                            playState.clearPlayList();
                            break;
                        case 11:
                            // The list is replaced with the result's items; an empty result leaves
                            // the old list, because setPlayList ignores it.
                            player.deleteItem(currentCommand);

                            playState.setPlayList(lastResult.getMediaItems());

                            break;
                        case 12:

                            player.insertItem(currentCommand, context);

                            // Inserting starts a new session state. The list comes from the
                            // command, the first item is selected, the title becomes the version
                            // baseline, and the command's media id becomes the current type.
                            playState.reset();
                            playState.setPlayList(currentCommand.getMediaItems());
                            playState.selectItemAt(0);

                            playState.clearVersion();
                            playState.setVersion(lastResult.getTitle());
                            playState.setCurrentType(currentCommand.getMediaId());

                            break;
                        case 13:

                            player.moveItem(currentCommand);

                            playState.setPlayList(lastResult.getMediaItems());
                            break;
                        case 17:
                            // periodic status poll
                            if (handler.isStopped())
                            {
                                // Once the handler is stopped the thread is shutting down, so a
                                // poll still handed over is skipped.
                                break;
                            }
                            // The poll fills lastResult; refreshNotification then compares it with
                            // the state and applies it.
                            player.getStatus();

                            refreshNotification(playState, notifier);
                            break;
                        case 20:

                            // Same steps as type 10.
                            player.clearPlaylist();
                            Log.i("MagicShow",
                                    "exceuteCommond    finished       CLEAR_PLAY_LIST ");
                            playState.clearVersion();
                            playState.setVersion(lastResult.getTitle());
                            playState.clearPlayList();
                            break;
                        case 21:

                            Log.i("MagicShow",
                                    "       DESTROY_SERVICE               true ");
                            // Stops the service from this worker; onDestroy then tears down this
                            // thread through stopCommandThread.
                            stopSelf();
                            break;
                        default:
                            break;
                        }
                    }

                    // Reached only when the command body finished without throwing; a
                    // RemoteException from a callback here lands in the catch below.
                    notifyResult(lastResult, commandType);

                    failCount = 0;

                } catch (Exception e)
                {

                    Log.e("MagicShow", e.toString(), e);
                    ++failCount;

                    Log.i("MagicShow", " CommndThread  mFailToCommandCounter = "
                            + failCount);

                    // Five failures in a row, status polls included, end the loop. The next
                    // setControlObject or updateControlObject sees stopped and starts a new
                    // thread.
                    if (failCount >= 5)
                    {
                        failCount = 0;
                        stopped = true;
                        disposeException(e, commandType);
                    } else
                    {
                        handleCommandError(e, commandType);
                    }

                }

                try
                {

                    // Every pass, failed or not, schedules a new status poll unless the handler
                    // was stopped, which keeps polling going while the thread lives.
                    if (!handler.isStopped())
                    {
                        handler.sendCommandMessage(true);
                    }

                    // commandType must go back to -1 before MSG_COMMAND_COMPLETE is sent, because
                    // the handler ignores that message while a command is marked as running.
                    commandType = -1;

                    handler.sendEmptyMessage(CommandHandler.MSG_COMMAND_COMPLETE);

                } catch (NullPointerException e)
                {
                    // After destroy the handler is null; the NullPointerException is only logged,
                    // and the loop then exits on stopped.
                    Log.e("MagicShow", e.getMessage(), e);
                }
            }
        }

        /**
         * Owns the command queue. Commands are taken from the end of the list, so the most
         * recently posted runs first; the saved status poll is handed over only when the queue is
         * empty.
         */
        private class CommandHandler extends Handler
        {
            /**
             * Once set by stop, no further polls are scheduled or run; nothing clears it again.
             */
            private boolean stopped = false;

            /**
             * Queue of posted commands, appended at the end and taken from the end.
             */
            private final List<MediaPlayCommand> pendingCommands = new ArrayList<MediaPlayCommand>();

            private static final int MSG_POST_COMMAND = 0;

            private static final int MSG_COMMAND_COMPLETE = 1;

            private static final int MSG_GET_PLAY_STATUS = 2;

            /**
             * Latest status poll command. It is not cleared after it runs, so it is handed over
             * again on each MSG_COMMAND_COMPLETE that finds the queue empty, until
             * clearPendingCommand drops it.
             */
            private MediaPlayCommand statusCommand = null;

            public CommandHandler()
            {

            }

            public int getPendingCount()
            {
                try
                {
                    return pendingCommands.size();
                } catch (NullPointerException e)
                {
                    Log.e("MagicShow", e.getMessage(), e);
                }
                return 0;
            }

            /**
             * Builds a fresh type-17 command and posts it as MSG_GET_PLAY_STATUS, either at once
             * or 1.5 seconds later; it posts through the outer handler field, which refers to this
             * same handler.
             */
            private void sendCommandMessage(boolean delayed)
            {
                Message msg = new Message();
                final MediaPlayCommand cmd = new MediaPlayCommand();
                cmd.setCommandType(17);
                msg.obj = cmd;
                msg.what = MSG_GET_PLAY_STATUS;

                if (delayed)
                {
                    long time = 1500L;
                    handler.sendMessageDelayed(msg, time);
                } else
                {
                    handler.sendMessage(msg);
                }
            }

            private boolean isStopped()
            {
                return stopped;
            }

            /**
             * Also removes polls that are already scheduled; a statusCommand already saved is
             * kept, and run's isStopped check skips it.
             */
            private void stop()
            {

                this.stopped = true;
                removeMessages(MSG_GET_PLAY_STATUS);
            }

            public void clearPending()
            {
                pendingCommands.clear();
            }

            public void clearPendingCommand()
            {
                statusCommand = null;
            }

            /**
             * Posting a command appends it and, when idle, asks for a hand-over.
             * MSG_COMMAND_COMPLETE performs the hand-over. MSG_GET_PLAY_STATUS saves the poll and,
             * when idle, also asks for a hand-over.
             */
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case MSG_POST_COMMAND:
                    switch (msg.arg1)
                    {
                    // Example: with the queue [0, 4, 21], posting type 10 leaves [21, 10], and 10
                    // runs before 21 because the end of the list is taken first.
                    case 2:
                    case 10:
                    case 16:
                        // drop queued commands except empty entries and
                        // commands of type 10 or 21
                        Iterator<MediaPlayCommand> it = pendingCommands
                                .iterator();
                        MediaPlayCommand cmd = null;
                        while (it.hasNext())
                        {
                            cmd = it.next();
                            boolean reserved = cmd == null
                                    || cmd.getCommandType() == 10
                                    || cmd.getCommandType() == 21;
                            if (!reserved)
                            {
                                it.remove();
                            }
                        }
                        break;

                    default:
                        break;
                    }
                    pendingCommands.add((MediaPlayCommand) msg.obj);

                    if (commandType == -1)
                    {
                        sendEmptyMessage(MSG_COMMAND_COMPLETE);
                    }
                    break;
                case MSG_COMMAND_COMPLETE:
                    // A command is still running; run sends another MSG_COMMAND_COMPLETE when it
                    // finishes.
                    if (commandType != -1)
                    {
                        break;
                    }

                    int size = pendingCommands.size();

                    // currentCommand and commandType are written under the same lock the run loop
                    // waits on, so the loop sees both once it is notified.
                    synchronized (lock)
                    {
                        if (size <= 0)
                        {
                            if (statusCommand == null)
                            {
                                break;
                            } else
                            {
                                // nothing queued: run the saved status poll
                                currentCommand = statusCommand;
                            }
                        } else
                        {
                            // Takes the newest command, so commands posted in a burst run last-in,
                            // first-out.
                            currentCommand = pendingCommands.get(size - 1);
                            pendingCommands.remove(size - 1);
                        }
                        commandType = currentCommand.getCommandType();
                        lock.notify();
                    }

                    break;
                case MSG_GET_PLAY_STATUS:
                    // save message object for latter process
                    statusCommand = (MediaPlayCommand) msg.obj;
                    if (commandType == -1)
                    {
                        sendEmptyMessage(MSG_COMMAND_COMPLETE);
                    }

                    break;
                default:
                    break;
                }
            }
        }
    }

    // End CommandThread
    private final class NotificationHelper
    {
        private final Context context;

        private final Resources resources;

        /**
         * True from showNotification until cancelNotification; refreshNotification and
         * handleStopNotification check it before redrawing.
         */
        private boolean shown;

        public NotificationHelper(Context context)
        {
            if (context == null)
            {
                throw new InvalidParameterException();
            }

            shown = false;

            this.context = context;
            resources = context.getResources();
        }

        private String getMimeType(String deviceType)
        {
            return "video".equals(deviceType) ? "video/*"
                    : "photo".equals(deviceType) ? "image/*"
                            : "unkown";
        }

        /**
         * Returns null only for null arguments. For live states the intent carries the source URL
         * under "deviceId", the device token under "type", the player id under "issuedToken", the
         * player package under "appliedToken" and the current index. Its MIME type comes from the
         * device token, and FLAG_ACTIVITY_CLEAR_TOP is set.
         */
        private Intent createRestoreIntent(MediaPlayControlObject playInfo,
                PlayState state)
        {
            if (playInfo == null || state == null)
            {
                return null;
            }
            Intent intent = null;
            // do NOT jump to the original-content while the serivce was
            // destroyed for some exception.
            String status = state.getStatus();
            if ("serviceDestroyed".equals(status)
                    || "playVersionChanged".equals(status))
            {
                intent = new Intent();
            } else
            {
                intent = new Intent("com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO");
                intent.putExtra("deviceId",
                        playInfo.getSourceUrl());
                intent.putExtra("type",
                        playInfo.getDeviceToken());

                intent.putExtra("issuedToken",
                        playInfo.getPlayerId());
                intent.putExtra("appliedToken",
                        playInfo.getPlayerPackage());
                intent.putExtra("playIndex",
                        state.getPlayIndex());

                intent.setType(getMimeType(playInfo.getDeviceToken()));

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            }

            return intent;
        }

        /**
         * Picks a string resource by status and formats it with the selected file name, which is
         * empty when none is selected. "ready" and "buffering" use the playing text, and any
         * status not listed gets the service error text.
         */
        private String getNotificationText(PlayState state)
        {

            String status1 = state.getStatus();

            String fileName = state.getItemId();
            fileName = TextUtils.isEmpty(fileName) ? "" : fileName;

            String text;
            if ("playing".equals(status1)
                    || "ready".equals(status1)
                    || "buffering".equals(status1))
            {
                text = resources.getString(
                        LocalPlayerResProxy.get_playto_notification_state_playing(),
                        fileName);
            } else if ("paused".equals(status1))
            {
                text = resources.getString(
                        LocalPlayerResProxy.get_playto_notification_state_paused(),
                        fileName);
            } else if ("stopped".equals(status1))
            {
                text = resources.getString(
                        LocalPlayerResProxy.get_playto_notification_state_stopped(),
                        fileName);
            } else if ("playVersionChanged".equals(status1))
            {
                text = resources.getString(
                        LocalPlayerResProxy.get_playto_notification_state_version_changed(),
                        fileName);
            } else if ("serviceDestroyed".equals(status1))
            {
                text = resources.getString(
                        LocalPlayerResProxy.get_playto_notification_state_service_destroyed(),
                        fileName);
            } else if ("closed".equals(status1))
            {
                text = resources.getString(
                        LocalPlayerResProxy.get_playto_notification_state_finished(),
                        fileName);
            } else
            {
                text = resources.getString(
                        LocalPlayerResProxy.get_playto_notification_state_serivice_error(),
                        fileName);
            }

            return text;
        }

        /**
         * The two states in which the service stops itself; notifications shown in them carry an
         * empty intent.
         */
        private boolean isTerminalState(PlayState state)
        {
            if (state == null)
            {
                return false;
            }
            String status1 = state.getStatus();
            return "serviceDestroyed".equals(status1)
                    || "playVersionChanged"
                            .equals(status1);
        }

        /**
         * Uses the same id, 999, as showNotification, so it removes that one notification.
         */
        public void cancelNotification()
        {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(999);
            shown = false;
            Log.i("MagicShow", "cancelNotification");
        }

        /**
         * Posts or replaces notification 999 with a custom layout built from the state. The
         * restore intent's action sets the style. A live session cannot be cleared by the user,
         * hides the warning icon and uses the play-to ticker. A terminal state can be cleared,
         * shows the warning icon and uses the error ticker. The PendingIntent uses request code 0
         * with FLAG_UPDATE_CURRENT, so an existing one gets the new extras.
         */
        @SuppressWarnings("deprecation")
        public void showNotification(MediaPlayControlObject playInfo,
                PlayState state)
        {
            if (playInfo == null || state == null)
            {
                return;
            }
            Intent intent = createRestoreIntent(playInfo, state);
            if (intent == null)
            {
                return;
            }

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification();

            RemoteViews contentView = new RemoteViews(getPackageName(),
                    LocalPlayerResProxy.get_mshow_playstatus_notification());

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = contentIntent;

            int iconId = 0;
            String message = null;
            String tickerText = null;
            String title = null;

            iconId = LocalPlayerResProxy.get_msshow_app_icon();
            notification.icon = iconId;

            message = getNotificationText(state);

            title = context
                    .getString(LocalPlayerResProxy.get_msshow_app_name());

            contentView.setTextViewText(
                    LocalPlayerResProxy.get_notification_message(), message);
            contentView.setTextViewText(
                    LocalPlayerResProxy.get_notification_title(), title);

            if (Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT)
            {
                // lower than 3.0
                contentView.setViewVisibility(
                        LocalPlayerResProxy.get_notification_icon_backgroud(),
                        View.GONE);

            }

            notification.contentView = contentView;

            // Jump back to the restore view
            if ("com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO".equals(intent
                    .getAction()))
            {

                notification.flags = Notification.FLAG_AUTO_CANCEL
                        | Notification.FLAG_NO_CLEAR;
                tickerText = context
                        .getString(LocalPlayerResProxy.get_play_to_notification_ticker());

                contentView
                        .setViewVisibility(
                                LocalPlayerResProxy.get_notification_warningIcon(),
                                View.GONE);

            }
            else

            {
                tickerText = context
                        .getString(LocalPlayerResProxy.get_notification_error_ticker());
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                contentView
                        .setViewVisibility(
                                LocalPlayerResProxy.get_notification_warningIcon(),
                                View.VISIBLE);

            }

            notification.tickerText = tickerText;
            nm.notify(999, notification);
            shown = true;
            Log.i("MagicShow", "notifyNotification");

        }

        public boolean shouldShowNotification(PlayState state)
        {
            if (state == null)
            {
                return false;
            }
            return "video".equals(state.getCurrentType())
                    && "playing".equals(state.getStatus())
                    && !state.isVersionChanged();
        }

        public boolean isShown()
        {
            return shown;
        }
    }

    /**
     * Created in onCreate, so it runs on the service's main looper. scheduleStop removes any
     * pending check before posting, so repeated session ends leave one check, due 5 seconds after
     * the last call.
     */
    private class StopHandler extends Handler

    {

        private static final int MSG_STOP_SERVICE_CHECK = 0x4;

        public void scheduleStop()
        {
            removeMessages(MSG_STOP_SERVICE_CHECK);
            sendMessageDelayed(obtainMessage(MSG_STOP_SERVICE_CHECK),
                    5000L);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_STOP_SERVICE_CHECK:
                try
                {
                    // Stops only when no commands are queued; a running command or the saved poll
                    // does not count. A null commandThread throws here, and the exception is only
                    // logged.
                    if (commandThread.getPendingCount() <= 0)
                    {
                        Log.i("MagicShow",
                                "         stopService             true ");
                        stopSelf();
                    }
                } catch (Exception e)
                {
                    Log.e("MagicShow", e.getMessage(), e);
                }
                break;
            default:
                break;
            }
        }

    }

    private StopHandler stopHandler = null;

    /**
     * Control object last accepted by setControlObject or updateControlObject. It is compared with
     * equals to detect a new session and is passed to every notification.
     */
    private MediaPlayControlObject playObject = null;

    private CommandThread commandThread = null;

    /**
     * Static copy of the current PlayState status, written by setStatus and reset, so the static
     * getPlayStatus can report it.
     */
    private static String playStatus = "ready";
    
    private IBinder binder = null;

    private ServiceManager playerHelper = null;

    private Context context;

    /**
     * Valid only when the source URL, action, player id and player package are all non-empty.
     */
    private boolean isObjectValid(MediaPlayControlObject object)
    {
        if (object == null)
            return false;
        String sourceUrl = object.getSourceUrl();
        String action = object.getAction();
        String playerId = object.getPlayerId();
        String playerPackage = object.getPlayerPackage();

        return !(TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(action)
                || TextUtils.isEmpty(playerId) || TextUtils
                    .isEmpty(playerPackage));
    }

    /**
     * Binder entry points. They reach the worker through commandThread, which is null before the
     * first setControlObject and after onDestroy.
     */
    private class PlayControlBinder extends IMediaPlayControlService.Stub
    {

        @Override
        public void setSource(String deviceUniqueName) 
        {
    
        }

        /**
         * A null callback throws InvalidParameterException; with no worker the call does nothing.
         */
        @Override
        public void unregisterCallback(IPlayStateCallback callback)

        {
            if ((callback == null) || !(callback instanceof IPlayStateCallback))
            {
                throw new InvalidParameterException();
            }
            if (commandThread != null)
            {
                commandThread.removeCallback(callback);
            }
        }

        /**
         * A null callback throws InvalidParameterException. Registering an existing callback again
         * moves it to the end of the notify order, and with no worker the callback is not kept.
         */
        @Override
        public void registerCallback(IPlayStateCallback callback)

        {
            if ((callback == null) || !(callback instanceof IPlayStateCallback))
            {
                throw new InvalidParameterException();
            }
            if (commandThread != null)
            {
                commandThread.addCallback(callback);
            }
        }

        /**
         * Returns a fresh result holding only the worker's current play list, or null when there
         * is no worker.
         */
        @Override
        public MediaPlayResult getPlayResult() throws RemoteException
        {
            MediaPlayResult r = null;
            if (commandThread != null)
            {
                r = new MediaPlayResult();
                r.setMediaItems(commandThread.getPlayList());
            }
            return r;
        }

        /**
         * Needs a worker from an earlier setControlObject. The new object is applied to the
         * existing worker first. If that worker had stopped after repeated failures, a new one is
         * started with the object and the same callbacks.
         */
        @Override
        public void updateControlObject(MediaPlayControlObject playInfo)
                throws RemoteException
        {
            if (playInfo == null)
            {
                throw new InvalidParameterException();
            }
            if (commandThread == null)
            {
                throw new IllegalStateException(
                        "please call startServiceIfNeeded first");
            }
            commandThread.setPlayInfo(context, playInfo);
            if (commandThread.stopped)
            {
                restartCommandThread(playInfo);
            }
            commandThread.setPlayStatus(playInfo.getDeviceToken());
            playObject = playInfo;
        }

        /**
         * The previous run loop has ended, so a new worker takes over its callbacks.
         */
        private void restartCommandThread(MediaPlayControlObject playInfo)
        {
            // The old thread's callbacks are copied under its monitor, which addCallback and
            // removeCallback also hold, so the copy does not overlap a registration change. Its
            // handler is then stopped so it schedules no more polls.
            CommandThread previous = commandThread;
            commandThread = new CommandThread(context, playInfo);
            synchronized (previous)
            {
                commandThread.callbacks.addAll(previous.callbacks);
            }
            previous.handler.stop();
            commandThread.setPlayStatus(playInfo.getDeviceToken());
            commandThread.start();
        }

        /**
         * Type 21 is posted only when stopService is true and the version has not changed.
         * Type 10 is always posted, and then a stop check is scheduled. A missing thread or
         * handler is logged, not thrown.
         */
        @Override
        public void endSession(boolean stopService)
                throws RemoteException
        {
            try
            {
                // Example: stopService true with no version change posts 21, then 10; if both are
                // queued before the next hand-over, 10 runs first because the newest command is
                // taken first. stopService false, or a changed version, posts only 10.
                boolean playList = !stopService
                        || commandThread.isVersionChanged();
                if (!playList)
                {
                    MediaPlayCommand command = new MediaPlayCommand();
                    command.setCommandType(21);
                    commandThread.postCommand(command);
                }
                MediaPlayCommand command = new MediaPlayCommand();
                command.setCommandType(10);
                commandThread.postCommand(command);
                stopHandler.scheduleStop();
            } catch (NullPointerException e)
            {
                Log.e("MagicShow", e.getMessage(), e);
            }
        }

        /**
         * When a playing video needs a notification, only the notification is shown and no command
         * is posted. Otherwise this acts like endSession, posting type 21 whenever stopService is true.
         */
        @Override
        public void endSessionOrNotify(final boolean stopService)
                throws RemoteException 
        {
            if (commandThread != null && commandThread.needsNotification())
            {
                commandThread.showNotification();
            } else
            {
                try
                {
                    if (stopService)
                    {
                        MediaPlayCommand cmd = new MediaPlayCommand();
                        cmd.setCommandType(21);
                        commandThread.postCommand(cmd);
                    }
                    MediaPlayCommand command = new MediaPlayCommand();
                    command.setCommandType(10);
                    commandThread.postCommand(command);
                    stopHandler.scheduleStop();
                } catch (NullPointerException e)
                {
                    Log.e("MagicShow", e.getMessage(), e);
                }
            }

        }

        /**
         * Only shows the notification, and only when needsNotification() holds.
         */
        @Override
        public void showNotification()
        {

            Log.i("MagicShow", "         setNotification             ");
            if (commandThread != null && commandThread.needsNotification())
            {
                commandThread.showNotification();
            }

        }

        @Override
        public void setControlObject(MediaPlayControlObject playInfo)
                throws RemoteException
        {
            if (playInfo == null)
            {
                throw new InvalidParameterException();
            }
            // The old session's notification is cancelled before the new object is checked, so it
            // is removed even when the check fails.
            if (commandThread != null)
            {
                commandThread.cancelNotification();
            }
            if (!isObjectValid(playInfo))
            {
                throw new InvalidParameterException();
            }
            // A missing worker is created from this object; a stopped one is replaced and its
            // callbacks are carried over.
            if (commandThread == null)
            {
                commandThread = new CommandThread(context, playInfo);
                commandThread.start();
            } else if (commandThread.stopped)
            {
                restartCommandThread(playInfo);

            }
            // equals on the control object decides whether a new session starts; an equal object
            // keeps the current state, list and saved poll.
            if (!playInfo.equals(playObject))
            {
                // drop the saved status poll of the previous play object
                commandThread.clearPendingCommand();
                commandThread.setPlayInfo(context, playInfo);
                commandThread.setPlayStatus(playInfo.getDeviceToken());
                playObject = playInfo;
            }
        }

        @Override
        public void sendCommand(MediaPlayCommand command)
        {
            if (commandThread == null)
            {
                throw new IllegalStateException(
                        "PlayControlRunnable  instance is null, please re-bindservice");
            }

            // A null command makes postCommand throw InvalidParameterException, and unknown types
            // are ignored there.
            commandThread.postCommand(command);

        }
    }

    /**
     * Callbacks are cleared before destroy, which clears them again and sets commandThread to null
     * itself.
     */
    private void stopCommandThread()
    {
        Log.i("MagicShow", "destroyPreviousThread");
        if (commandThread != null)
        {
            commandThread.clearCallbacks();
            commandThread.destroy();
            commandThread = null;
        }
    }

    /**
     * Only the two terminal states stop the service; any other state, or an empty one, is only
     * logged.
     */
    private void stopServiceIfNeeded(String state)
    {
        Log.i("MagicShow",
                "stopPlayServiceIfNeed          playStatus = " + state);
        if ((!TextUtils.isEmpty(state))
                && ("serviceDestroyed".equals(state) || "playVersionChanged"
                        .equals(state)))
        {
            stopSelf();
        }
    }

    /**
     * Returns the binder made in onCreate, or null after onDestroy.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("MagicShow", "onBind");
        return binder;
    }

    /**
     * Sets up the binder and the stop handler; the worker is not created until the first
     * setControlObject.
     */
    @Override
    public void onCreate()
    {
        Log.i("MagicShow", "onCreate");
        super.onCreate();
        context = getApplicationContext();
        binder = new PlayControlBinder();
        playerHelper = new ServiceManager(context, 2);
        stopHandler = new StopHandler();
    }

    /**
     * Removing the pending stop check first keeps it from running after teardown. The static
     * status goes back to "ready" for getPlayStatus.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        stopHandler.removeMessages(StopHandler.MSG_STOP_SERVICE_CHECK);
        stopCommandThread();
        playerHelper.release();

        playObject = null;
        playStatus = "ready";

        binder = null;

        context = null;

        stopHandler = null;

        Log.i("MagicShow", "onDestroy");
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.i("MagicShow", "onLowMemory");
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.i("MagicShow", "onRebind ");

        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("MagicShow", "onStartCommand   ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i("MagicShow", "onUnbind   ");

        return super.onUnbind(intent);
    }

    /**
     * Static, so it needs no service instance; it reads "ready" after onDestroy or reset.
     */
    public static String getPlayStatus()
    {
        return playStatus;
    }

}
