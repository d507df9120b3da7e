package com.mivinex.call.theme;

/**
 * 管理资源名称。
 */
public class ResourcePath {

	/** 接听键盘 */
	public static final String STYLE_BUTTON_KEY_BG = "bcg_hf_ip.png";

	/** 键盘上图标 */
	public static final String STYLE_BUTTON_KEY_TOP_IMG = "img_keyboad.png";

	/** 冰激凌透明背景图 */
	public static final String STYLE_BUTTON_FREEUP_IMG = "bcg_hf_ip_select.png";

	/** 冰激凌带标记图 */
	public static final String STYLE_BUTTON_FREEUP_TOP_IMG = "freeup.png";

	/** 拒听背景图 */
	public static final String STYLE_BUTTON_REFUSE_IMG = "refuse_bn.png";

	/** 冰激凌背景图 */
	public static final String STYLE_BUTTON_REFUSE_DOWN_IMG = "refuse_no.png";

	/** 接听来电界面滑动条背景 */
	public static final String IOS_STYLE_SLIDE_BG = "bcg_slideimg.png";

	/** 接听来电界面滑动条 */
	public static final String IOS_STYLE_SLIDE_IMG = "bcg_block.png";

	/** 接听来电界面背景 */
	public static final String IOS_STYLE_BG = "bcg_bottom_line.png";

	/** 接听来电界面拒听键 */
	public static final String IOS_STYLE_REFUSE = "passedrefuse_no.png";

	/** 引导动画手指图 */
	public static final String STYLE_DEMO_HAND = "hand.png";

	/** 默认头像 */
	public static final String TOUXIANG = "default_img.jpg";
}
