package cn.galtetor.crps_compose;

public final class R {
    private R() {}

    public static final class attr {
        public static int themeBackground                = 0x7f010026;
        public static int themeOnBackground              = 0x7f010027;
        public static int themeOnPrimary                 = 0x7f010028;
        public static int themeOnPrimaryContainer        = 0x7f010029;
        public static int themeOnSecondary               = 0x7f01002a;
        public static int themeOnSecondaryContainer      = 0x7f01002b;
        public static int themeOnSurface                 = 0x7f01002c;
        public static int themeOnSurfaceVariant          = 0x7f01002d;
        public static int themeOnTertiary                = 0x7f01002e;
        public static int themeOnTertiaryContainer       = 0x7f01002f;
        public static int themeOutline                   = 0x7f010030;
        public static int themeOutlineVariant            = 0x7f010031;
        public static int themePrimary                   = 0x7f010032;
        public static int themePrimaryContainer          = 0x7f010033;
        public static int themeSecondary                 = 0x7f010034;
        public static int themeSecondaryContainer        = 0x7f010035;
        public static int themeSurface                   = 0x7f010036;
        public static int themeSurfaceContainer          = 0x7f010037;
        public static int themeSurfaceContainerHigh      = 0x7f010038;
        public static int themeSurfaceContainerHighest   = 0x7f010039;
        public static int themeSurfaceContainerLow       = 0x7f01003a;
        public static int themeSurfaceContainerLowest    = 0x7f01003b;
        public static int themeSurfaceVariant            = 0x7f01003c;
        public static int themeTertiary                  = 0x7f01003d;
        public static int themeTertiaryContainer         = 0x7f01003e;
        private attr() {}
    }

    public static final class color {
        public static int black                  = 0x7f020002;
        public static int ic_launcher_background = 0x7f020005;
        public static int white                  = 0x7f02000a;
        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher            = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round      = 0x7f080002;
        private mipmap() {}
    }

    public static final class string {
        public static int ac_input                  = 0x7f090000;
        public static int ambient_otp               = 0x7f090001;
        public static int ambient_t1                = 0x7f090002;
        public static int app_name                  = 0x7f090004;
        public static int apply                     = 0x7f090005;
        public static int bluetooth_off_message     = 0x7f090007;
        public static int cancel                    = 0x7f09000f;
        public static int chart_ambient             = 0x7f090010;
        public static int chart_current             = 0x7f090011;
        public static int chart_efficiency          = 0x7f090012;
        public static int chart_hotspot             = 0x7f090013;
        public static int chart_power               = 0x7f090014;
        public static int chart_voltage             = 0x7f090015;
        public static int connect                   = 0x7f090018;
        public static int connected                 = 0x7f090019;
        public static int connecting                = 0x7f09001a;
        public static int conversion_efficiency     = 0x7f09001b;
        public static int dark_mode                 = 0x7f09001c;
        public static int data_interrupted          = 0x7f09001d;
        public static int dc_output                 = 0x7f09001e;
        public static int device_connection         = 0x7f090021;
        public static int disconnect                = 0x7f090022;
        public static int disconnected_hint         = 0x7f090023;
        public static int disconnected_overlay      = 0x7f090024;
        public static int fan_speed                 = 0x7f090026;
        public static int firmware_version          = 0x7f090027;
        public static int hotspot_otp               = 0x7f090028;
        public static int hotspot_t2                = 0x7f090029;
        public static int light_mode                = 0x7f09002c;
        public static int low_power_hint            = 0x7f09002d;
        public static int manufacture_date          = 0x7f090067;
        public static int manufacture_location      = 0x7f090068;
        public static int manufacturer              = 0x7f090069;
        public static int model                     = 0x7f09006a;
        public static int no_data                   = 0x7f09006c;
        public static int no_info                   = 0x7f09006d;
        public static int not_connected             = 0x7f09006e;
        public static int open_settings             = 0x7f090070;
        public static int operation_timeout         = 0x7f090071;
        public static int permission_ble_message    = 0x7f090072;
        public static int permission_ble_title      = 0x7f090073;
        public static int permission_denied_message = 0x7f090074;
        public static int permission_location_message = 0x7f090075;
        public static int permission_location_title   = 0x7f090076;
        public static int pmbus_version             = 0x7f090077;
        public static int power_info                = 0x7f090078;
        public static int power_off                 = 0x7f090079;
        public static int power_on                  = 0x7f09007a;
        public static int power_state               = 0x7f09007b;
        public static int presets_title             = 0x7f09007c;
        public static int rated_current             = 0x7f09007f;
        public static int rated_power               = 0x7f090080;
        public static int retry                     = 0x7f090081;
        public static int runtime                   = 0x7f090082;
        public static int scanning                  = 0x7f090083;
        public static int select_device             = 0x7f090084;
        public static int serial_number             = 0x7f090086;
        public static int static_interrupted        = 0x7f09008b;
        public static int status_abnormal           = 0x7f09008c;
        public static int status_fans               = 0x7f09008e;
        public static int status_input              = 0x7f09008f;
        public static int status_iout               = 0x7f090090;
        public static int status_normal             = 0x7f090091;
        public static int status_registers          = 0x7f090092;
        public static int status_temperature        = 0x7f090093;
        public static int status_unknown            = 0x7f090094;
        public static int tab_control               = 0x7f090097;
        public static int tab_details               = 0x7f090098;
        public static int tab_info                  = 0x7f090099;
        public static int temperature_monitor       = 0x7f09009a;
        public static int theme_palette             = 0x7f09009c;
        public static int unknown                   = 0x7f09009f;
        private string() {}
    }

