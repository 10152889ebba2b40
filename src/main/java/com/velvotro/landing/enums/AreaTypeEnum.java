/*
 * Lists the app's deployment variants. Each constant overrides six methods to supply whether chat
 * is on, a start year, a numeric value, a display name, a string code and a description. Shared
 * strings live in the static constants declared after the enum constants. getAreaType maps a code
 * string back to its constant.
 */
package com.velvotro.landing.enums;

public enum AreaTypeEnum {

	LANDING {
		@Override
		public boolean enableChat() {
			return true;
		}

		@Override
		public String getAppStartYear() {
			return "2019";
		}

		// getValue numbers run 0 to 6 in declaration order and are set explicitly in each body, so
		// reordering the constants does not change them.
		@Override
		public int getValue() {
			return 0;
		}

		@Override
		public String getNameValue() {
			return LANDING_NAME;
		}

		@Override
		public String getCode() {
			return LANDING_CODE;
		}

		@Override
		public String getDescription() {
			return "";
		}
	},
	/**
	 * This is the only constant that returns false from enableChat; every other constant enables
	 * chat.
	 */
	XIN_JIANG_OA {
		@Override
		public boolean enableChat() {
			return false;
		}

		@Override
		public String getAppStartYear() {
			// Start years are returned as strings; this constant and WLMQ both return 2023.
			return "2023";
		}

		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getNameValue() {
			return XIN_JIANG_OA_NAME;
		}

		@Override
		public String getCode() {
			return XIN_JIANG_OA_CODE;
		}

		@Override
		public String getDescription() {
			return "";
		}
	},
	WPTALK {
		@Override
		public boolean enableChat() {
			return true;
		}

		@Override
		public String getAppStartYear() {
			return "2020";
		}

		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getNameValue() {
			return WPTALK_NAME;
		}

		@Override
		public String getCode() {
			return WPTALK_CODE;
		}

		@Override
		public String getDescription() {
			// WPTALK is the only constant with a non-empty description; the rest return an empty
			// string, either literally or through a constant.
			return WPTALK_DESCRIPTION;
		}
	},
	XIZANG {
		@Override
		public boolean enableChat() {
			return true;
		}

		@Override
		public String getAppStartYear() {
			return "2018";
		}

		@Override
		public int getValue() {
			return 3;
		}

		@Override
		public String getNameValue() {
			return XIZANG_NAME;
		}

		@Override
		public String getCode() {
			return XIZANG_CODE;
		}

		@Override
		public String getDescription() {
			return XIZANG_DESCRIPTION;
		}
	},
	TONGLIANG {
		@Override
		public boolean enableChat() {
			return true;
		}

		@Override
		public String getAppStartYear() {
			return "2021";
		}

		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getNameValue() {
			return TONGLIANG_NAME;
		}

		@Override
		public String getCode() {
			return TONGLIANG_CODE;
		}

		@Override
		public String getDescription() {
			return TONGLIANG_DESCRIPTION;
		}
	},
	CFD {
		@Override
		public boolean enableChat() {
			return true;
		}

		@Override
		public String getAppStartYear() {
			return "2022";
		}

		@Override
		public int getValue() {
			return 5;
		}

		@Override
		public String getNameValue() {
			return CFD_NAME;
		}

		@Override
		public String getCode() {
			return CFD_CODE;
		}

		@Override
		public String getDescription() {
			return CFD_DESCRIPTION;
		}
	},
	WLMQ {
		@Override
		public boolean enableChat() {
			return true;
		}

		@Override
		public String getAppStartYear() {
			return "2023";
		}

		@Override
		public int getValue() {
			return 6;
		}

		@Override
		public String getNameValue() {
			return WLMQ_NAME;
		}

		@Override
		public String getCode() {
			return WLMQ_CODE;
		}

		@Override
		public String getDescription() {
			return WLMQ_DESCRIPTION;
		}
	};

	/**
	 * LANDING_NAME and WPTALK_NAME hold the same text, so getNameValue does not identify a
	 * constant; getCode and getValue do, since both differ for every constant.
	 */
	private static final String LANDING_NAME = "示例通";
	/**
	 * Only the LANDING, XIN_JIANG_OA and WPTALK codes are public constants; the others are
	 * reachable only through getCode.
	 */
	public static final String LANDING_CODE = "landing";

	private static final String XIN_JIANG_OA_NAME = "示例区办公";
	public static final String XIN_JIANG_OA_CODE = "xjoa";

	public static final String WPTALK_NAME = "示例通";
	public static final String WPTALK_CODE = "wptalk";
	public static final String WPTALK_DESCRIPTION = "即时沟通  高效工作";

	private static final String XIZANG_NAME = "示例高原学堂";
	private static final String XIZANG_CODE = "xizang";
	public static final String XIZANG_DESCRIPTION = "";

	private static final String TONGLIANG_NAME = "示例城学习";
	private static final String TONGLIANG_CODE = "tongliang";
	public static final String TONGLIANG_DESCRIPTION = "";

	private static final String CFD_NAME = "示例港学习网";
	private static final String CFD_CODE = "cfd";
	public static final String CFD_DESCRIPTION = "";

	private static final String WLMQ_NAME = "示例学院门户";
	private static final String WLMQ_CODE = "wlmq";
	public static final String WLMQ_DESCRIPTION = "";

	public abstract boolean enableChat();

	/**
	 * 应用启用年份
	 */
	public abstract String getAppStartYear();

	/**
	 * 获取枚举值
	 */
	public abstract int getValue();

	/**
	 * 获取枚举名
	 */
	public abstract String getNameValue();

	/**
	 * 获取code
	 */
	public abstract String getCode();

	/**
	 * 获取描述信息
	 */
	public abstract String getDescription();

	/**
	 * Compares the code with each constant's getCode in declaration order, calling equals on the
	 * constant's side, so a null code causes no exception and falls through. Any code that matches
	 * none, including null or a different letter case, returns LANDING: getAreaType("cfd") is CFD
	 * but getAreaType("CFD") is LANDING.
	 */
	public static AreaTypeEnum getAreaType(String code) {
		if (LANDING.getCode().equals(code)) {
			return LANDING;
		} else if (XIN_JIANG_OA.getCode().equals(code)) {
			return XIN_JIANG_OA;
		} else if (WPTALK.getCode().equals(code)) {
			return WPTALK;
		} else if (XIZANG.getCode().equals(code)) {
			return XIZANG;
		} else if (TONGLIANG.getCode().equals(code)) {
			return TONGLIANG;
		} else if (CFD.getCode().equals(code)) {
			return CFD;
		} else if (WLMQ.getCode().equals(code)) {
			return WLMQ;
		}
		return LANDING;
	}
}
