package name.raltelio.common.localization;

public final class R {
	
	public static final class xml {
		public static final int timezones = 0x7f050001;
	}
	
	public static final class string {

		public static final int action_na = 0x7f0d0001;

		public static final int ago = 0x7f0d0002;

		public static final int alert = 0x7f0d0003;

		public static final int am = 0x7f0d0004;

		public static final int am_abbrev = 0x7f0d0005;

		public static final int app_name = 0x7f0d0006;

		public static final int app_name_en = 0x7f0d0007;

		public static final int back_btn_hint = 0x7f0d000a;

		public static final int before_now = 0x7f0d000b;

		public static final int by_name = 0x7f0d000f;

		public static final int cancel = 0x7f0d0010;

		public static final int cant_geocode = 0x7f0d0011;

		public static final int cant_open_lwp_picker = 0x7f0d0013;

		public static final int cant_send_log = 0x7f0d0014;

		public static final int caution = 0x7f0d0016;

		public static final int choose_timezone = 0x7f0d0018;

		public static final int close = 0x7f0d0019;

		public static final int comment_msg = 0x7f0d001a;

		public static final int comment_msg_amazon = 0x7f0d001b;

		public static final int comment_msg_google = 0x7f0d001c;

		public static final int comment_no = 0x7f0d001d;

		public static final int comment_title = 0x7f0d001e;

		public static final int comment_yes = 0x7f0d001f;

		public static final int compose_below_here = 0x7f0d0020;

		public static final int contact = 0x7f0d0022;

		public static final int date = 0x7f0d0023;

		public static final int date_time = 0x7f0d0024;

		public static final int date_time_title = 0x7f0d0025;

		public static final int dawn = 0x7f0d0026;

		public static final int day_abbrev = 0x7f0d0027;

		public static final int decimal_degrees = 0x7f0d0028;

		/** <code>
		 * name of distance unit
		 * </code> */
		public static final int distance_unit = 0x7f0d002c;

		public static final int dusk = 0x7f0d002d;

		/** <code>
		 * cardinal direction east
		 * </code> */
		public static final int east = 0x7f0d002e;

		/** <code>
		 * cardinal direction east abbreviation
		 * </code> */
		public static final int east_abbrev = 0x7f0d002f;

		/** <code>
		 * cardinal direction east-northeast abbreviation
		 * </code> */
		public static final int eastnortheast_abbrev = 0x7f0d0030;

		/** <code>
		 * cardinal direction east-southeast abbreviation
		 * </code> */
		public static final int eastsoutheast_abbrev = 0x7f0d0031;

		public static final int error = 0x7f0d0033;

		public static final int first_quarter = 0x7f0d0035;

		public static final int from_now = 0x7f0d0036;

		public static final int full = 0x7f0d0037;

		public static final int full_moon = 0x7f0d0038;

		public static final int geocode_fail = 0x7f0d0039;

		public static final int geocode_multiple = 0x7f0d003a;

		public static final int geocoding = 0x7f0d003b;

		public static final int globe = 0x7f0d003c;

		public static final int hour_abbrev = 0x7f0d003e;

		public static final int in = 0x7f0d003f;

		public static final int install = 0x7f0d0040;

		public static final int invalid_coord = 0x7f0d0042;

		public static final int invalid_coords = 0x7f0d0043;

		public static final int last_quarter = 0x7f0d0044;

		public static final int loading = 0x7f0d0045;

		public static final int loading_ellipses = 0x7f0d0046;

		public static final int manage = 0x7f0d0047;

		public static final int map = 0x7f0d0048;

		public static final int menu = 0x7f0d0049;

		public static final int minute_abbrev = 0x7f0d004a;

		public static final int moon = 0x7f0d004b;

		public static final int moon_age_label = 0x7f0d004c;

		public static final int moon_sentence = 0x7f0d004d;

		public static final int new_moon = 0x7f0d004e;

		public static final int no = 0x7f0d004f;

		public static final int no_location = 0x7f0d0050;

		public static final int no_market = 0x7f0d0051;

		public static final int no_market_amazon = 0x7f0d0052;

		public static final int no_market_google = 0x7f0d0053;

		public static final int no_settings = 0x7f0d0054;

		/** <code>
		 * cardinal direction north
		 * </code> */
		public static final int north = 0x7f0d0057;

