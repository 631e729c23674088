/*
 * Holds named int constants. Most are set in their declarations, while the seven cpv_default
 * fields are blank finals assigned in the static block, so only the former are constant
 * expressions usable as case labels.
 */
package ly.persona.sdk;

public final class IntegerResources {

    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361798;
    public static final int cpv_default_anim_duration;
    public static final int cpv_default_anim_steps;
    public static final int cpv_default_anim_swoop_duration;
    public static final int cpv_default_anim_sync_duration;
    public static final int cpv_default_max_progress;
    public static final int cpv_default_progress;
    public static final int cpv_default_start_angle;
    public static final int google_play_services_version = 2131361809;
    public static final int status_bar_notification_info_maxnum = 2131361822;

    static {
        // Each of the seven blank finals must be assigned exactly once here for Java to accept the
        // class.
        cpv_default_anim_duration = 2131361800;
        cpv_default_anim_steps = 2131361801;
        cpv_default_anim_swoop_duration = 2131361802;
        cpv_default_anim_sync_duration = 2131361803;
        cpv_default_max_progress = 2131361804;
        cpv_default_progress = 2131361805;
        cpv_default_start_angle = 2131361806;
    }

}
