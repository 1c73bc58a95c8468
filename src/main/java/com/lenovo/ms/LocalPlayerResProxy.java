/*
 * Static accessors that return the app's generated resource identifiers: strings, drawables,
 * layouts, view ids, an animation, a color, raw files and styleable attributes for the play-to,
 * video, photo and music screens. Each method returns one field of the generated R class and does
 * nothing else, so the class keeps no state and its methods can be called in any order. Code can
 * therefore get ids through method calls rather than by reading R fields directly.
 */
package com.lenovo.ms;

import com.lenovo.leos.dc.portal.R;

/**
 * No instance is needed because every member is static. Resource ids are fixed at build time and
 * can change whenever resources are regenerated, so values returned here should not be saved
 * across app versions.
 */
public class LocalPlayerResProxy
{
    /**
     * Status texts for the play-to notification. Each returns a string resource id, not the text,
     * so it must go through Context.getString or a notification builder. The getter name keeps the
     * spelling of the resource it returns.
     */
    public static int get_playto_notification_state_serivice_error() {
        return R.string.playto_notification_state_serivice_error;
    }

    public static int get_playto_notification_state_version_changed() {
        return R.string.playto_notification_state_version_changed;
    }
    
    public static int get_playto_notification_state_stopped() {
        return R.string.playto_notification_state_stopped;
    }
    
    public static int get_playto_notification_state_finished() {
        return R.string.playto_notification_state_finished;
    }
    
    public static int get_playto_notification_state_paused() {
        return R.string.playto_notification_state_paused;
    }
    
    public static int get_playto_notification_state_playing() {
        return R.string.playto_notification_state_playing;
    }
    
    public static int get_playto_notification_state_service_destroyed() {
        return R.string.playto_notification_state_service_destroyed;
    }

    
    /**
     * Named msshow but resolves to R.string.ms_app_name. The icon getter below returns a drawable
     * id, which can be used with setImageResource or as a notification icon.
     */
    public static int get_msshow_app_name() {
        return R.string.ms_app_name;
    }
    
    public static int get_msshow_app_icon() {
        return R.drawable.msshow_app_icon;
    }
    
    /**
     * A view id works only with findViewById on a view tree that declares it. If the inflated
     * layout lacks that id, findViewById gives null even though this getter still returns a value.
     */
    public static int get_play_to_LinearLayout() {
        return R.id.play_to_LinearLayout;
    }
    
    /**
     * Source and target device images for the play control. The phone source resolves to
     * mshow_source_phone, while tv, pad and pc resolve to mshow_target_* drawables, so picking an
     * image by device type means choosing among these getters.
     */
    public static int get_play_control_source_phone() {
        return R.drawable.mshow_source_phone;
    }

    public static int get_play_control_phone_icon() {
        return R.id.phone_icon;
    }
    
    public static int get_play_control_tv() {
        return R.drawable.mshow_target_tv;
    }

    public static int get_play_control_pad() {
        return R.drawable.mshow_target_pad;
    }

    public static int get_play_control_pc() {
        return R.drawable.mshow_target_pc;
    }

    /**
     * get_play_control_target_icon resolves to R.id.target_device, whose name differs from the
     * getter's.
     */
    public static int get_source_target_layout() {
        return R.id.source_target_layout;
    }
    
    public static int get_play_control_target_icon() {
        return R.id.target_device;
    }

    
    /**
     * Play-to error messages, one per failure kind: unknown, parse, connection, version change and
     * socket timeout. A caller maps its own failure case to one of these string ids.
     */
    public static int get_play_to_unknown_error() {
        return R.string.play_to_unknown_error;
    }

    public static int get_play_to_parse_data_error() {
        return R.string.play_to_parse_data_error;
    }

    public static int get_play_to_connection_error() {
        return R.string.play_to_connection_error;
    }

    public static int get_play_to_remote_state_version_changed() {
        return R.string.play_to_remote_state_version_changed;
    }

