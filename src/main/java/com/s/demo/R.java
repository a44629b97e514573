package com.s.demo;

/** 资源引用类 */
public final class R {
	private R () {
		
	}
	/** mipmap资源类型的引用. */
	public static final class mipmap {
		public static final int ic_launcher = 0x7f040000;
		public static final int ic_launcher_round = 0x7f040001;

		private mipmap() {}
	};
	/** drawable资源类型的引用. */
	public static final class drawable {
		public static final int ic_launcher_background = 0x7f010001;
		public static final int ic_launcher_foreground = 0x7f010002;

		private drawable() {}
	};

	/** layout资源类型的引用. */
	public static final class layout {
		/** activity_main布局文件的引用. */
		public static final int activity_main = 0x7f030000;

		private layout() {}
	};
	
	/** string资源的引用. */
	public static final class string {
		public static final int app_name = 0x7f050000;

		private string() {}
	};
	
	/** id类型的资源引用(主要用于标识Activity的各个组件). */
	public static final class id {

		public static final int btn_account_switch = 0x7f020000;
		public static final int btn_auto_rebate = 0x7f020001;
		public static final int btn_close_account = 0x7f020002;
		public static final int btn_discount_gift = 0x7f020003;
		public static final int btn_login = 0x7f020004;
		public static final int btn_oneday_exchange = 0x7f020005;
		public static final int btn_pay = 0x7f020006;
		public static final int btn_point_store = 0x7f020007;
		public static final int btn_role_level_upgrade = 0x7f020008;
		public static final int btn_role_name_update = 0x7f020009;
		public static final int btn_set_role_info = 0x7f02000a;
		public static final int et_payment_amount = 0x7f02000b;

		private id() {}
	};
	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;

		private style() {}
	};

	public static final class xml {
		public static final int network_security_config= 0x7f070000;

		private xml() {}
	};
	
}