    public static final class style {
        public static int Theme_CrpsCompose = 0x7f0a000a;
        private style() {}
    }

    public static final class styleable {
        public static int ThemeColors_themeBackground;
        public static int ThemeColors_themeOnBackground;
        public static int ThemeColors_themeOnPrimary;
        public static int ThemeColors_themeOnPrimaryContainer;
        public static int ThemeColors_themeOnSecondary;
        public static int ThemeColors_themeOnSecondaryContainer;
        public static int ThemeColors_themeOnSurface;
        public static int ThemeColors_themeOnSurfaceVariant;
        public static int ThemeColors_themeOnTertiary;
        public static int ThemeColors_themeOnTertiaryContainer;
        public static int ThemeColors_themeOutline;
        public static int ThemeColors_themeOutlineVariant;
        public static int ThemeColors_themePrimary;
        public static int ThemeColors_themePrimaryContainer;
        public static int ThemeColors_themeSecondary;
        public static int ThemeColors_themeSecondaryContainer;
        public static int ThemeColors_themeSurface;
        public static int ThemeColors_themeSurfaceContainer;
        public static int ThemeColors_themeSurfaceContainerHigh;
        public static int ThemeColors_themeSurfaceContainerHighest;
        public static int ThemeColors_themeSurfaceContainerLow;
        public static int ThemeColors_themeSurfaceContainerLowest;
        public static int ThemeColors_themeSurfaceVariant;
        public static int ThemeColors_themeTertiary;
        public static int ThemeColors_themeTertiaryContainer;

        public static int[] ThemeColors = new int[25];

        static {
            ThemeColors[0]  = attr.themeBackground;
            ThemeColors[1]  = attr.themeOnBackground;
            ThemeColors[2]  = attr.themeOnPrimary;
            ThemeColors[3]  = attr.themeOnPrimaryContainer;
            ThemeColors[4]  = attr.themeOnSecondary;
            ThemeColors[5]  = attr.themeOnSecondaryContainer;
            ThemeColors[6]  = attr.themeOnSurface;
            ThemeColors[7]  = attr.themeOnSurfaceVariant;
            ThemeColors[8]  = attr.themeOnTertiary;
            ThemeColors[9]  = attr.themeOnTertiaryContainer;
            ThemeColors[10] = attr.themeOutline;
            ThemeColors[11] = attr.themeOutlineVariant;
            ThemeColors[12] = attr.themePrimary;
            ThemeColors[13] = attr.themePrimaryContainer;
            ThemeColors[14] = attr.themeSecondary;
            ThemeColors[15] = attr.themeSecondaryContainer;
            ThemeColors[16] = attr.themeSurface;
            ThemeColors[17] = attr.themeSurfaceContainer;
            ThemeColors[18] = attr.themeSurfaceContainerHigh;
            ThemeColors[19] = attr.themeSurfaceContainerHighest;
            ThemeColors[20] = attr.themeSurfaceContainerLow;
            ThemeColors[21] = attr.themeSurfaceContainerLowest;
            ThemeColors[22] = attr.themeSurfaceVariant;
            ThemeColors[23] = attr.themeTertiary;
            ThemeColors[24] = attr.themeTertiaryContainer;

            ThemeColors_themeBackground                = 0;
            ThemeColors_themeOnBackground              = 1;
            ThemeColors_themeOnPrimary                 = 2;
            ThemeColors_themeOnPrimaryContainer        = 3;
            ThemeColors_themeOnSecondary               = 4;
            ThemeColors_themeOnSecondaryContainer      = 5;
            ThemeColors_themeOnSurface                 = 6;
            ThemeColors_themeOnSurfaceVariant          = 7;
            ThemeColors_themeOnTertiary                = 8;
            ThemeColors_themeOnTertiaryContainer       = 9;
            ThemeColors_themeOutline                   = 10;
            ThemeColors_themeOutlineVariant            = 11;
            ThemeColors_themePrimary                   = 12;
            ThemeColors_themePrimaryContainer          = 13;
            ThemeColors_themeSecondary                 = 14;
            ThemeColors_themeSecondaryContainer        = 15;
            ThemeColors_themeSurface                   = 16;
            ThemeColors_themeSurfaceContainer          = 17;
            ThemeColors_themeSurfaceContainerHigh      = 18;
            ThemeColors_themeSurfaceContainerHighest   = 19;
            ThemeColors_themeSurfaceContainerLow       = 20;
            ThemeColors_themeSurfaceContainerLowest    = 21;
            ThemeColors_themeSurfaceVariant            = 22;
            ThemeColors_themeTertiary                  = 23;
            ThemeColors_themeTertiaryContainer         = 24;
        }

        private styleable() {}
    }

    public static final class xml {
        public static int backup_rules            = 0x7f0c0000;
        public static int data_extraction_rules   = 0x7f0c0001;
        private xml() {}
    }
}