    public static int get_play_to_socket_timeout_error() {
        return R.string.play_to_socket_timeout_error;
    }

    
    /**
     * Unlike its neighbours, this getter has no get_ prefix and resolves to
     * R.string.file_not_support. In the same way, get_string_title_no_device resolves to
     * R.string.no_device.
     */
    public static int anyview_file_not_support() {
        return R.string.file_not_support;
    }
    
    public static int get_remote_server_unresponsive() {
        return R.string.remote_server_unresponsive;
    }
    
    public static int get_string_title_no_device() {
        return R.string.no_device;
    }
    
    /**
     * Remote-command failure messages. This getter and unable_to_connect_to_the_client lack the
     * get_ prefix, so searching by resource name finds them more reliably than searching by
     * prefix.
     */
    public static int play_to_remote_failed_to_get_reomte_files_list() {
        return R.string.play_to_remote_failed_to_get_reomte_files_list;
    }
    
    public static int get_play_to_remote_failed_to_get_remote_status() {
        return R.string.play_to_remote_failed_to_get_remote_status;
    }
    
    public static int get_play_to_remote_failed_to_remote_device_info() {
        return R.string.play_to_remote_failed_to_remote_device_info;
    }
    
    public static int get_play_to_remote_failed_to_clear_reomte_play_list() {
        return R.string.play_to_remote_failed_to_clear_reomte_play_list;
    }
    
    public static int get_failed_to_get_files_attributes() {
        return R.string.failed_to_get_files_attributes;
    }
    
    
    /**
     * Messages for failing to start remote play, failing to reach the client, and too many failed
     * commands. No maximum count is defined in this class.
     */
    public static int get_play_to_remote_failed_to_play() {
        return R.string.play_to_remote_failed_to_play;
    }
    
    public static int unable_to_connect_to_the_client() {
        return R.string.unable_to_connect_to_the_client;
    }
    
    public static int get_play_to_remote_max_failed_to_command() {
        return R.string.play_to_remote_max_failed_to_command;
    }
    
    
    
    /**
     * Despite its name, this returns the msvideo stop icon drawable, the same image family used by
     * the video getters further down.
     */
    public static int get_play_to_stop_background() {
        return R.drawable.msvideo_icn_media_stop;
    }
    
    /**
     * The play control layout must be inflated, with LayoutInflater or setContentView, before the
     * view ids that follow, such as the slideshow play/pause button, can be found in it.
     */
    public static int get_mshow_new_play_control() {
        return R.layout.mshow_new_play_control;
    }
    
    public static int get_slidshow_play_pause() {
        return R.id.slidshow_play_pause;
    }
    
    
    /**
     * Returns R.id.zoom, the same value as get_video_id_zoom, so both getters locate the same view
     * in whichever layout is inflated.
     */
    public static int get_control_button_zoom() {
        return R.id.zoom;
    }

    public static int get_zoomLinearLayout() {
        return R.id.zoomLinearLayout;
    }
    
    public static int get_control_button_LinearLayout01() {
        return R.id.LinearLayout01;
    }
    
    /**
     * Layout and child ids for a custom notification view. When the layout backs a notification
     * through RemoteViews, its children are addressed by these ids, for example
     * setTextViewText(get_notification_title(), text).
     */
    public static int get_mshow_playstatus_notification() {
        return R.layout.mshow_playstatus_notification;
    }

    /**
     * Resolves to R.id.notificationBackgroud, keeping that resource's spelling.
     */
    public static int get_notification_icon_backgroud() {
      return R.id.notificationBackgroud;
    }

    public static int get_notification_title() {
        return R.id.notification_title;
    }

    public static int get_notification_message() {
        return R.id.notification_message;
    }

    public static int get_notification_warningIcon() {
        return R.id.notification_warningIcon;      
    }
    
    /**
     * Two ticker strings: one for error notifications and one for the ordinary play-to
     * notification.
     */
    public static int get_notification_error_ticker() {
        return R.string.playto_notification_error_ticker;
    }
    
    public static int get_play_to_notification_ticker() {
        return R.string.playto_notification_ticker;
    }
    
    /**
     * Returns the whole int[] of attributes declared for the Panel styleable. Pass it to
     * obtainStyledAttributes, then read the returned TypedArray with the index getters below.
     */
    public static int[] get_styleable_panel() {
        return R.styleable.Panel;
    }
    
