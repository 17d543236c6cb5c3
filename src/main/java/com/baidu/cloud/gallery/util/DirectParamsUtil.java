/*
 * Keeps one-off guide, prompt and feature flags for the gallery app in several private
 * SharedPreferences files. Each accessor opens its file by name and writes synchronously with
 * commit(). Most methods are plain get/set pairs, but a few combine reads and writes into
 * decisions. getAlertId turns upload counts into milestone prompts, and procAutoBackupOpen limits
 * the auto-backup suggestion to once per seven days. prepareBackupDirectLogic raises a flag that
 * isNeedShowBackupDirectPage later consumes, and isShowAnniversaryBanner weighs stored event times
 * against user actions. procShortCut asks the launcher for a home-screen shortcut once, checking a
 * marker file on older devices.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.Directories;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectParamsUtil {

	/**
	 * 各种引导页面的状态
	 */
	private static final String direct_showed_1_0_4 = "direct_showed_1_0_4";
	/**
	 * Preference file for the first-visit flags, upload milestone state and last_daytime. clear()
	 * empties all of it, while feature_info, backup_direct_info, anniversary_info, sync_cloud_pic
	 * and setting_no_clear keep their contents.
	 */
	private static final String dirctor_info = "dirctor_info";
	private static final String first_auto_direct = "first_auto_direct";
	private static final String first_gallery = "first_gallery";
	private static final String first_pics = "first_pics";
	private static final String first_upload = "first_upload";
	private static final String total_uploaded = "total_uploaded";

	private static final String fifty_showed = "fifty_showed";
	private static final String tweenty_showed = "tweenty_showed";
	private static final String feature_info = "feature_info";

	/**
	 * Preference file for the backup guide page. need_show is raised by prepareBackupDirectLogic
	 * and consumed by isNeedShowBackupDirectPage, proc records that the raise has happened, and
	 * showed stops any second display.
	 */
	private static final String backup_direct_info = "backup_direct_info";
	private static final String backup_direct_page_need_show_2_2_0 = "backup_direct_page_need_show_2_2_0";
	private static final String backup_direct_proc_2_2_0 = "backup_direct_proc_2_2_0";
	private static final String backup_direct_page_showed_2_2_0 = "backup_direct_page_showed_2_2_0";

	/**
	 * sync_cloud_pic 是否开启同步相册
	 */
	private static final String sync_cloud_pic = "sync_cloud_pic";
	/**
	 * Key for the global sync switch; its reader defaults to true, so syncing counts as on until
	 * it is set to false.
	 */
	private static final String key_sync_cloud_pic_need = "key_sync_cloud_pic_need";
	private static final String key_has_cloud_pic = "key_has_cloud_pic";
	/**
	 * Prefix only: per-album keys are built as this prefix plus an underscore and the album id.
	 */
	private static final String key_sync_album = "key_sync_album";

	/**
	 * 是否显示过最新特性直通车
	 */
	public static boolean isShowedDirect_showed_1_0_4(Context cx) {
		// Stored in feature_info rather than dirctor_info, so clear() does not reset it.
		return cx.getSharedPreferences(feature_info, Context.MODE_PRIVATE)
				.getBoolean(direct_showed_1_0_4, false);
	}

	public static void showedDirect_showed_1_0_4(Context cx) {
		cx.getSharedPreferences(feature_info, Context.MODE_PRIVATE).edit()
				.putBoolean(direct_showed_1_0_4, true).commit();
	}

	/**
	 * 是否第一次处理自动备份
	 */
	public static boolean isFirstAutoBackup(Context cx) {

		// Defaults to true, so a fresh install counts as first until disableFirstAutoBackup writes
		// false. The gallery and pics flags below use the same true default.
		return cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE)
				.getBoolean(first_auto_direct, true);
	}

	public static void disableFirstAutoBackup(Context cx) {
		cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.putBoolean(first_auto_direct, false).commit();
	}

	public static boolean isFirstComeToGallery(Context cx) {
		return cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE)
				.getBoolean(first_gallery, true);
	}

	public static void disableFirstGallery(Context cx) {
		cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.putBoolean(first_gallery, false).commit();
	}

	public static boolean isFirstComeToPics(Context cx) {
		return cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE)
				.getBoolean(first_pics, true);
	}

	public static void disableFirstPics(Context cx) {
		cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.putBoolean(first_pics, false).commit();
	}

	/**
	 * Running upload total kept by getAlertId; it stops growing once it reaches 50.
	 */
	public static int getTotalUploadCount(Context cx) {
		return cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE)
				.getInt(total_uploaded, 0);
	}

	public static void setTotalUploadCount(Context cx, int value) {
		cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.putInt(total_uploaded, value).commit();
	}

	public static boolean isTweentyUploadShowed(Context cx) {
		return cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE)
				.getBoolean(tweenty_showed, false);
	}

	public static boolean isFiftyUploadShowed(Context cx) {
		return cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE)
				.getBoolean(fifty_showed, false);
	}

	public static void setTweentyUploadShowed(Context cx) {
		cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.putBoolean(tweenty_showed, true).commit();
	}

	public static void setFiftyUploadShowed(Context cx) {
		cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.putBoolean(fifty_showed, true).commit();
	}

	/**
	 * Returns the string resource id of the upload prompt to show after completed more uploads, or
	 * 0 for none. It updates the stored total as a side effect, so call it once per finished
	 * batch.
	 */
	public static int getAlertId(Context c, int completed) {

		int alertId = 0;
		int uploaded_count = getTotalUploadCount(c);

		// The very first call takes this branch whatever completed is. It clears the flag and
		// stores completed as the total without testing the 20 or 50 thresholds. For example, a
		// first batch of 30 gives the first-upload prompt, and the twenty prompt waits for a later
		// batch.
		boolean first_upload = c.getSharedPreferences(dirctor_info,
				Context.MODE_PRIVATE).getBoolean(DirectParamsUtil.first_upload,
				true);
		if (first_upload) {
			alertId = R.string.upload_direct_first;
			c.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
					.putBoolean(DirectParamsUtil.first_upload, false).commit();
			setTotalUploadCount(c, completed);
		} else {

			// Once the stored total reaches 50, or when completed is zero or negative, nothing is
			// added or saved and 0 is returned.
			if (completed > 0 && uploaded_count < 50) {
				uploaded_count += completed;

				// Example: a stored 15 plus 10 gives 25, which is in [20, 50), so the twenty
				// prompt shows if it has not shown yet; a later batch of 30 gives 55 and the fifty
				// prompt. A jump from 15 straight to 55 shows only the fifty prompt, and the
				// twenty prompt then never appears.
				if (uploaded_count >= 20) {
					if (uploaded_count >= 20 && uploaded_count < 50) {
						boolean isTweentyShow = isTweentyUploadShowed(c);
						if (!isTweentyShow) {
							alertId = R.string.upload_direct_twenty;
							setTweentyUploadShowed(c);
						}
					} else {
						boolean isFtfyShow = isFiftyUploadShowed(c);
						if (!isFtfyShow) {
							alertId = R.string.upload_direct_fifty;
							setFiftyUploadShowed(c);
						}
					}
				}

				// Saved whether or not a prompt was chosen, so the total keeps counting between
				// milestones.
				setTotalUploadCount(c, uploaded_count);
			}

		}

		return alertId;
	}

	private static String last_daytime = "last_daytime";

	/**
	 * 获取距上次记录时间戳的天数
	 */
	public static long getBetweenDays(Context cxt) {
		// Defaults to 0 when no time was stamped, which makes the result the number of days since
		// the epoch, far above 7.
		long lastday = cxt.getSharedPreferences(dirctor_info,
				Context.MODE_PRIVATE).getLong(last_daytime, 0);

		long nowday = (System.currentTimeMillis());

		// The long division runs before 0.5 is added, so the result is whole elapsed days rounded
		// down: 6.9 days gives 6, and only a full 7 days gives 7. The divisor 1000 * 3600 * 24 is
		// 86,400,000, which fits in an int.
		long betweenDays = (long) ((nowday - lastday) / (1000 * 3600 * 24) + 0.5);
		return betweenDays;
	}

	/**
	 * 记录当前时间戳
	 */
	public static void setLastDaytimeFromBackupInfo(Context cxt) {
		cxt.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.putLong(last_daytime, System.currentTimeMillis()).commit();
	}

	/**
	 * Empties only dirctor_info. The first-visit flags, upload total, milestone flags,
	 * first_upload and last_daytime all return to their defaults, so the first-upload and first
	 * auto-backup prompts can fire again.
	 */
	public static void clear(Context cx) {
		cx.getSharedPreferences(dirctor_info, Context.MODE_PRIVATE).edit()
				.clear().commit();
	}

	/**
	 * 自动备份关闭时，第一次或距上次提示已满7天，返回需要开启自动备份
	 */
	public static boolean procAutoBackupOpen(Context c) {

		boolean isNeedOpenAutoBackup = false;

		// Auto-backup state lives in a separate preference file, backup_info, under auto_backup.
		// When it is on, nothing is stamped and false is returned.
		boolean isBackup = c.getSharedPreferences("backup_info",
				Context.MODE_PRIVATE).getBoolean("auto_backup", false);

		if (isBackup) {
			// 当前自动传图开启，不处理
		} else {
			boolean isFirstAutoBackup = DirectParamsUtil
					.isFirstAutoBackup(c);
			// The first call with auto-backup off both consumes the first-time flag and stamps the
			// time, so the next true result comes at least 7 days later.
			if (isFirstAutoBackup) {
				// 第一次，进行处理
				DirectParamsUtil.disableFirstAutoBackup(c);
				DirectParamsUtil.setLastDaytimeFromBackupInfo(c);
				isNeedOpenAutoBackup = true;
			} else {
				// 计算时间间隔
				long day = DirectParamsUtil.getBetweenDays(c);
				// Example: with a stamp on day 0, calls on days 1 to 6 return false. The first
				// call on day 7 or later returns true and restamps, starting a new 7-day wait.
				if (day >= 7) {
					// 记录时间戳
					DirectParamsUtil.setLastDaytimeFromBackupInfo(c);

					isNeedOpenAutoBackup = true;
				}
			}
		}

		return isNeedOpenAutoBackup;
	}

	/**
	 * 处理桌面快捷方式，只创建一次；API 14以下还用SD卡上的标记文件判断快捷方式是否已存在
	 */
	public static void procShortCut(Context c) {

		// The marker path is the user data directory joined directly with a fixed name; no
		// separator is added here.
		String shortcutSettingPath = Directories.getUserDataDir() + "cutrohs";

		// API 14以下的机器，对快捷方式另存一个标记文件
		if (PhoneBasicUtil.getSystemVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// setting_no_clear records whether a shortcut was already requested, and clear() does
			// not touch it.
			boolean shortcut_exists = c.getSharedPreferences("setting_no_clear",
					Context.MODE_PRIVATE).getBoolean("is_create_shortcut",
					false);
			// When the flag is already set, this only makes sure the marker file exists, creating
			// the directory first, so that the storage check agrees with the flag. A creation
			// failure is printed and otherwise ignored.
			if (shortcut_exists) {
				File f = new File(shortcutSettingPath);
				if (f != null) {
					if (!f.exists()) {
						new File(Directories.getUserDataDir()).mkdirs();
						try {
							f.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}

			} else {
				// 先检查是否存在快捷方式，然后写标记
				boolean isExist = isShortCutExistInSdcard();
				// isShortCutExistInSdcard returns false only when the marker was absent and it has
				// just created it, so the shortcut is requested once. The flag is written
				// afterwards in every case, even when no shortcut was requested.
				if (!isExist) {
					createShortCut(c);
				}

				c.getSharedPreferences("setting_no_clear",
						Context.MODE_PRIVATE).edit()
						.putBoolean("is_create_shortcut", true).commit();

			}
		} else {
			// API 14及以上的机型创建快捷方式
			boolean shortcut_exists = c.getSharedPreferences("setting_no_clear",
					Context.MODE_PRIVATE).getBoolean("is_create_shortcut",
					false);
			// On API 14 and above only the preference flag decides, so the broadcast is sent at
			// most once while the flag stays stored.
			if (!shortcut_exists) {

				createShortCut(c);

				c.getSharedPreferences("setting_no_clear",
						Context.MODE_PRIVATE).edit()
						.putBoolean("is_create_shortcut", true).commit();
			}
		}

	}

	private static boolean isShortCutExistInSdcard() {
		// Starts as true, so any failure leaves the answer as "shortcut present" and no shortcut
		// is requested in that call.
		boolean result = true;
		try {

			// SD卡状态的检查结果不影响判断
			if (PhoneBasicUtil.isSdcardExist() && PhoneBasicUtil.isSdcardFull()) {
			}

			String shortcutSettingPath = Directories.getUserDataDir()
					+ "cutrohs";
			File f = new File(shortcutSettingPath);
			if (f.exists()) {
				result = true;
			} else {
				// Creating the marker is a side effect of the check: a second call finds the file
				// and returns true.
				f.createNewFile();
				result = false;
			}

		} catch (Exception e) {
			result = true; // 如果有问题返回true，继续使用sharedpreference作为判断依据
		}
		return result;
	}

	public static void createShortCut(Context c) {

		try {

			// Sends the launcher's install-shortcut broadcast. Any exception is swallowed, so
			// callers never learn that the request failed.
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			// Asks the launcher not to add a second copy of the shortcut.
			shortcutintent.putExtra("duplicate", false);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					c.getString(R.string.app_name));

			// 快捷方式的图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					c.getApplicationContext(), R.drawable.ic_launcher);

			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			// 快捷方式的动作
			Intent i = new Intent(c.getApplicationContext(),
					WelcomActivity.class);

			// The target intent starts WelcomActivity as MAIN/LAUNCHER in a new task, the same way
			// a launcher icon would start it.
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);

			c.sendBroadcast(shortcutintent);
		} catch (Exception e) {

		}
	}

	/**
	 * True once prepareBackupDirectLogic has raised the need-show flag, which keeps that method
	 * from raising it again.
	 */
	private static boolean isProcBackupDirect(Context cx) {
		return cx.getSharedPreferences(backup_direct_info,
				Context.MODE_PRIVATE).getBoolean(backup_direct_proc_2_2_0,
				false);
	}

	private static void setBackupDirectProc(Context cx) {
		cx.getSharedPreferences(backup_direct_info,
				Context.MODE_PRIVATE).edit()
				.putBoolean(backup_direct_proc_2_2_0, true).commit();
	}

	/**
	 * 以下2个开启和关闭条件满足之后才强制显示自动备份往导页
	 */
	public static boolean isNeedShowBackupDirectPage(Context cx) {
		// Consumes the flag: a true result clears need_show and sets showed in two separate
		// commits, so every later call returns false. It returns true only after
		// prepareBackupDirectLogic has set need_show, and never while auto-backup is on; in that
		// case the flag stays pending.
		boolean need = false;
		boolean isBackup = cx.getSharedPreferences("backup_info",
				Context.MODE_PRIVATE).getBoolean("auto_backup", false);
		// 自动备份关闭状态下
		if (!isBackup) {

			// 需要显示且还没有显示过
			boolean isNeedShow = cx
					.getSharedPreferences(backup_direct_info,
							Context.MODE_PRIVATE).getBoolean(
							backup_direct_page_need_show_2_2_0, false);
			boolean isShowed = cx.getSharedPreferences(backup_direct_info,
					Context.MODE_PRIVATE).getBoolean(
					backup_direct_page_showed_2_2_0, false);

			if (isNeedShow && !isShowed) {
				need = true;
				cx.getSharedPreferences(backup_direct_info,
						Context.MODE_PRIVATE).edit()
						.putBoolean(backup_direct_page_need_show_2_2_0, false)
						.commit();
				cx.getSharedPreferences(backup_direct_info,
						Context.MODE_PRIVATE).edit()
						.putBoolean(backup_direct_page_showed_2_2_0, true)
						.commit();
			}
		}
		return need;
	}

	/**
	 * 第一次登陆之后的强制显示自动备份导页
	 */
	public static void prepareBackupDirectLogic(Context cx) {
		// An empty bduss means no logged-in user, so nothing is recorded and a later call after
		// login can still raise the flag.
		String bduss = UserInfo.getBduss(cx);
		// 没有自动备份提示执行过，同时需要在登陆的状态下
		if (!DirectParamsUtil.isProcBackupDirect(cx) && !TextUtils.isEmpty(bduss)) {
			cx.getSharedPreferences(backup_direct_info,
					Context.MODE_PRIVATE).edit()
					.putBoolean(backup_direct_page_need_show_2_2_0, true)
					.commit();
			setBackupDirectProc(cx); // 同时设置已经执行
		}
	}

	/**
	 * 周年庆活动相关
	 */
	private static final String anniversary_info = "anniversary_info";

	// 领奖日的时间戳
	private static final String key_anniversary_daytime = "key_anniversary_daytime";
	// 活动开始时间戳
	private static final String key_anniversary_start_daytime = "key_anniversary_start_daytime";
	// 活动结束时间戳
	private static final String key_anniversary_end_daytime = "key_anniversary_end_daytime";
	// 奖励是否被领取
	private static final String key_anniversary_adward_got = "key_anniversary_adward_got";
	// 用户是否已经取消显示
	private static final String key_anniversary_canceled = "key_anniversary_canceled";
	// 手机是否验证
	private static final String key_anniversary_mobile_verified = "key_anniversary_mobile_verified";
	// 是否允许领取
	private static final String key_anniversary_allowed_by_server = "key_anniversary_allowed_by_server";

	/**
	 * The anniversary getters default to 0 or false. With no start and end stored, the current
	 * time is never in range and the banner stays hidden.
	 */
	public static long getAnniversaryDaytime(Context c) {
		return c.getSharedPreferences(anniversary_info,
				Context.MODE_PRIVATE).getLong(key_anniversary_daytime,
						0);
	}

	public static void setAnniversaryDaytime(Context c, long daytime) {
		c.getSharedPreferences(anniversary_info, Context.MODE_PRIVATE)
				.edit().putLong(key_anniversary_daytime, daytime).commit();
	}

	public static long getAnniversaryStartDaytime(Context c) {
		return c.getSharedPreferences(anniversary_info,
				Context.MODE_PRIVATE).getLong(
						key_anniversary_start_daytime, 0);
	}

	public static void setAnniversaryStartDaytime(Context c, long daytime) {
		c.getSharedPreferences(anniversary_info, Context.MODE_PRIVATE)
				.edit().putLong(key_anniversary_start_daytime, daytime)
				.commit();
	}

	public static long getAnniversaryEndDaytime(Context c) {
		return c.getSharedPreferences(anniversary_info,
				Context.MODE_PRIVATE).getLong(key_anniversary_end_daytime,
						0);
	}

	public static void setAnniversaryEndDaytime(Context c, long daytime) {
		c.getSharedPreferences(anniversary_info, Context.MODE_PRIVATE)
				.edit().putLong(key_anniversary_end_daytime, daytime)
				.commit();
	}

	public static boolean getAnniversaryAdwardHasGot(Context c) {
		return c.getSharedPreferences(anniversary_info,
				Context.MODE_PRIVATE).getBoolean(
						key_anniversary_adward_got, false);
	}

	public static void setAnniversaryAdwardHasGot(Context c, boolean got) {
		c.getSharedPreferences(anniversary_info, Context.MODE_PRIVATE)
				.edit().putBoolean(key_anniversary_adward_got, got).commit();
	}

	public static boolean getAnniversaryAdwardCanceled(Context c) {
		return c.getSharedPreferences(anniversary_info,
				Context.MODE_PRIVATE).getBoolean(key_anniversary_canceled,
						false);
	}

	public static void setAnniversaryAdwardCanceled(Context c,
			boolean canceled) {
		c.getSharedPreferences(anniversary_info, Context.MODE_PRIVATE)
				.edit().putBoolean(key_anniversary_canceled, canceled)
				.commit();
	}

	public static boolean getAnniversaryMobileVerified(Context c) {
		return c.getSharedPreferences(anniversary_info,
				Context.MODE_PRIVATE).getBoolean(
						key_anniversary_mobile_verified, false);
	}

	public static void setAnniversaryMobileVerified(Context c,
			boolean verified) {
		c.getSharedPreferences(anniversary_info, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(key_anniversary_mobile_verified, verified)
				.commit();
	}

	public static boolean getAnniversaryAllowedByServer(Context c) {
		return c.getSharedPreferences(anniversary_info,
				Context.MODE_PRIVATE).getBoolean(
						key_anniversary_allowed_by_server, false);
	}

	public static void setAnniversaryAllowedByServer(Context c,
			boolean allowed) {
		c.getSharedPreferences(anniversary_info, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(key_anniversary_allowed_by_server, allowed)
				.commit();
	}

	/**
	 * 是否显示周年庆挂件：在活动时间范围内，用户未取消且未领取时显示；
	 * 取消或领取之后，到领奖日的下一天再显示
	 */
	public static boolean isShowAnniversaryBanner(Context c) {

		final long lTimePerDay = (24 * 60 * 60 * 1000);
		boolean bDebugShow = false;
		boolean bShow = false;

		// 当前时间
		long lNowday = (System.currentTimeMillis());
		// 用户操作记录
		boolean bCanceld = getAnniversaryAdwardCanceled(c);
		boolean bAdwardGot = getAnniversaryAdwardHasGot(c);
		// 领奖日时间
		long lDaytime = getAnniversaryDaytime(c);
		// 活动开始/结束时间
		long lStartTime = getAnniversaryStartDaytime(c);
		long lEndTime = getAnniversaryEndDaytime(c);

		// 领奖日次日0点（UTC），未使用
		long lNextDay = (lDaytime / lTimePerDay + 1) * lTimePerDay;

		// Both instants are formatted as yyyyMMdd in the default time zone and parsed as ints, so
		// comparing the ints compares calendar days. The year and month digits lead, so the day
		// after a month end still compares larger.
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
		int dayNow = Integer.parseInt(ft.format(new Date(lNowday)));
		int dayAward = Integer.parseInt(ft.format(new Date(lDaytime)));

		if (bDebugShow) {
			bShow = true;
		} else if (lNowday >= lStartTime && lNowday <= lEndTime) {

			// Inside the inclusive [start, end] window the banner shows while the user has neither
			// canceled nor collected. After either, it shows again only from the calendar day
			// after the award day. If no award day was stored, lDaytime is 0 and the current day
			// is always later, so a canceled banner reappears at once.
			if (!bCanceld && !bAdwardGot) {
				bShow = true;
			} else if (dayNow > dayAward) {
				// 第二天显示
				bShow = true;
			}

		}

		return bShow;
	}

	/**
	 * 同步云相册
	 */
	public static final boolean isAyncCloudPic(Context c) {
		// Defaults to true, so sync counts as wanted until setAyncCloudPic stores false;
		// hasCloudPic defaults to false.
		return c.getSharedPreferences(sync_cloud_pic,Context.MODE_PRIVATE).getBoolean(
				key_sync_cloud_pic_need, true);
	}
	
	public static final boolean hasCloudPic(Context c) {
		return c.getSharedPreferences(sync_cloud_pic,Context.MODE_PRIVATE).getBoolean(
				key_has_cloud_pic, false);
	}
	
	public static final void hasCloudPic(Context c,boolean flag) {
		c.getSharedPreferences(sync_cloud_pic,Context.MODE_PRIVATE).edit().putBoolean(key_has_cloud_pic, flag).commit();
	}
	
	public static final void setAyncCloudPic(Context c,boolean flag) {
		c.getSharedPreferences(sync_cloud_pic,Context.MODE_PRIVATE).edit().putBoolean(key_sync_cloud_pic_need, flag).commit();
	}
	
	/**
	 * Each album has its own key. A null albumId still builds a key ending in "null" through
	 * string concatenation, and albums with no stored key read as false.
	 */
	public static final boolean isAyncAlbumPic(Context c,String albumId) {
		return c.getSharedPreferences(sync_cloud_pic,Context.MODE_PRIVATE).getBoolean(
				key_sync_album+"_"+albumId, false);
	}
	
	
	public static final void setAyncAlbumPic(Context c,String albumId,boolean flag) {
		c.getSharedPreferences(sync_cloud_pic,Context.MODE_PRIVATE).edit().putBoolean(key_sync_album+"_"+albumId, flag).commit();
	}
	
}