		/** <code>
		 * cardinal direction north abbreviation
		 * </code> */
		public static final int north_abbrev = 0x7f0d0058;

		/** <code>
		 * cardinal direction northeast abbreviation
		 * </code> */
		public static final int northeast_abbrev = 0x7f0d0059;

		/** <code>
		 * cardinal direction north-northeast abbreviation
		 * </code> */
		public static final int northnortheast_abbrev = 0x7f0d005a;

		/** <code>
		 * cardinal direction north-northwest abbreviation
		 * </code> */
		public static final int northnorthwest_abbrev = 0x7f0d005b;

		/** <code>
		 * cardinal direction northwest abbreviation
		 * </code> */
		public static final int northwest_abbrev = 0x7f0d005c;

		public static final int not_again = 0x7f0d005d;

		public static final int not_now = 0x7f0d005e;

		public static final int not_supported_by_launcher = 0x7f0d005f;

		public static final int notice = 0x7f0d0060;

		public static final int ok = 0x7f0d0061;

		public static final int password = 0x7f0d0062;

		public static final int permissions = 0x7f0d0063;

		public static final int please_wait = 0x7f0d0066;

		public static final int pm = 0x7f0d0067;

		public static final int pm_abbrev = 0x7f0d0068;

		public static final int pref_about_title = 0x7f0d0069;

		public static final int pref_app_version_title = 0x7f0d006a;

		public static final int pref_build_id_title = 0x7f0d006e;

		public static final int pref_dawn_dusk_alt_title = 0x7f0d006f;

		public static final int pref_debug_title = 0x7f0d0070;

		public static final int pref_device_name_title = 0x7f0d0071;

		public static final int pref_disabled_in_system = 0x7f0d0072;

		public static final int pref_email_dev_title = 0x7f0d0073;

		public static final int pref_enable_logging_summary = 0x7f0d0074;

		public static final int pref_enable_logging_title = 0x7f0d0075;

		public static final int pref_facebook_summary = 0x7f0d0076;

		public static final int pref_facebook_title = 0x7f0d0077;

		public static final int pref_googleplus_summary = 0x7f0d0078;

		public static final int pref_googleplus_title = 0x7f0d0079;

		public static final int pref_heap_title = 0x7f0d007a;

		public static final int pref_home_panel_title = 0x7f0d007c;

		public static final int pref_latitude_default = 0x7f0d007e;

		public static final int pref_latitude_title = 0x7f0d007f;

		public static final int pref_launcher_pkg_title = 0x7f0d0080;

		public static final int pref_location_coarse_summary = 0x7f0d0081;

		public static final int pref_location_coarse_title = 0x7f0d0082;

		public static final int pref_location_dialog = 0x7f0d0083;

		public static final int pref_location_fine_summary = 0x7f0d0084;

		public static final int pref_location_fine_title = 0x7f0d0085;

		public static final int pref_location_manual_summary = 0x7f0d0086;

		public static final int pref_location_manual_title = 0x7f0d0087;

		public static final int pref_location_title = 0x7f0d0088;

		public static final int pref_longitude_default = 0x7f0d0089;

		public static final int pref_longitude_title = 0x7f0d008a;

		public static final int pref_max_texture_title = 0x7f0d008c;

		public static final int pref_na_summary = 0x7f0d008d;

		public static final int pref_notify_title = 0x7f0d008e;

		public static final int pref_open_source_title = 0x7f0d008f;

		public static final int pref_os_version_title = 0x7f0d0090;

		public static final int pref_placename_instructions = 0x7f0d0091;

		public static final int pref_placename_title = 0x7f0d0092;

		public static final int pref_refresh_distance_title = 0x7f0d0093;

		public static final int pref_send_log_summary = 0x7f0d0094;

		public static final int pref_send_log_title = 0x7f0d0095;

		public static final int pref_system_datetime_summary = 0x7f0d0098;

		public static final int pref_system_datetime_title = 0x7f0d0099;

		public static final int pref_system_info_title = 0x7f0d009a;

		public static final int pref_system_title = 0x7f0d009b;

		public static final int pref_system_tz_title = 0x7f0d009c;

		public static final int pref_system_tz_version_title = 0x7f0d009d;

		public static final int pref_website_title = 0x7f0d00ae;