    /**
     * Each Panel_* value is an index into the array above and into the TypedArray, not an
     * attribute id. For example, a.getResourceId(get_styleable_panel_content(), 0) reads the
     * content attribute and falls back to 0 when it is absent.
     */
    public static int get_styleable_panel_content() {
        return R.styleable.Panel_content;
    }
    
    public static int get_styleable_panel_position() {
        return R.styleable.Panel_position;
    }
    
    public static int get_styleable_panel_weight() {
        return R.styleable.Panel_weight;
    }
    
    public static int get_styleable_panel_handle() {
        return R.styleable.Panel_handle;
    }
    
    /**
     * Indexes for the linearFlying, closed handle, opened handle and animationDuration attributes.
     * Read each one with the TypedArray getter that matches its declared format.
     */
    public static int get_styleable_panel_linearFlying() {
        return R.styleable.Panel_linearFlying;
    }
    
    public static int get_styleable_panel_closedHandle() {
        return R.styleable.Panel_closedHandle;
    }
    
    public static int get_styleable_panel_openedHandle() {
        return R.styleable.Panel_openedHandle;
    }
    
    public static int get_styleable_panel_animationDuration() {
        return R.styleable.Panel_animationDuration;
    }

    
    
    /**
     * Video player resources begin here. The movie view layout must be inflated before the video
     * view ids below can be found in it.
     */
    public static int get_video_layout_msvideo_movie_view() {
        return R.layout.msvideo_movie_view;
    }

    /**
     * Returns a color resource id, not an ARGB value. Resolve it with Resources.getColor before
     * applying it to a view.
     */
    public static int get_video_color_darker_transparent() {
        return R.color.darker_transparent;
    }
    public static int get_video_id_root() {
        return R.id.root;
    }
    /**
     * Layout id for the video control bar, followed by the exit animation id, which is loaded with
     * AnimationUtils.loadAnimation.
     */
    public static int get_video_layout_controlbotton() {
        return R.layout.msvideo_controlbotton;
    }
    public static int get_video_anim_msvideo_player_out() {
        return R.anim.msvideo_player_out;
    }
    /**
     * Movie background and the pause and play icons. To toggle playback, swap the pause and play
     * ids on the same button view.
     */
    public static int get_video_drawable_msvideo_movie_bg() {
        return R.drawable.msvideo_movie_bg;
    }
    public static int get_video_drawable_msvideo_icn_media_pause() {
        return R.drawable.msvideo_icn_media_pause;
    }
    public static int get_video_drawable_msvideo_icn_media_play() {
        return R.drawable.msvideo_icn_media_play;
    }
    public static int get_video_drawable_msvideo_scrubber_knob() {
        return R.drawable.msvideo_scrubber_knob;
    }
    public static int get_video_drawable_msvideo_icn_media_zoomin() {
        return R.drawable.msvideo_icn_media_zoomin;
    }

    /**
     * Volume icon variants: one general icon and levels 0, 1 and 2. Choosing a level from the
     * current volume is left to the caller.
     */
    public static int get_video_drawable_msvideo_icn_media_volume() {
        return R.drawable.msvideo_icn_media_volume;
    }
    
    public static int get_video_drawable_msvideo_icn_media_volume0() {
        return R.drawable.msvideo_icn_media_volume0;
    }
    public static int get_video_drawable_msvideo_icn_media_volume1() {
        return R.drawable.msvideo_icn_media_volume1;
    }
    public static int get_video_drawable_msvideo_icn_media_volume2() {
        return R.drawable.msvideo_icn_media_volume2;
    }
    
    /**
     * Zoom-out icons in full, 2x and plain forms, to go with the zoom-in icon above.
     */
    public static int get_video_drawable_msvideo_icn_media_zoomout_full() {
        return R.drawable.msvideo_icn_media_zoomout_full;
    }
    
    public static int get_video_drawable_msvideo_icn_media_zoomout_2x() {
        return R.drawable.msvideo_icn_media_zoomout_2x;
    }
    
