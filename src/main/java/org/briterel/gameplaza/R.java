package org.briterel.gameplaza;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int welcome=0x7f020001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int facebook_app_id=0x7f040001;
    }
    public static final class style {
        public static final int AppImageStyle=0x7f050000;
        public static final int AppTranslucentStyle=0x7f050001;
        public static final int AppStyle=0x7f050002;
    }
    public static final class xml {
        public static final int file_paths=0x7f030000;
        public static final int network_security_config=0x7f030001;
    }
}
