/*
 * Holds integer resource identifiers grouped into nested classes named after the Android resource
 * types: layout, drawable, mipmap, raw, string, style, color and xml. Code refers to them in the
 * form ResourceIds.string.app_name.
 */
package com.solroto.mobile;

public final class ResourceIds {
    /**
     * Private constructors, here and in each nested class, prevent instances of these holders.
     */
    private ResourceIds() {}

    public static final class layout {
        /**
         * The fields are static but not final, so readers fetch them at run time instead of
         * inlining a constant, and they can be reassigned.
         */
        public static int activity_main = 2131492892;

        private layout() {}
    }

    public static final class drawable {
        /**
         * Each id must match a resource in the built app; an id with no matching resource makes
         * Resources lookups throw Resources.NotFoundException.
         */
        public static int ic_launcher_background = 2131230842;
        public static int ic_launcher_foreground = 2131230843;
        public static int ic_stat_frod = 2131230844;
        public static int splash = 2131230859;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class raw {
        public static int incoming_call = 2131623939;
        public static int notification = 2131623940;

        private raw() {}
    }

    public static final class string {
        /**
         * String ids are looked up like any other resource, for example through getString on a
         * Context.
         */
        public static int app_name = 2131689502;
        public static int custom_url_scheme = 2131689529;
        public static int title_activity_main = 2131689553;
        public static int package_name = 2131689549;
        public static int project_id = 2131689550;
        public static int google_api_key = 2131689543;
        public static int google_app_id = 2131689544;
        public static int gcm_defaultSenderId = 2131689539;
        public static int google_crash_reporting_api_key = 2131689545;
        public static int google_storage_bucket = 2131689546;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131755013;
        public static int AppTheme_NoActionBar = 2131755014;
        public static int AppTheme_NoActionBarLaunch = 2131755015;

        private style() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2131099716;

        private color() {}
    }

    public static final class xml {
        /**
         * The xml holder covers config and file_paths in the same way as the other types.
         */
        public static int config = 2131886081;
        public static int file_paths = 2131886082;

        private xml() {}
    }
}
