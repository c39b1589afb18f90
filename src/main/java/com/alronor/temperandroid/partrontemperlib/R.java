package com.alronor.temperandroid.partrontemperlib;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f02007b;
    }

    public static final class raw {
        public static final int square_4000_1min = 0x7f050000;
        public static final int square_4000_2sec = 0x7f050001;
    }

    public static final class string {
        public static final int app_name = 0x7f060083;
    }
}
