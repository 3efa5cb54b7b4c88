/*
 * Integer codes for choosing a crop mode and tagging picture requests, plus a root directory name
 * that stays null until code assigns it.
 */
package com.dream.lib.constant;

public class Constant {
	/**
	 * 裁剪方式
	 */
	public static final class CORP_MODE {
		/**
		 * The two crop modes are told apart only by these values, 1 and 2.
		 */
		public static int SYSTEM_CROP = 1;
		public static int CUSTOM_CROP = 2;
	}

	/**
	 * 添加图片标识符
	 */
	public static final class OPE_PICTURE_CODE {
		public static String ROOT_DIR;// 根目录名称
		public static int TAKE_LOCAL_PICTURE = 0x01;// 本地图片
		public static int TAKE_PHOTO = 0x02;// 拍照
		public static int RESULT_REQUEST_CODE = 0x003;// Intent带结果
		public static int CLIP_CODE = 0x004;// 裁剪
		public static int TAKE_LOCAL_PICTURE_CROP = 0x005; // 本地图片 带裁剪
	}
}