    public static int get_video_drawable_msvideo_icn_media_zoomout() {
        return R.drawable.msvideo_icn_media_zoomout;
    }

    /**
     * View ids for the video surface, the volume icon and the volume progress control.
     */
    public static int get_video_id_videoview() {
        return R.id.videoview;
    }
    
    public static int get_video_id_volumeIcon() {
        return R.id.volumeIcon;
    }

    public static int get_video_id_volumecontroller_progress() {
        return R.id.volumecontroller_progress;
    }

    /**
     * Two strings named for duration formats. Only the resource ids are returned, so any
     * formatting happens in the caller.
     */
    public static int get_video_string_msvideo_details_hms() {
        return R.string.msvideo_details_hms;
    }
    public static int get_video_string_msvideo_details_ms() {
        return R.string.msvideo_details_ms;
    }
    
    /**
     * Same value as get_control_button_zoom.
     */
    public static int get_video_id_zoom() {
        return R.id.zoom;
    }
    public static int get_video_id_movie_background_img() {
        return R.id.movie_background_img;
    }
    
    /**
     * Transport button ids: previous, play-to, pause and next.
     */
    public static int get_video_id_prev() {
        return R.id.prev;
    }
    
    public static int get_video_id_play_to() {
        return R.id.play_to;
    }
    
    public static int get_video_id_pause() {
        return R.id.pause;
    }
    
    public static int get_video_id_next() {
        return R.id.next;
    }
    
    
    
    
    
    /**
     * Video view error dialog texts: invalid progressive playback, unknown error, dialog title and
     * button label.
     */
    public static int get_video_string_msvideo_VideoView_error_text_invalid_progressive_playback() {
        return R.string.msvideo_VideoView_error_text_invalid_progressive_playback;
    }
    
    public static int get_video_string_msvideo_VideoView_error_text_unknown() {
        return R.string.msvideo_VideoView_error_text_unknown;
    }
    public static int get_video_string_msvideo_VideoView_error_title() {
        return R.string.msvideo_VideoView_error_title;
    }
    public static int get_video_string_msvideo_VideoView_error_button() {
        return R.string.msvideo_VideoView_error_button;
    }
    /**
     * Resume prompt strings: the message, the resume and restart choices, and the title.
     */
    public static int get_video_string_msvideo_resume_playing_message() {
        return R.string.msvideo_resume_playing_message;
    }
    
    public static int get_video_string_msvideo_resume_playing_resume() {
        return R.string.msvideo_resume_playing_resume;
    }
    public static int get_video_string_msvideo_resume_playing_restart() {
        return R.string.msvideo_resume_playing_restart;
    }
    
    public static int get_video_string_msvideo_resume_playing_title() {
        return R.string.msvideo_resume_playing_title;
    }
    
    
    
    /**
     * Photo viewer resources start here. The layout getter resolves to R.layout.msphoto_view_image
     * and the root getter to R.id.msphoto_root, both named slightly differently from their
     * getters.
     */
    public static int get_photo_layout_msphoto_viewimage() {
        return R.layout.msphoto_view_image;
    }
    public static int get_photo_id_msphoto_image_view() {
        return R.id.msphoto_image_view;
    }
    
    public static int get_photo_id_msphoto_rootLayout() {
        return R.id.msphoto_root;
    }
    
    public static int get_photo_id_msphoto_gallery() {
        return R.id.msphoto_gallery;
    }
    public static int get_photo_id_msphoto_playto_container() {
        return R.id.msphoto_playto_container;
    }
    
    /**
     * Target-device icon view, the play-to icon, and the device drawables for pc, tv, pad and
     * phone. The pc getter is spelled devcie, but the resource is msphoto_device_pc.
     */
    public static int get_photo_id_msphoto_playto_target_device_icon() {
        return R.id.msphoto_playto_target_device_icon;
    }
    public static int get_photo_drawable_msphoto_playto_icon() {
        return R.drawable.msphoto_playto_icon;
    }
    public static int get_photo_drawable_msphoto_devcie_pc() {
        return R.drawable.msphoto_device_pc;
    }
    public static int get_photo_drawable_msphoto_device_tv() {
        return R.drawable.msphoto_device_tv;
    }
    public static int get_photo_drawable_msphoto_device_pad() {
        return R.drawable.msphoto_device_pad;
    }
    public static int get_photo_drawable_msphoto_device_phone() {
        return R.drawable.msphoto_device_phone;
    }
    public static int get_photo_id_msphoto_image_next() {
        return R.id.msphoto_image_next;
    }
    
