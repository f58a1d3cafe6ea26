package com.sec.android.band;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int calltoaction=0x7f06000f;
        public static final int fireflies=0x7f06000e;
        public static final int groupcast=0x7f06000b;
        public static final int harman=0x7f06000d;
        public static final int harman_emulator=0x7f06000c;
        public static final int role_group=0x7f060004;
        public static final int role_pairing_benefactor=0x7f060006;
        public static final int role_pairing_recipient=0x7f060005;
        public static final int role_sharing_benefactor=0x7f060008;
        public static final int role_sharing_recipient=0x7f060007;
        public static final int role_testing_benefactor=0x7f06000a;
        public static final int role_testing_recipient=0x7f060009;
        public static final int screenshot=0x7f060010;
        public static final int switch_band_onoff=0x7f060000;
        public static final int test_send_nfc_message=0x7f060003;
        public static final int test_wifip2p_device=0x7f060002;
        public static final int test_wifip2p_go=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int screenshot=0x7f030001;
    }
    public static final class raw {
        public static final int bubble=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int label_receiver_preferences=0x7f050003;
        public static final int label_receiver_service=0x7f050005;
        public static final int label_transmitter_preferences=0x7f050002;
        public static final int label_transmitter_service=0x7f050004;
        public static final int touch=0x7f050001;
    }
}
