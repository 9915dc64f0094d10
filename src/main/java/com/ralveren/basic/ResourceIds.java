/*
 * Re-exports the consent row's layout id and view ids as int constants, grouped by resource kind,
 * so other code can reach them through this class. The private constructor stops anyone from
 * creating an instance.
 */
package com.ralveren.basic;

/**
 * Resource ids of the consent row, from the R that aapt makes for this package.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Layout {
        public static final int bs_protocol_layout = R.layout.bs_protocol_layout;
    }

    public static final class Id {
        public static final int bs_protocol_checkbox = R.id.bs_protocol_checkbox;
        public static final int bs_agree_to = R.id.bs_agree_to;
        public static final int bs_protocol_text = R.id.bs_protocol_text;
        public static final int bs_protocol_start = R.id.bs_protocol_start;
        public static final int bs_space = R.id.bs_space;
    }
}
