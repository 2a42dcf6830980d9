/*
 * Settings object whose flags and background paths are copied into Intent extras for the SDK's
 * ContainerActivity. Both builders also add a landscape flag, worked out by QiHooUtil at call
 * time, and a function_code: 257 for login and 258 for account switching. The static builders take
 * the settings explicitly, and the instance methods pass this. The two intents carry different
 * subsets of the fields, so a field set here only matters for the intent that reads it.
 */
package com.android.inf.ref.qihoo;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

public class QiHooLoginWinInfo {
	private static QiHooLoginWinInfo loginWindowInfo;

	/**
	 * 传入 Intent参数:boolean类型,是否显示关闭按钮
	 */
	public boolean mIsShowCloseBtn = false;

	/**
	 * 传入 Intent参数:boolean类型,支持离线,WellcomeLoginUI,SwitchAccountUI均有效
	 */
	public boolean mIsOffLine = false;

	/**
	 * 传入Intent参数:boolean类型,是否显示"自动登陆"以及"切换帐号"字样的按钮,WellcomeLoginUI有效
	 */
	public boolean mIsShowSwitchLoginBtn = false;

	/**
	 * 传入Intent参数:boolean类型,是否不显示欢迎界面
	 */
	public boolean mIsHideWellcome = false;

	/**
	 * 传入Intent参数:boolean类型,是隐藏登录UI且自动登录不需要用户交互，WellcomeLoginUI有效
	 */
	public boolean mIsNoShowLoginUI = false;

	/**
	 * 传入Intent参数:boolean类型,当自动登录失败后是否显示登录界面，WellcomeLoginUI有效
	 */
	public boolean mIsOnFaliedShowLogin = false;

	/**
	 * 传入Intent参数:boolean类型,是否开启debug账号，WellcomeLoginUI，SwitchAccountUI均有效
	 */
	public boolean mIsDebug = false;

	/**
	 * 传入Intent参数:String类型,指定登录背景图片的sd卡路径
	 */
	public String mSdPicPath = null;

	/**
	 * 传入Intent参数:String类型,指定登录背景图片在Assets中的名字
	 */
	public String mAssetPicPath = null;

	/**
	 * Copies all seven boolean fields, including the auto-login options. The two background
	 * picture paths are left out and are sent only by getSwitchAccountIntent.
	 */
	public static Intent getLoginIntent(Activity context, QiHooLoginWinInfo info) {
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("screen_orientation",
				QiHooUtil.isScreenLandacape(context));
		intent.putExtra("function_code",
				257);

		intent.putExtra("login_show_close_icon", info.mIsShowCloseBtn);
		intent.putExtra("support_offline", info.mIsOffLine);
		intent.putExtra("show_autologin_switch", info.mIsShowSwitchLoginBtn);
		intent.putExtra("hide_wellcom", info.mIsHideWellcome);
		intent.putExtra("autologin_noui", info.mIsNoShowLoginUI);
		intent.putExtra("show_dlg_on_failed_autologin", info.mIsOnFaliedShowLogin);
		intent.putExtra("social_share_debug", info.mIsDebug);

		return intent;
	}

	/**
	 * Sends the close-button, offline, hide-welcome and debug flags plus both background paths.
	 * mIsShowSwitchLoginBtn, mIsNoShowLoginUI and mIsOnFaliedShowLogin are not sent.
	 */
	public static Intent getSwitchAccountIntent(Activity context,
			QiHooLoginWinInfo info) {
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("screen_orientation",
				QiHooUtil.isScreenLandacape(context));
		intent.putExtra("function_code", 258);
		
		/**
		 * 登录界面是否显示关闭按钮
		 */
		intent.putExtra("login_show_close_icon", info.mIsShowCloseBtn);

		/**
		 * 是否支持离线版本
		 */
		intent.putExtra("support_offline", info.mIsOffLine);

		/**
		 * 是否隐藏登录界面的欢迎登录界面
		 */
		intent.putExtra("hide_wellcom", info.mIsHideWellcome);

		/**
		 * 指定登录背景图片的sd卡路径
		 */
		intent.putExtra("ui_background_pictrue", info.mSdPicPath);

		/**
		 * 指定登录背景图片在Assets中的名字
		 */
		intent.putExtra("ui_background_picture_in_assets", info.mAssetPicPath);

		/**
		 * 是否测试状态;true:测试状态;false:正式状态
		 */
		intent.putExtra("social_share_debug", info.mIsDebug);

		return intent;
	}

	/**
	 * Instance shortcut for the static builder using this object's fields; getSwitchAccountIntent
	 * below does the same.
	 */
	public Intent getLoginIntent(Activity context) {
		return getLoginIntent(context, this);
	}

	public Intent getSwitchAccountIntent(Activity context) {
		return getSwitchAccountIntent(context, this);
	}
}