    /**
     * These gallery item getters use the msplayer prefix but return msphoto ids. Inflate the item
     * layout once per gallery entry, then find the frame and content views inside that inflated
     * item.
     */
    public static int get_msplayer_id_msphoto_gallery_item_frame() {
        return R.id.msphoto_gallery_item_frame;
    }
    
    public static int get_msplayer_layout_msphoto_gallery_item() {
        return R.layout.msphoto_gallery_item;
    }

    public static int get_msplayer_id_msphoto_gallery_item_content() {
        return R.id.msphoto_gallery_item_content;
    }
    /**
     * Fallback images for a missing photo and a missing thumbnail.
     */
    public static int get_msplayer_drawable_msphoto_missing_image() {
        return R.drawable.msphoto_missing_image;
    }
    public static int get_msplayer_drawable_mshow_photo_ic_missing_thumbnail_picture() {
        return R.drawable.mshow_photo_ic_missing_thumbnail_picture;
    }
    
    /**
     * Device panel layout and the icon for showing the device list.
     */
    public static int get_msplayer_layout_msplayer_device_panel() {
        return R.layout.msplayer_device_panel;
    }
    
    public static int get_msplayer_drawable_msplayer_show_devicelist_icon() {
        return R.drawable.msplayer_show_devicelist_icon;
    }
    
    
    
    
    

    /**
     * Music resources start here. The first layout is named for a device-server test screen, and
     * the search button and device list ids follow it.
     */
    public static int get_music_layout_main_deviceserver_test() {
        return R.layout.main_deviceserver_test;
    }

    public static int get_music_id_searchButton() {
        return R.id.searchButton;
    }

    public static int get_music_id_msplayer_music_devicelist() {
        return R.id.msplayer_music_devicelist;
    }

    /**
     * Device list layouts: the list itself, one item row with a device name view, and a separate
     * layout for when there are no devices.
     */
    public static int get_music_layout_msplayer_music_devicelist() {
        return R.layout.msplayer_music_devicelist;
    }

    public static int get_music_layout_msplayer_music_deviceitem() {
        return R.layout.msplayer_music_deviceitem;
    }

    public static int get_music_id_msplayer_music_devicename() {
        return R.id.msplayer_music_devicename;
    }

    public static int get_music_layout_msplayer_music_nodevices() {
        return R.layout.msplayer_music_nodevices;
    }

    /**
     * Raw resource ids, read as streams through Resources.openRawResource.
     */
    public static int get_music_raw_msplayer_music_sortedpy() {
        return R.raw.msplayer_music_sortedpy;
    }

    public static int get_music_raw_msplayer_music_sortedhz() {
        return R.raw.msplayer_music_sortedhz;
    }

    /**
     * Music drawables: notification status icon, default album art, default CD image, app icon and
     * now-playing level background.
     */
    public static int get_music_drawable_msplayer_music_stat_notify_musicplayer() {
        return  R.drawable.msplayer_music_stat_notify_musicplayer;
    }

    public static int get_music_drawable_msplayer_music_default_albumart() {
        return R.drawable.msplayer_music_default_albumart;
    }

    public static int get_music_drawable_msplayer_music_default_cd() {
        return R.drawable.msplayer_music_default_cd;
    }

    public static int get_music_drawable_msplayer_music_icon() {
        return R.drawable.msplayer_music_icon;
    }

    public static int get_music_drawable_msplayer_music_now_playing_level_bg() {
        return R.drawable.msplayer_music_now_playing_level_bg;
    }

