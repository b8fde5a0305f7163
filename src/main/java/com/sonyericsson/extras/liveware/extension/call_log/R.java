package com.sonyericsson.extras.liveware.extension.call_log;

public final class R {
    public static final class color {
        public static final int smart_watch_text_color_grey=0x7f080000;
        public static final int smart_watch_text_color_orange=0x7f080001;
        public static final int smart_watch_text_color_white=0x7f080002;
    }
    public static final class drawable {
        public static final int badge_counter=0x7f020003;
        public static final int empty_icn=0x7f020014;
        public static final int headset_pro_cancel_icn=0x7f020017;
        public static final int headset_pro_focus_xs_icn=0x7f020018;
        public static final int headset_pro_ok_icn=0x7f020019;
        public static final int lance_call_incoming_icn=0x7f02001a;
        public static final int lance_call_log_applevel_icn=0x7f02001b;
        public static final int lance_call_missed_icn=0x7f02001c;
        public static final int lance_call_outgoing_icn=0x7f02001d;
        public static final int left_arrow_large_icn=0x7f02001e;
        public static final int newman_call_log_applevel_icn=0x7f020022;
        public static final int newman_call_log_application_icn=0x7f020023;
        public static final int right_arrow_large_icn=0x7f02002f;
        public static final int text_bg=0x7f020031;
        public static final int widget_frame=0x7f020035;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int call_log_is_empty=0x7f060004;
        public static final int callerinfo_unknown=0x7f060003;
        public static final int extension_name=0x7f060002;
        public static final int hello=0x7f060000;
        public static final int make_call_prompt=0x7f060005;
    }
    public static final class layout {
        public static final int main=0x7f030008;
        public static final int smart_watch_notification_widget=0x7f03000b;
        public static final int smart_watch_widget=0x7f03000c;
    }
    public static final class id {
        public static final int smart_watch_notification_widget_background=0x7f0c000e;
        public static final int smart_watch_notification_widget_text_background=0x7f0c000f;
        public static final int smart_watch_notification_widget_text_name=0x7f0c0012;
        public static final int smart_watch_notification_widget_text_time=0x7f0c0010;
        public static final int smart_watch_notification_widget_text_title=0x7f0c0011;
        public static final int smart_watch_widget_custom_image=0x7f0c0013;
        public static final int smart_watch_widget_custom_text_view=0x7f0c0014;
        public static final int smart_watch_widget_event_counter_badge=0x7f0c0016;
        public static final int smart_watch_widget_event_counter_text=0x7f0c0017;
        public static final int smart_watch_widget_icon=0x7f0c0015;
    }
    public static final class dimen {
        public static final int headset_pro_control_height=0x7f070002;
        public static final int headset_pro_control_width=0x7f070001;
        public static final int headset_pro_text_size=0x7f070000;
        public static final int smart_watch_control_height=0x7f070004;
        public static final int smart_watch_control_width=0x7f070003;
        public static final int smart_watch_text_size_normal=0x7f07000b;
        public static final int smart_watch_text_size_small=0x7f07000c;
        public static final int smart_watch_text_size_widget_badge=0x7f070010;
        public static final int smart_watch_text_size_widget_name=0x7f07000d;
        public static final int smart_watch_text_size_widget_text=0x7f07000f;
        public static final int smart_watch_text_size_widget_time=0x7f07000e;
        public static final int smart_watch_widget_height_inner=0x7f070008;
        public static final int smart_watch_widget_height_outer=0x7f070006;
        public static final int smart_watch_widget_text_background_height=0x7f07000a;
        public static final int smart_watch_widget_text_background_width=0x7f070009;
        public static final int smart_watch_widget_width_inner=0x7f070007;
        public static final int smart_watch_widget_width_outer=0x7f070005;
    }
}