		public static final int provider_gps = 0x7f0d00af;

		public static final int provider_history = 0x7f0d00b0;

		public static final int provider_manual = 0x7f0d00b1;

		public static final int provider_network = 0x7f0d00b2;

		public static final int provider_singular = 0x7f0d00b3;

		public static final int purchase = 0x7f0d00b4;

		public static final int refresh = 0x7f0d00b5;

		public static final int sd_disabled_features = 0x7f0d00b7;

		public static final int sd_disabled_msg = 0x7f0d00b8;

		public static final int sd_warning_settings = 0x7f0d00b9;

		public static final int sd_warning_text = 0x7f0d00ba;

		public static final int second_abbrev = 0x7f0d00bb;

		public static final int settings = 0x7f0d00bd;

		public static final int sort = 0x7f0d00c1;

		/** <code>
		 * cardinal direction south
		 * </code> */
		public static final int south = 0x7f0d00c2;

		/** <code>
		 * cardinal direction south abbreviation
		 * </code> */
		public static final int south_abbrev = 0x7f0d00c3;

		/** <code>
		 * cardinal direction southeast abbreviation
		 * </code> */
		public static final int southeast_abbrev = 0x7f0d00c4;

		/** <code>
		 * cardinal direction south-southeast abbreviation
		 * </code> */
		public static final int southsoutheast_abbrev = 0x7f0d00c5;

		/** <code>
		 * cardinal direction south-southwest abbreviation
		 * </code> */
		public static final int southsouthwest_abbrev = 0x7f0d00c6;

		/** <code>
		 * cardinal direction southwest abbreviation
		 * </code> */
		public static final int southwest_abbrev = 0x7f0d00c7;

		public static final int sunrise = 0x7f0d00cf;

		public static final int sunset = 0x7f0d00d0;

		public static final int this_app = 0x7f0d00d1;

		public static final int time = 0x7f0d00d2;

		public static final int today = 0x7f0d00d3;

		public static final int tomorrow = 0x7f0d00d4;

		public static final int try_again = 0x7f0d00d5;

		public static final int uninstall = 0x7f0d00d7;

		public static final int update = 0x7f0d00d8;

		public static final int use_current = 0x7f0d00da;

		public static final int use_sendlog = 0x7f0d00db;

		public static final int waning_crescent = 0x7f0d00de;

		public static final int waning_gibbous = 0x7f0d00df;

		public static final int warning = 0x7f0d00e0;

		public static final int waxing_crescent = 0x7f0d00e1;

		public static final int waxing_gibbous = 0x7f0d00e2;

		/** <code>
		 * cardinal direction west
		 * </code> */
		public static final int west = 0x7f0d00e4;

		/** <code>
		 * cardinal direction west abbreviation
		 * </code> */
		public static final int west_abbrev = 0x7f0d00e5;

		/** <code>
		 * cardinal direction west-northwest abbreviation
		 * </code> */
		public static final int westnorthwest_abbrev = 0x7f0d00e6;

		/** <code>
		 * cardinal direction west-southwest abbreviation
		 * </code> */
		public static final int westsouthwest_abbrev = 0x7f0d00e7;

		public static final int yes = 0x7f0d00ea;

		public static final int yesterday = 0x7f0d00eb;

		public static final int zone_list_menu_sort_alphabetically = 0x7f0d00ec;

		public static final int zone_list_menu_sort_by_timezone = 0x7f0d00ed;

		public static final int zone_lookup_fail = 0x7f0d00ee;

	}
	
	public static final class plurals {
		public static final int app = 0x7f0c0000;

		public static final int app_only = 0x7f0c0001;

		public static final int day = 0x7f0c0002;

		public static final int hour = 0x7f0c0003;

		public static final int minute = 0x7f0c0004;
	}
	
	public static final class integer {
		public static final int default_latitude = 0x7f0b0002;

		public static final int default_longitude = 0x7f0b0003;

		public static final int default_refresh_distance = 0x7f0b0004;

		public static final int distance_unit_factor = 0x7f0b0006;

	}

	public static final class array {
		public static final int dawn_dusk_alt_entries = 0x7f070000;

		public static final int localized_languages = 0x7f070002;

		public static final int pref_home_panel_entries = 0x7f070009;
	}
}