    /**
     * Custom music notification layout and its image, title and text ids, addressed through
     * RemoteViews when that layout backs a notification.
     */
    public static int get_music_layout_msplayer_music_custom_notification() {
        return R.layout.msplayer_music_custom_notification;
    }

    public static int get_music_id_music_notification_image() {
        return R.id.music_notification_image;
    }

    public static int get_music_id_music_notification_title() {
        return  R.id.music_notification_title;
    }

    public static int get_music_id_music_notification_text() {
        return R.id.music_notification_text;
    }

    /**
     * Messages for missing lyrics, unknown album, artist or song names, a broken file, a ringtone
     * set, and no data on the SD card.
     */
    public static int get_music_string_msplayer_music_not_lyric_found() {
        return R.string.msplayer_music_not_lyric_found;
    }

    public static int get_music_string_msplayer_music_unknown_album_name() {
        return R.string.msplayer_music_unknown_album_name;
    }

    public static int get_music_string_msplayer_music_unknown_artist_name() {
        return R.string.msplayer_music_unknown_artist_name;
    }

    public static int get_music_string_msplayer_music_broken_file() {
        return R.string.msplayer_music_broken_file;
    }

    public static int get_music_string_msplayer_music_ringtone_set() {
        return R.string.msplayer_music_ringtone_set;
    }

    public static int get_music_string_msplayer_music_no_data_in_sdcard() {
        return R.string.msplayer_music_no_data_in_sdcard;
    }

    public static int get_music_string_msplayer_music_unknown_song_name() {
        return R.string.msplayer_music_unknown_song_name;
    }

    /**
     * Messages about the current track, playlists and SD card ejection.
     */
    public static int get_music_string_msplayer_music_current_playing_none() {
        return R.string.msplayer_music_current_playing_none;
    }

    public static int get_music_string_msplayer_music_new_playlist() {
        return R.string.msplayer_music_new_playlist;
    }

    public static int get_music_string_msplayer_music_emptyplaylist() {
        return R.string.msplayer_music_emptyplaylist;
    }

    public static int get_music_string_msplayer_music_sdcard_ejected() {
        return R.string.msplayer_music_sdcard_ejected;
    }

    /**
     * One label per play mode: sequence, shuffle, repeat all and repeat current. A mode switcher
     * maps each of its modes to one of these four getters.
     */
    public static int get_music_string_msplayer_music_play_mode_sequence() {
        return R.string.msplayer_music_play_mode_sequence;
    }

    public static int get_music_string_msplayer_music_play_mode_shuffle() {
        return R.string.msplayer_music_play_mode_shuffle;
    }

    public static int get_music_string_msplayer_music_play_mode_repeat_all() {
        return R.string.msplayer_music_play_mode_repeat_all;
    }

    public static int get_music_string_msplayer_music_play_mode_repeat_current() {
        return R.string.msplayer_music_play_mode_repeat_current;
    }


    /**
     * Tip texts; the second is named for the isusb_sdcard case.
     */
    public static int get_music_string_msplayer_music_tips() {
        return R.string.msplayer_music_tips;
    }

    public static int get_music_string_msplayer_music_tips_have_isusb_sdcard() {
        return R.string.msplayer_music_tips_have_isusb_sdcard;
    }

    /**
     * Queue title and OK button label.
     */
    public static int get_music_string_msplayer_music_queue() {
        return R.string.msplayer_music_queue;
    }

    public static int get_music_string_msplayer_music_OK() {
        return R.string.msplayer_music_OK;
    }

    /**
     * Now-playing texts, including messages for reaching the last or first track and a playing tip
     * for the notification.
     */
    public static int get_music_string_msplayer_music_now_playing() {
        return R.string.msplayer_music_now_playing;
    }

    public static int get_music_string_msplayer_music_now_playing_already_last_track() {
        return R.string.msplayer_music_now_playing_already_last_track;
    }

    public static int get_music_string_msplayer_music_now_playing_already_first_track() {
        return R.string.msplayer_music_now_playing_already_first_track;
    }

    public static int get_music_string_msplayer_music_notification_music_playing_tip() {
        return R.string.msplayer_music_notification_music_playing_tip;
    }

}
