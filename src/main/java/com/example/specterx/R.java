package com.example.specterx;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f020003;
        public static int cyber_cyan = 0x7f020007;
        public static int cyber_cyan_dark = 0x7f020008;
        public static int ghost_white = 0x7f02000a;
        public static int dusk_gray = 0x7f020009;
        public static int silver_mist = 0x7f020012;
        public static int charcoal_surface = 0x7f020006;
        public static int obsidian_dark = 0x7f02000e;
        public static int midnight_card = 0x7f02000b;
        public static int alert_coral = 0x7f020000;
        public static int signal_amber = 0x7f020011;
        public static int white = 0x7f020015;
        public static int phantom_black = 0x7f02000f;
        public static int phantom_violet = 0x7f020010;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040007;
        public static int ic_launcher_background = 0x7f040006;

        private drawable() {
        }
    }

    public static final class font {
        public static int jetbrains_mono_bold = 0x7f050000;
        public static int jetbrains_mono_medium = 0x7f050001;
        public static int jetbrains_mono_regular = 0x7f050002;
        public static int space_grotesk_bold = 0x7f050003;
        public static int space_grotesk_light = 0x7f050004;
        public static int space_grotesk_medium = 0x7f050005;
        public static int space_grotesk_regular = 0x7f050006;
        public static int space_grotesk_semibold = 0x7f050007;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0a0001;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SpecterX = 0x7f0b000a;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;

        private xml() {
        }
    }
}
