/*
 * Gathers the app's server addresses, page size, image limits and process-wide shared state as
 * static members of one class. Most addresses are the base host plus a path, and list addresses
 * end in "page=" so a caller appends the page number. The non-final fields and static lists act as
 * global mutable state that any class can read or replace. List fields without an initializer stay
 * null until other code assigns them.
 */
package com.jalvenex.tool;

import android.widget.ImageView;

import com.jalvenex.domain.GroupItem;
import com.jalvenex.domain.ShopItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Configuration {
	/**
	 * COUNT is read in the lines below before it is declared, which works because it is a
	 * compile-time constant inlined as 5. For example, HOME_TOP_DATA_1 + 2 gives host +
	 * "get_list/count=5&infoType=0&page=2". If COUNT stopped being a constant, these strings would
	 * be built with 0.
	 */
	public static final String host = "https://www.shop.example/api/client/";
	/** 第一个广告fragment的地址 */
	public static final String HOME_TOP_DATA_1 = host + "get_list/count="
			+ Configuration.COUNT + "&infoType=0&page=";
	/** 第二个广告fragment的地址 */
	public static final String HOME_TOP_DATA_2 = host + "get_list/count="
			+ Configuration.COUNT + "&infoType=1&page=";
	/** 第三个广告fragment的地址 */
	public static final String HOME_TOP_DATA_3 = host + "get_list/count="
			+ Configuration.COUNT + "&infoType=2&page=";
	/** 第四个广告fragment的地址 */
	public static final String HOME_TOP_DATA_4 = host + "get_list/count="
			+ Configuration.COUNT + "&infoType=6&page=";
	/** 最新内容数据 */
	public final static String[] urls = {HOME_TOP_DATA_1, HOME_TOP_DATA_2,
			HOME_TOP_DATA_3, HOME_TOP_DATA_4};
	/**
	 * Has four entries, matching the four urls above by position.
	 */
	public final static String[] datas = {"data1", "data2", "data3", "data4"};
	/**
	 * These are non-final counters starting at 1, 1, 3 and 4, so any class can change them for the
	 * whole process.
	 */
	public static int DATA_COUNT1 = 1;
	public static int DATA_COUNT2 = 1;
	public static int DATA_COUNT3 = 3;
	public static int DATA_COUNT4 = 4;
	/** 登录地址 */
	public static final String login = host + "login/";

	/** 团购信息地址 */
	public static final String HOME_TOP_DATA_GROUP = host + "get_list/count="
			+ Configuration.COUNT + "&infoType=10&page=";
	/** 首页广告图片地址 */
	public static final String Home_top_image_URL = host + "get_focus/";
	/** 首页信息地址 */
	public static final String Home_top_imagexml = "";

	/** 显示留言地址 */
	public static String SHOP_INFO = host + "get_detail/";
	/** 点赞 */
	public static final String ILike = host + "like/";
	/** 我赞的地址 */
	public static final String ILike_List = host + "get_like_list/count="
			+ Configuration.COUNT + "&page=";
	/** 删除我赞的 */
	public static final String DLike_List = host + "delete_like/";
	public static final String GROUP_DATA = "groupData";
	/** 是否开始首页 */
	public static boolean isStart = false;
	public static boolean isMove = false;

	/** 是否是第一次显示 */
	public static boolean isGroupFirst = false;
	/** 团购信息列表ArrayList */
	public static List<GroupItem> mShop;
	/** SharedPreferences和xml文件的前缀 */
	public static final String APK = "jalvenex";
	/** 保存图片Uri */
	public static final String DATA1_IMG = "data1_img";
	/** 保存转发新鲜事发图片 */
	public static final String IMGS = "imgs";
	/** 每页显示的数量 */
	public static final int COUNT = 5;
	/** 留言最大的高度 */
	public static final int MAX_IMAGE_HEIGHT = 130;
	public static final int MAX_IMAGE_WIDTH = 130;
	public static final int MAX_IMAGE_HEIGHT2 = 80;
	public static final int MAX_IMAGE_WIDTH2 = 80;

	/** 是否点击发图片 */
	public static boolean isUp = false;
	/**
	 * These lists are created once when the class loads and are shared by every caller. Entries
	 * stay until some code removes them.
	 */
	public static List<ImageView> addImageView = new ArrayList<ImageView>();
	public static List<File> listStr = new ArrayList<File>();
	public static String ENCODING = "UTF-8";
	/**
	 * Like SHOP_INFO, HeadImage_path and my_infomessage, this is non-final, so the address can be
	 * reassigned at runtime.
	 */
	public static String DEVLIVER_PATH = host + "publish/";
	// 随机登录账号 signup后返回
	public static final String sign = host + "sign/";// 新注册
	public static final String register_add = host + "register/";// 添加
	/**
	 * Ends in "?mobile=", so the caller appends the phone number as get_sms_code + number.
	 */
	public static final String get_sms_code = host + "get_sms_code/?mobile="; // 验证码请求
	// 发送反馈信息
	public static final String feedback = host + "add_feedback/";
	// 保存头像
	public static final String datahead = "head";
	// 分享按钮的地址
	public static final String zan_hand_url = host + "laud/";
	// 发送给服务器的头像地址
	public static String HeadImage_path = host + "change_user_avatar/";

	public static String my_infomessage = host + "change_profile/";
	// 找回密码（电话验证）
	public static final String pdcallback = host + "find_password/";
	// 邮箱验证服务器
	public static final String pdcallbacktwo = host + "find_password_modify/";
	// 改密发服务器
	public static final String pdupdate = host + "change_password/";
	/** 连接时间 */
	public static final int CONNECTION_TIME = 3000;
	public static final String HOME = "home";
	/**
	 * Starts as an empty list of lists.
	 */
	public static List<List<ShopItem>> allList = new ArrayList<List<ShopItem>>();
	/**
	 * These four lists, like mShop and cities, have no initializer and stay null until some code
	 * assigns them.
	 */
	public static List<ShopItem> mListItems;
	public static List<ShopItem> mListItems2;
	public static List<ShopItem> mListItems3;
	public static List<ShopItem> mListItems4;
	// 我要卖按钮多图链接
	public static List<String> mSelectedImage = new LinkedList<String>();
	/**
	 * Like mSelectedImage, this starts empty and lives for the whole process.
	 */
	public static List<String> mSelected = new LinkedList<String>();
	// 允许选择图片最大数
	public static int MULTI_IMAGE_SIZE = 6;
	/**
	 * These limits of 6 and 1 are non-final, so any class can change them at runtime.
	 */
	public static int MULTI_IMAGE_SIZE_only = 1;
	// 城市选择
	public static List<String> cities;
}
