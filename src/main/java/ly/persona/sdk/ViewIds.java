/*
 * Holds a fixed table of named int constants, one public static final field each, for other code
 * to read. Most are constant variables set in their declarations. The five pn_media and pn_video
 * fields without initializers are blank finals that the static block assigns when the class is
 * initialized. Values rise with each declaration, and no two fields share one.
 */
package ly.persona.sdk;

public final class ViewIds {

    /**
     * Fields with an initializer are compile-time constants, so they can serve as switch case
     * labels and annotation values.
     */
    public static final int action0 = 2131296299;
    public static final int action_bar = 2131296301;
    public static final int action_bar_activity_content = 2131296302;
    public static final int action_bar_container = 2131296303;
    public static final int action_bar_root = 2131296304;
    public static final int action_bar_spinner = 2131296305;
    public static final int action_bar_subtitle = 2131296306;
    public static final int action_bar_title = 2131296307;
    public static final int action_container = 2131296309;
    public static final int action_context_bar = 2131296310;
    public static final int action_divider = 2131296311;
    public static final int action_image = 2131296312;
    public static final int action_menu_divider = 2131296313;
    public static final int action_menu_presenter = 2131296314;
    public static final int action_mode_bar = 2131296316;
    public static final int action_mode_bar_stub = 2131296317;
    public static final int action_mode_close_button = 2131296318;
    public static final int action_text = 2131296322;
    public static final int actions = 2131296323;
    public static final int activity_chooser_view_content = 2131296324;
    public static final int add = 2131296325;
    public static final int adjust_height = 2131296326;
    public static final int adjust_width = 2131296327;
    public static final int alertTitle = 2131296328;
    public static final int always = 2131296330;
    public static final int auto = 2131296339;
    public static final int beginning = 2131296342;
    public static final int bottom = 2131296344;
    public static final int buttonPanel = 2131296349;
    public static final int cancel_action = 2131296351;
    public static final int center = 2131296355;
    public static final int checkbox = 2131296359;
    public static final int chronometer = 2131296363;
    public static final int collapseActionView = 2131296375;
    public static final int contentPanel = 2131296380;
    public static final int custom = 2131296383;
    public static final int customPanel = 2131296384;
    public static final int dark = 2131296386;
    public static final int decor_content_parent = 2131296388;
    public static final int default_activity_button = 2131296389;
    public static final int disableHome = 2131296411;
    public static final int edit_query = 2131296416;
    public static final int end = 2131296418;
    public static final int end_padder = 2131296419;
    public static final int expand_activities_button = 2131296424;
    public static final int expanded_menu = 2131296425;
    public static final int home = 2131296441;
    public static final int homeAsUp = 2131296442;
    public static final int icon = 2131296443;
    public static final int icon_group = 2131296444;
    public static final int icon_only = 2131296445;
    public static final int ifRoom = 2131296642;
    public static final int image = 2131296643;
    public static final int info = 2131296645;
    public static final int light = 2131296654;
    public static final int line1 = 2131296655;
    public static final int line3 = 2131296656;
    public static final int listMode = 2131296657;
    public static final int list_item = 2131296659;
    public static final int media_actions = 2131296662;
    public static final int middle = 2131296664;
    public static final int multiply = 2131296694;
    public static final int never = 2131296697;
    public static final int none = 2131296702;
    public static final int normal = 2131296703;
    public static final int notification_background = 2131296704;
    public static final int notification_main_column = 2131296705;
    public static final int notification_main_column_container = 2131296706;
    public static final int parentPanel = 2131296736;
    public static final int pn_app_developer = 2131296742;
    public static final int pn_button = 2131296743;
    public static final int pn_default_layout = 2131296744;
    public static final int pn_description = 2131296745;
    public static final int pn_icon = 2131296746;
    /**
     * This field has no initializer; the static block supplies its value, so it is not a constant
     * expression and cannot be a case label.
     */
    public static final int pn_media_image_view;
    public static final int pn_media_sound_button;
    public static final int pn_media_video_view;
    public static final int pn_media_view = 2131296750;
    public static final int pn_privacy_policy = 2131296751;
    public static final int pn_rating_bar = 2131296752;
    public static final int pn_reviews = 2131296753;
    public static final int pn_title = 2131296754;
    public static final int pn_title_layout = 2131296755;
    /**
     * This field has no initializer either; the static block sets it like the three pn_media
     * fields above.
     */
    public static final int pn_video_click_view;
    public static final int pn_video_container;
    public static final int progress_circular = 2131296766;
    public static final int progress_horizontal = 2131296768;
    public static final int radio = 2131296784;
    public static final int right_icon = 2131296787;
    public static final int right_side = 2131296788;
    public static final int screen = 2131296794;
    public static final int scrollIndicatorDown = 2131296796;
    public static final int scrollIndicatorUp = 2131296797;
    public static final int scrollView = 2131296798;
    public static final int search_badge = 2131296800;
    public static final int search_bar = 2131296801;
    public static final int search_button = 2131296802;
    public static final int search_close_btn = 2131296803;
    public static final int search_edit_frame = 2131296804;
    public static final int search_go_btn = 2131296805;
    public static final int search_mag_icon = 2131296806;
    public static final int search_plate = 2131296807;
    public static final int search_src_text = 2131296808;
    public static final int search_voice_btn = 2131296809;
    public static final int select_dialog_listview = 2131296810;
    public static final int shortcut = 2131296813;
    public static final int showCustom = 2131296814;
    public static final int showHome = 2131296815;
    public static final int showTitle = 2131296816;
    public static final int slide = 2131296818;
    public static final int spacer = 2131296824;
    public static final int split_action_bar = 2131296825;
    public static final int src_atop = 2131296828;
    public static final int src_in = 2131296829;
    public static final int src_over = 2131296830;
    public static final int standard = 2131296831;
    public static final int status_bar_latest_event_content = 2131296835;
    public static final int submenuarrow = 2131296837;
    public static final int submit_area = 2131296838;
    public static final int tabMode = 2131296862;
    public static final int text = 2131296874;
    public static final int text2 = 2131296875;
    public static final int textSpacerNoButtons = 2131296877;
    public static final int textSpacerNoTitle = 2131296878;
    public static final int time = 2131296886;
    public static final int title = 2131296887;
    public static final int titleDividerNoCustom = 2131296888;
    public static final int title_template = 2131296889;
    public static final int toolbar = 2131296890;
    public static final int top = 2131296891;
    public static final int topPanel = 2131296892;
    public static final int up = 2131296906;
    public static final int useLogo = 2131296907;
    public static final int wide = 2131296920;
    public static final int withText = 2131296921;
    public static final int wrap_content = 2131296923;

    static {
        // Java requires each blank final to be assigned exactly once here; a field left out or set
        // twice makes the class invalid.
        pn_media_image_view = 2131296747;
        pn_media_sound_button = 2131296748;
        pn_media_video_view = 2131296749;
        pn_video_click_view = 2131296756;
        pn_video_container = 2131296757;
    }

}
