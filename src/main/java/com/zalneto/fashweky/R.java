package com.zalneto.fashweky;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int com_sina_weibo_sdk_blue=0x7f070000;
        public static final int com_sina_weibo_sdk_loginview_text_color=0x7f070001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int com_sina_weibo_sdk_loginview_padding=0x7f040003;
        public static final int com_sina_weibo_sdk_loginview_padding_bottom=0x7f040007;
        public static final int com_sina_weibo_sdk_loginview_padding_left=0x7f040004;
        public static final int com_sina_weibo_sdk_loginview_padding_right=0x7f040005;
        public static final int com_sina_weibo_sdk_loginview_padding_top=0x7f040006;
        public static final int com_sina_weibo_sdk_loginview_text_size=0x7f040002;
        public static final int com_sina_weibo_sdk_loginview_compound_drawable_padding=0x7f040008;
    }
    public static final class drawable {
        public static final int com_sina_weibo_sdk_button_blue=0x7f020000;
        public static final int com_sina_weibo_sdk_button_grey=0x7f020001;
        public static final int com_sina_weibo_sdk_login_button_with_account_text=0x7f020002;
        public static final int com_sina_weibo_sdk_login_button_with_frame_logo=0x7f020003;
        public static final int com_sina_weibo_sdk_login_button_with_original_logo=0x7f020004;
        public static final int ic_com_sina_weibo_sdk_button_blue_focused=0x7f020005;
        public static final int ic_com_sina_weibo_sdk_button_blue_normal=0x7f020006;
        public static final int ic_com_sina_weibo_sdk_button_blue_pressed=0x7f020007;
        public static final int ic_com_sina_weibo_sdk_button_grey_focused=0x7f020008;
        public static final int ic_com_sina_weibo_sdk_button_grey_normal=0x7f020009;
        public static final int ic_com_sina_weibo_sdk_button_grey_pressed=0x7f02000a;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused=0x7f02000b;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal=0x7f02000c;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed=0x7f02000d;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused=0x7f02000e;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal=0x7f02000f;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed=0x7f020010;
        public static final int ic_com_sina_weibo_sdk_login_with_text=0x7f020011;
        public static final int ic_com_sina_weibo_sdk_logo=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int notification=0x7f020014;
        public static final int welcome_400_600=0x7f020015;
        public static final int welcome_480_800=0x7f020016;
        public static final int welcome_560_1000=0x7f020017;
    }
    public static final class id {
        public static final int rl=0x7f080000;
        public static final int webView=0x7f080001;
        public static final int welcomeIV=0x7f080002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050003;
        public static final int basepath=0x7f050004;
        public static final int cancel=0x7f050010;
        public static final int com_sina_weibo_sdk_login=0x7f050001;
        public static final int com_sina_weibo_sdk_login_with_weibo_account=0x7f050000;
        public static final int com_sina_weibo_sdk_logout=0x7f050002;
        public static final int contentDescription=0x7f050005;
        public static final int exit=0x7f05000e;
        public static final int ok=0x7f05000f;
        public static final int page_main=0x7f05000d;
        public static final int sina_appkey=0x7f050017;
        public static final int sina_redirecturl=0x7f050018;
        public static final int sina_scope=0x7f050019;
        public static final int softshare_content=0x7f050012;
        public static final int softshare_iconUrl=0x7f050014;
        public static final int softshare_pageUrl=0x7f050013;
        public static final int softshare_title=0x7f050011;
        public static final int tencent_appid=0x7f050016;
        public static final int url_checkupdate=0x7f050007;
        public static final int url_login_qq=0x7f050009;
        public static final int url_login_wx=0x7f05000a;
        public static final int url_offline=0x7f05000c;
        public static final int url_online=0x7f05000b;
        public static final int url_posterimage=0x7f050008;
        public static final int url_uploadimage=0x7f050006;
        public static final int wx_appid=0x7f050015;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int com_sina_weibo_sdk_loginview_default_style=0x7f060002;
        public static final int com_sina_weibo_sdk_loginview_silver_style=0x7f060003;
    }
}
