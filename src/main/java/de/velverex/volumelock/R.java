package de.velverex.volumelock;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ab_icon=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int icon_alarm=0x7f020002;
        public static final int icon_display=0x7f020003;
        public static final int icon_donate=0x7f020004;
        public static final int icon_headphones=0x7f020005;
        public static final int icon_lock=0x7f020006;
        public static final int icon_music=0x7f020007;
        public static final int icon_notification=0x7f020008;
        public static final int icon_rate=0x7f020009;
        public static final int icon_shield=0x7f02000a;
        public static final int icon_slider=0x7f02000b;
    }
    public static final class id {
        public static final int seekBarDialogLimit=0x7f080001;
        public static final int textViewDialogLimitPercent=0x7f080000;
    }
    public static final class layout {
        public static final int dialog_limit=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int category_about=0x7f060004;
        public static final int category_freeze=0x7f060001;
        public static final int category_limit=0x7f060002;
        public static final int categoty_stream=0x7f060003;
        public static final int dialog_cancel=0x7f060018;
        public static final int dialog_confirm=0x7f060017;
        public static final int dialog_limit_title=0x7f060016;
        public static final int pref_always_off=0x7f060005;
        public static final int pref_always_off_summary=0x7f060006;
        public static final int pref_donate=0x7f060012;
        public static final int pref_donate_summary=0x7f060013;
        public static final int pref_limit_volume=0x7f06000b;
        public static final int pref_limit_volume_headphones=0x7f06000d;
        public static final int pref_limit_volume_headphones_summary=0x7f06000e;
        public static final int pref_limit_volume_summary=0x7f06000c;
        public static final int pref_rate=0x7f060014;
        public static final int pref_rate_summary=0x7f060015;
        public static final int pref_screen_locked=0x7f060009;
        public static final int pref_screen_locked_summary=0x7f06000a;
        public static final int pref_screen_off=0x7f060007;
        public static final int pref_screen_off_summary=0x7f060008;
        public static final int stream_alarm=0x7f060011;
        public static final int stream_music=0x7f06000f;
        public static final int stream_notification=0x7f060010;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int MyActionBar=0x7f070001;
        public static final int MyActionBarTitleText=0x7f070002;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
