package com.bridetia.liyang;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int icon = 0x7f020000;
	}

	public static final class string {

		// custom errcode
		public static final int errcode_cancel = 0x7f030002;
		public static final int errcode_deny = 0x7f030003;
		public static final int errcode_success = 0x7f030001;
		public static final int errcode_unknown = 0x7f030004;
		public static final int app_name = 0x7f030000;
	}
}
