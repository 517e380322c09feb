package com.solvotec.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

    public static final class color {

        public static final int colorAccent = 0x7f0b0048;
        public static final int colorPrimary = 0x7f0b0049;
        public static final int colorPrimaryDark = 0x7f0b004a;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f070048;
        public static final int activity_vertical_margin = 0x7f070049;
    }

    public static final class drawable {

        public static final int ic_launcher = 0x7f02023e;
    }

    public static final class string {

        public static final int app_name = 0x7f0600d1;
        public static final int box_action = 0x7f060100;
        public static final int center_action = 0x7f0601f9;
        public static final int crash_action = 0x7f0603f1;
        public static final int im_connect_status = 0x7f0606c9;
        public static final int permission_action = 0x7f06088e;
        public static final int resart_center_action = 0x7f060944;
        public static final int toon_center_service = 0x7f060ea3;
        public static final int toon_im_box_service = 0x7f060ebe;
        public static final int toon_im_package = 0x7f060ec0;
        public static final int toon_package = 0x7f060ec2;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f08000b;
        public static final int AppTheme = 0x7f080096;
        public static final int ThemeLeftAndRightAnimation = 0x7f080110;
        public static final int left_right_Animation = 0x7f08016c;
    }
}
