package jp.drarevo.demo.fashion;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int capture_button_padding_bottom=0x7f060000;
    }
    public static final class drawable {
        public static final int btn_modoru=0x7f020000;
        public static final int btn_modoru_default=0x7f020001;
        public static final int btn_modoru_pressed=0x7f020002;
        public static final int btn_saisatsuei_default=0x7f020003;
        public static final int btn_saisatsuei_pressed=0x7f020004;
        public static final int btn_satsuei=0x7f020005;
        public static final int btn_satsuei_default=0x7f020006;
        public static final int btn_satsuei_pressed=0x7f020007;
        public static final int btn_susumu=0x7f020008;
        public static final int btn_susumu_default=0x7f020009;
        public static final int btn_susumu_pressed=0x7f02000a;
        public static final int button=0x7f02000b;
        public static final int frame=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int modoru_button=0x7f02000e;
        public static final int saisatsuei_button=0x7f02000f;
        public static final int satsuei_button=0x7f020010;
        public static final int susum_button=0x7f020011;
    }
    public static final class id {
        public static final int action_search=0x7f09000e;
        public static final int button=0x7f09000c;
        public static final int cancel_button=0x7f090006;
        public static final int capture_button=0x7f090007;
        public static final int capture_root=0x7f090001;
        public static final int frame=0x7f090004;
        public static final int framebg_a=0x7f090003;
        public static final int framebg_b=0x7f090005;
        public static final int image=0x7f09000d;
        public static final int label=0x7f09000b;
        public static final int message=0x7f09000a;
        public static final int next_button=0x7f090009;
        public static final int preview=0x7f090002;
        public static final int recapture_button=0x7f090008;
        public static final int webView1=0x7f090000;
    }
    public static final class integer {
        public static final int capture_button_width=0x7f050000;
        public static final int capture_space_weight=0x7f050001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int capture_layout=0x7f030001;
        public static final int capture_test=0x7f030002;
    }
    public static final class menu {
        public static final int main_menu=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int cancel=0x7f040001;
        public static final int next=0x7f040002;
        public static final int take_photo=0x7f040003;
        public static final int login_url_m=0x7f040004;
        public static final int login_url_w=0x7f040005;
        public static final int login_url=0x7f040006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        
        public static final int AppTheme=0x7f070001;
    }
}
