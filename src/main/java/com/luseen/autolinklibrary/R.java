package com.luseen.autolinklibrary;

public final class R {

	private R() {}

	public static final class attr {

		private attr() {}

		public static final int disabledTextColor = 0x7f0400d1;

		public static final int fontItalic = 0x7f040105;

		public static final int fontName = 0x7f040106;

		public static final int normalTextColor = 0x7f0401bd;

		public static final int pressedTextColor = 0x7f0401d5;

		public static final int selectedTextColor = 0x7f0401f6;
	}

	public static final class color {

		private color() {}

		public static final int default_color = 0x7f0600a5;

		public static final int default_high_light_color = 0x7f0600a6;
	}

	public static final class string {

		private string() {}

		public static final int font_roboto_light = 0x7f1000e2;

		public static final int font_roboto_medium = 0x7f1000e3;

		public static final int font_roboto_regular = 0x7f1000e4;
	}

	public static final class styleable {

		private styleable() {}

		public static final int[] Custom = {0x7f0400d1, 0x7f040105, 0x7f040106, 0x7f0401bd, 0x7f0401d5, 0x7f0401f6};

		public static final int Custom_disabledTextColor = 0;

		public static final int Custom_fontItalic = 1;

		public static final int Custom_fontName = 2;

		public static final int Custom_normalTextColor = 3;

		public static final int Custom_pressedTextColor = 4;

		public static final int Custom_selectedTextColor = 5;
	}
}
