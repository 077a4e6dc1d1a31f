package com.example.registratore;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165351;
        public static int ic_launcher_foreground = 2131165352;
        public static int ic_menu = 2131165356;
        public static int ic_mic = 2131165357;
        public static int play = 2131165436;
        public static int rounded_button = 2131165438;
        public static int rounded_button_background = 2131165439;
        public static int stop = 2131165440;
        public static int widget_button_background = 2131165444;

        private drawable() {
        }
    }

    public static final class id {
        public static int audioLevelView = 2131230806;
        public static int emergencyEmailEditText = 2131230901;
        public static int emergencyPhoneEditText = 2131230902;
        public static int fileNameTextView = 2131230912;
        public static int linearLayout = 2131230971;
        public static int mailEditText = 2131230977;
        public static int menuButton = 2131231003;
        public static int menu_close = 2131231004;
        public static int menu_delete = 2131231005;
        public static int menu_export = 2131231006;
        public static int menu_listen = 2131231007;
        public static int menu_settings = 2131231008;
        public static int messageCoordinatesEditText = 2131231010;
        public static int messageHelpEditText = 2131231011;
        public static int newUseButtonCheckbox = 2131231055;
        public static int recordButton = 2131231108;
        public static int recyclerView = 2131231110;
        public static int registerButton = 2131231112;
        public static int saveButton = 2131231122;
        public static int swipeRefreshLayout = 2131231187;
        public static int useEmailCheckbox = 2131231243;
        public static int useSmsCheckbox = 2131231245;
        public static int useWhatsappCheckbox = 2131231246;
        public static int whoAreYouEditText = 2131231257;
        public static int widget_button = 2131231259;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_registration = 2131427357;
        public static int activity_settings = 2131427358;
        public static int file_item = 2131427376;
        public static int widget_layout = 2131427457;

        private layout() {
        }
    }

    public static final class menu {
        public static int file_menu = 2131558400;
        public static int main_menu = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int ding = 2131755008;
        public static int dingvecchio = 2131755009;

        private raw() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034884;
        public static int purple_500 = 2131034885;
        public static int purple_700 = 2131034886;
        public static int teal_200 = 2131034899;
        public static int teal_700 = 2131034900;
        public static int white = 2131034903;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int shortcut_start_recording_long_label = 2131820730;
        public static int shortcut_start_recording_short_label = 2131820731;
        public static int shortcut_stop_recording_long_label = 2131820732;
        public static int shortcut_stop_recording_short_label = 2131820733;
        public static int start_recording = 2131820736;
        public static int start_voice_recording = 2131820737;
        public static int stop_recording = 2131820739;
        public static int stop_voice_recording = 2131820740;
        public static int widget_button_description = 2131820744;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Registratore = 2131886740;

        private style() {
        }
    }

    public static final class xml {
        public static int actions = 2132017152;
        public static int backup_rules = 2132017153;
        public static int data_extraction_rules = 2132017154;
        public static int file_paths = 2132017155;
        public static int shortcuts = 2132017156;
        public static int widget_info = 2132017157;

        private xml() {
        }
    }
}
