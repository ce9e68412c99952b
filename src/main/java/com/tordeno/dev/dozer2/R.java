package com.tordeno.dev.dozer2;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
    }

    public static final class drawable {
        private drawable() {}

        public static int background = 0x7f0800dc;
        public static int ic_launcher = 0x7f0800fa;
        public static int logo = 0x7f0800fe;
        public static int notificationicon = 0x7f08010a;
        public static int rubicondev = 0x7f08010e;
    }

    public static final class id {
        private id() {}

        public static int TordenoEditText = 0x7f0a0005;
        public static int agreement = 0x7f0a004c;
        public static int agreementbottom = 0x7f0a004d;
        public static int agreementguide = 0x7f0a004e;
        public static int bodybottom = 0x7f0a00a6;
        public static int bottom = 0x7f0a00a7;
        public static int buttonbottom = 0x7f0a00b2;
        public static int buttonleft = 0x7f0a00b3;
        public static int buttonright = 0x7f0a00b4;
        public static int consent_dialog = 0x7f0a00c7;
        public static int consent_main = 0x7f0a00c8;
        public static int consent_nobutton = 0x7f0a00c9;
        public static int consent_yesbutton = 0x7f0a00ca;
        public static int declinebottom = 0x7f0a00d6;
        public static int left = 0x7f0a0123;
        public static int privacylinkview = 0x7f0a0157;
        public static int right = 0x7f0a0163;
        public static int textInputTitle = 0x7f0a01aa;
        public static int textView = 0x7f0a01ad;
        public static int textinput = 0x7f0a01ae;
        public static int titleguide = 0x7f0a01b4;
        public static int titletext = 0x7f0a01b5;
        public static int top = 0x7f0a01b7;
        public static int willgetads = 0x7f0a01cc;
        public static int willgetadsbottom = 0x7f0a01cd;
    }

    public static final class string {
        private string() {}

        public static int app_id = 0x7f110054;
        public static int app_name = 0x7f110055;
        public static int consent_agreetoads = 0x7f110073;
        public static int consent_body = 0x7f110074;
        public static int consent_confirm = 0x7f110075;
        public static int consent_declineads = 0x7f110076;
        public static int consent_privacylink = 0x7f110077;
        public static int consent_title = 0x7f110078;
        public static int consent_willstillgetads = 0x7f110079;
        public static int reloading = 0x7f11008d;
        public static int text_button_cancel = 0x7f110097;
        public static int text_close = 0x7f110098;
        public static int text_start = 0x7f110099;
    }

    public static final class layout {
        private layout() {}

        public static int activity_dozer = 0x7f0d001c;
        public static int banner_layout = 0x7f0d002b;
        public static int consent_dialog = 0x7f0d002e;
        public static int loading = 0x7f0d0031;
        public static int text_input = 0x7f0d0059;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f06003f;
        public static int consentbackground = 0x7f060057;
        public static int consentbuttoncol = 0x7f060058;
        public static int consentbuttontextcol = 0x7f060059;
        public static int consentclickables = 0x7f06005a;
        public static int consenttexcol = 0x7f06005b;
        public static int purple_200 = 0x7f06007d;
        public static int purple_500 = 0x7f06007e;
        public static int purple_700 = 0x7f06007f;
        public static int teal_200 = 0x7f06008c;
        public static int teal_700 = 0x7f06008d;
        public static int white = 0x7f060090;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 0x7f120005;
        public static int AppTheme = 0x7f120027;
        public static int Theme_Dozer = 0x7f120134;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140002;
        public static int network_security_config = 0x7f140005;
    }
}
