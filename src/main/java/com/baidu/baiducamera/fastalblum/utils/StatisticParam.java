/*
 * Static statistics vocabulary for the camera app, with no instance state. Most members are string
 * constants that are grouped by area. A few static helpers turn a raw measurement into one of
 * those label constants: a beauty degree index, free storage size, a launch count and a hardware
 * key code. The remaining non-final static fields, such as the current effect name and language,
 * are shared process-wide, so every reader sees whatever value was last written. getCurEffect
 * returns null until setCurEffect has been called.
 */
package com.baidu.baiducamera.fastalblum.utils;

import android.view.KeyEvent;

/**
 * 统计项的定义
 * ID_ 为二级领域名称
 * Label_ 表示二级领域下某个事件的标签
 */

public class StatisticParam {

    /**
     * Neither final nor initialized, so it holds null until some code assigns it; nothing in this
     * class reads or writes it.
     */
    public static String EFFECT_MAIN_OK_STRING;
    /**
     * Overwrites the single process-wide slot, so the last caller wins and the name persists until
     * the next call; a null argument is stored as is.
     */
    public static void setCurEffect(String name) {

        mCurEffect = name;

    }
    
    /**
     * Returns null if setCurEffect has never been called, because mCurEffect has no initializer.
     */
    public static String getCurEffect() {

        return mCurEffect;

    }
    
    /**
     * Backing field for setCurEffect/getCurEffect, declared after its accessors; a static field's
     * declaration order does not affect those methods.
     */
    private static String mCurEffect;
    
    /**
     * Maps a degree index 0..10 to a label. Indices 0-3 map to the four face/eye shape labels in
     * reverse order, so 0 gives f4 and 3 gives f1. Indices 4-9 map to gears z0-z5, where the gear
     * is degree minus 4; for example, degree 6 gives Label_Degree_z2 ("2档"). Index 10 is the
     * custom gear. Any other value returns an empty string, never null.
     */
    public static String getDegreeLabel(int degree){
    	
    	// Preset to an empty string so that an unmatched index leaves it untouched and the method
    	// can never return null.
    	String label = "";
    	switch(degree){
    	case 0:
			label = Label_Degree_f4;
			break;
		case 1:
			label = Label_Degree_f3;
			break;
		case 2:
			label = Label_Degree_f2;
			break;
		case 3:
			label = Label_Degree_f1;
			break;
		case 4:
			label = Label_Degree_z0;
			break;
		case 5:
			label = Label_Degree_z1;
			break;
		case 6:
			label = Label_Degree_z2;
			break;
		case 7:
			label = Label_Degree_z3;
			break;
		case 8:
			label = Label_Degree_z4;
			break;
		case 9:
			label = Label_Degree_z5;
			break;
		case 10:
			label = Label_Degree_self_define;
			break;
		// Negative values and values above 10 fall through here and keep the empty-string label.
		default:
			break;
    	}	
    	return label;
    }
    
	/**
	 * Eleven display names in a fixed order; index 0 is the unfiltered original. The array
	 * reference is final, but Java still lets its elements be reassigned.
	 */
	public static final String[] sFilters = { "原图", "柔肤", "嫩白", "甜蜜", "清新",
		"神秘", "森女", "复古", "女神", "暮色", "梦幻" };
	
	public static final String FLASH_STATE = "闪光灯";
	/**
	 * Top-level ID for push notification events; no labels are defined for it here.
	 */
	public static final String ID_PUSH = "消息推送";
	/**
	 * Back-camera zoom events: one label for dragging the seekbar and one for the two-finger
	 * gesture.
	 */
	public static final String ID_camera_back_zoom = "后置摄像头调焦统计";
    public static final String Label_camera_back_zoom_seekbar = "滑动调焦条";
    public static final String Label_camera_back_zoom_twofinger = "双指调焦";
    
    /**
     * Camera correction IDs. One counts corrections for the front or back camera, and the other
     * counts correction to landscape or portrait.
     */
    public static final String ID_Camera_Correct = "摄像头纠正";
    public static final String Label_Camera_Correct_Front = "前置";
    public static final String Label_Camera_Correct_Back = "后置";
    public static final String ID_Camera_Correct_Screen = "横屏矫正次数统计";
    public static final String Label_Camera_Correct_Screen_Land = "矫正为横屏";
    public static final String Label_Camera_Correct_Screen_Port = "矫正为竖屏";
    
    /**
     * Buckets for how long the power-saving hint stayed on screen, in 5-second steps up to 30
     * seconds plus an open-ended bucket above that; no method here picks the bucket.
     */
    public static final String ID_HINT_DURATION = "省电提示框存在时长";
    public static final String Label_HINT_DURATION_0_5 = "0~5秒";
    public static final String Label_HINT_DURATION_5_10 = "5~10秒";
    public static final String Label_HINT_DURATION_10_15 = "10~15秒";
    public static final String Label_HINT_DURATION_15_20 = "15~20秒";
    public static final String Label_HINT_DURATION_20_25 = "20~25秒";
    public static final String Label_HINT_DURATION_25_30 = "25~30秒";
    public static final String Label_HINT_DURATION_30_ = "大于30秒";
    
	/**
	 * Single ID with no companion labels in this class.
	 */
	public static final String ID_HOT_TOPIC = "热门话题";
    
    /**
     * Buckets a size into four labels whose text reads as megabytes. The boundaries sit 0.001
     * above the round numbers, so exactly 500.0 still counts as level 1 and 500.001 starts level
     * 2. For example, 1200.5 fails the first two tests and returns Label_sdspace_level3. A
     * negative value or NaN matches no branch and returns null.
     */
    public static String getSDSpaceLevelLabel(double size) {
        // Null stays the result for inputs no branch accepts: negatives, and NaN, which makes
        // every comparison false.
        String label = null;
        // The upper bound is exclusive, so any value up to just under 500.001 lands here, in line
        // with the "<=500MB" label text.
        if (size >= 0 && size < 500.001) {
            label = Label_sdspace_level1;
        } else if (size >= 500.001 && size < 1000.001) {
            label = Label_sdspace_level2;
        } else if (size >= 1000.001 && size < 3000.001) {
            label = Label_sdspace_level3;
        } else if (size >= 3000.001) {
            label = Label_sdspace_level4;
        }

        return label;
    }
    
    /**
     * Label texts mirror the 0.001-offset boundaries used in getSDSpaceLevelLabel.
     */
    public static final String Label_sdspace_level1 = "<=500MB";
    public static final String Label_sdspace_level2 = "500.001MB-1000MB";
    public static final String Label_sdspace_level3 = "1000.001MB-3000MB";
    public static final String Label_sdspace_level4 = ">=3000.001MB";
    
    /**
     * Buckets an int count into five inclusive ranges. Because the input is an int, 50 to 51 and
     * 100 to 101 leave no gaps. For example, 75 fails the first test and passes the second,
     * returning "51-100". A negative value returns null.
     */
    public static String getViscosityLevelLabel(int start) {
        String label = null;
        if (start >= 0 && start <= 50) {
            label = Label_viscosity_level1;
        } else if (start >= 51 && start <= 100) {
            label = Label_viscosity_level2;
        } else if (start >= 101 && start <= 300) {
            label = Label_viscosity_level3;
        } else if (start >= 301 && start <= 500) {
            label = Label_viscosity_level4;
        } else if (start > 500) {
            label = Label_viscosity_level5;
        }

        return label;
    }
    
    /**
     * Label strings spell out the exact inclusive ranges tested in getViscosityLevelLabel.
     */
    public static final String Label_viscosity_level1 = "0-50";
    public static final String Label_viscosity_level2 = "51-100";
    public static final String Label_viscosity_level3 = "101-300";
    public static final String Label_viscosity_level4 = "301-500";
    public static final String Label_viscosity_level5 = ">500";
    
    /**
     * Network type labels are lowercase short strings rather than Chinese text, unlike most labels
     * here.
     */
    public static final String ID_networktype = "网络类型";
    public static final String Label_networktype_wifi = "wifi";
    public static final String Label_networktype_3g = "3g";
    public static final String Label_networktype_2g = "2g";
    public static final String Label_networktype_other = "other";
    
    /**
     * Starts from the on-screen button label and overrides it only for hardware keys. Either
     * volume key yields the volume label, KEYCODE_CAMERA yields the shutter label, and every other
     * key code keeps the button label. The eyeblink and touch entry labels are never returned by
     * this method.
     */
    public static String getCaptureEntryLabel(int keyCode) {
        String label = Label_capture_entry_main;
        switch (keyCode) {
            // Deliberate fall-through: both volume keys share one label.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                label = Label_capture_entry_volume;
                break;
            case KeyEvent.KEYCODE_CAMERA:
                label = Label_capture_entry_shutter;
                break;
            default:
                break;
        }

        return label;
    }
    
    /**
     * Device-model and usage-stickiness IDs; the stickiness buckets come from
     * getViscosityLevelLabel.
     */
    public static final String ID_build_mode = "手机型号";
    public static final String ID_viscosity = "使用黏性";
    /**
     * App launch counting, with extra labels that tell a launch from a cloud-push notification
     * apart from a normal-push one.
     */
    public static final String ID_start = "启动次数统计";
    public static final String Label_start = "启动百度相机APP";
    public static final String Label_come_from_cloudpush = "云推送通知栏进入首页";
    public static final String Label_come_from_normalpush = "普通推送通知栏进入首页";
    
    /**
     * Four CHECKIN outcomes: sent, success, local network failure, and any other failure.
     */
    public static final String ID_CHECKIN = "魔拍启动CHECKIN统计";
    public static final String Label_CHECKIN_Success = "魔拍启动CHECKIN成功";
    public static final String Label_CHECKIN_NetFail = "魔拍启动CHECKIN失败本地网络错误";
    public static final String Label_CHECKIN_Send = "魔拍启动CHECKIN发送";
    public static final String Label_CHECKIN_Other_Fail = "魔拍启动CHECKIN失败其他原因";
    
    /** share ST BEGIN */
    public static final String ID_CLICK_SHARE_AD = "分享页点击广告";
    /**
     * Label for an ad click on the share page, paired by name with ID_CLICK_SHARE_AD.
     */
    public static final String LABEL_SHARE_AD = "点击广告";
    
    /**
     * Share channel labels come in up to three forms: a plain platform name, a _From_Edit form
     * that names the save-and-share page in parentheses, and a _From_Viewer form that names the
     * photo viewer. The Kakao platforms have only the two suffixed forms.
     */
    public static final String ID_SHARE_CHANEL = "分享渠道";
    public static final String Label_Share_Weixin = "微信";
    public static final String Label_Share_Timeline = "朋友圈";
    public static final String Label_Share_Weixin_From_Edit = "微信（通过保存分享页面分享）";
    public static final String Label_Share_Timeline_From_Edit = "朋友圈（通过保存分享页面分享）";
    public static final String Label_Share_Weixin_From_Viewer = "微信（通过照片浏览页面分享）";
    public static final String Label_Share_Timeline_From_Viewer = "朋友圈（通过照片浏览页面分享）";
    
    public static final String Label_Share_Sina = "新浪微博";
    public static final String Label_Share_QQZone = "QQ空间";
    public static final String Label_Share_Renren = "人人网";
    public static final String Label_Share_Facebook = "Facebook";
    public static final String Label_Share_Twitter = "Twitter";
    public static final String Label_Share_TencentBlog = "腾讯微博";
    public static final String Label_Share_Sina_From_Edit = "新浪微博（通过保存分享页面分享）";
    public static final String Label_Share_QQZone_From_Edit = "QQ空间（通过保存分享页面分享）";
    public static final String Label_Share_Renren_From_Edit = "人人网（通过保存分享页面分享）";
    public static final String Label_Share_Facebook_From_Edit = "Facebook（通过保存分享页面分享）";
    public static final String Label_Share_Twitter_From_Edit = "Twitter（通过保存分享页面分享）";
    public static final String Label_Share_TencentBlog_From_Edit = "腾讯微博（通过保存分享页面分享）";
    public static final String Label_Share_Sina_From_Viewer = "新浪微博（通过照片浏览页面分享）";
    public static final String Label_Share_QQZone_From_Viewer = "QQ空间（通过照片浏览页面分享）";
    public static final String Label_Share_Renren_From_Viewer = "人人网（通过照片浏览页面分享）";
    public static final String Label_Share_Facebook_From_Viewer = "Facebook（通过照片浏览页面分享）";
    public static final String Label_Share_Twitter_From_Viewer = "Twitter（通过照片浏览页面分享）";
    public static final String Label_Share_TencentBlog_From_Viewer = "腾讯微博（通过照片浏览页面分享）";
    public static final String Label_Share_KakaoStory_From_Edit = "KakaoStory（通过保存分享页面分享）";
    public static final String Label_Share_KakaoTalk_From_Edit = "KakaoTalk（通过保存分享页面分享）";
    public static final String Label_Share_KakaoStory_From_Viewer = "KakaoStory（通过照片浏览页面分享）";
    public static final String Label_Share_KakaoTalk_From_Viewer = "KakaoTalk（通过照片浏览页面分享）";
    
    /**
     * SETTINGS_AD_TITLE sits in this share block despite its settings prefix. The _1/_2 suffixes
     * separate the capture scene from the album scene for edit, back-to-camera and back-to-album
     * actions.
     */
    public static final String ID_SHARE_ICON_CLICK = "分享界面点击事件";
    public static final String SETTINGS_AD_TITLE = "设置页推广";
    public static final String LABEL_SHARE_EDIT_1 = "进入编辑（拍照场景）";
    public static final String LABEL_SHARE_EDIT_2 = "进入编辑（相册场景）";
    public static final String LABEL_SHARE_CAMERA_1 = "返回拍照（拍照场景）";
    public static final String LABEL_SHARE_CAMERA_2 = "返回拍照（相册场景）";
    public static final String LABEL_SHARE_ALBUM_1 = "返回相册（拍照场景）";
    public static final String LABEL_SHARE_ALBUM_2 = "返回相册（相册场景）";
    
    /**
     * ID under which share failure error codes are grouped; no label constants accompany it.
     */
    public static final String ID_SHARE_ERROR = "分享失败错误码";
    /** share ST END */
    
    /**capture ST BEGIN*/ 
    public static final String ID_capture_cameraandmode = "摄像头类型+模式拍照统计";
    /**
     * Capture counters, split by front or back camera, entry point, delay, eyeblink and effect
     * scene mode.
     */
    public static final String ID_capture_cameramode = "前、后置摄像头拍照次数统计";
    public static final String ID_capture_entry = "拍照入口统计";
    public static final String ID_capture_delay = "延时拍照统计";
    public static final String ID_capture_eyeblink = "眨眼拍照统计";
    public static final String ID_capture_scenemode_effect = "特效模式拍照次数统计";
    
    /**
     * Per-mode capture counts: selfie mode and effect mode.
     */
    public static final String ID_capture_mode = "各模式拍照次数统计";
    public static final String Label_capture_mode_self = "自拍模式拍照";
    public static final String Label_capture_mode_effect = "特效模式拍照";
    
    public static final String ID_capture_touchcap = "触屏拍照的使用次数统计";
    public static final String Label_capture_touchcap = "触屏拍照";
    /**
     * Holds the same text as the open/close labels for the fill-light and delay features, so
     * String.equals alone cannot tell them apart.
     */
    public static final String Label_capture_touchcap_open = "开启";
    public static final String Label_capture_touchcap_close = "关闭";
    
    /**
     * Fill-light capture labels cover switching on and off, plus the save and close outcomes for
     * continuous and non-continuous shooting.
     */
    public static final String ID_capture_patch = "补光拍照统计";
    public static final String Label_capture_patch = "补光拍照";
    public static final String Label_capture_patch_open = "开启";
    public static final String Label_capture_patch_close = "关闭";
    public static final String Label_capture_patch_continuous_save = "补光连拍保存";
    public static final String Label_capture_patch_nonecontinuous_capture = "补光非连拍拍照";
    public static final String Label_capture_patch_nonecontinuous_close = "补光非连拍点叉";
    public static final String Label_capture_patch_nonecontinuous_save = "补光非连拍保存";

    /**
     * Separate IDs and labels for non-continuous and continuous shooting.
     */
    public static final String ID_capture_nonecontinuous = "非连拍模式拍照次数统计";
    public static final String Label_capture_nonecontinuous = "非连拍模式拍照";
    
    public static final String ID_capture_continuous = "连拍模式拍照次数统计";
    public static final String Label_capture_continuous = "连拍模式拍照";
    
    /**
     * These filter label texts differ from the display names in sFilters, so the two lists cannot
     * be matched by string equality.
     */
    public static final String ID_filters = "各滤镜使用次数统计";
    public static final String Label_filters_warm = "炫光滤镜";
    public static final String Label_filters_xianhuo = "鲜活滤镜";
    public static final String Label_filters_cfugu = "复古滤镜";
    public static final String Label_filters_cqingxin = "清新滤镜";
    public static final String Label_filters_tianmei = "甜美滤镜";
    public static final String Label_filters_autumn = "秋色滤镜";
    public static final String Label_filters_dazzle = "炫彩滤镜";
    public static final String Label_filters_meibai = "美白滤镜";
    public static final String Label_filters_gray = "黑白滤镜";
    public static final String Label_filters_ziran = "自然滤镜";
    public static final String Label_filters_shenchen = "深沉滤镜";
    public static final String Label_filters_country = "古堡滤镜";
    public static final String Label_filters_bluetone = "蓝调滤镜";
    public static final String Label_filters_lomopath = "LOMO滤镜";
    
    /**
     * Gear labels returned by getDegreeLabel. The z labels are numbered gears 0-5, and the f
     * labels are face/eye shape presets rather than gears.
     */
    public static final String ID_Degree = "档位统计";
    public static final String Label_Degree_z0 = "0档";
    public static final String Label_Degree_z1 = "1档";
    public static final String Label_Degree_z2 = "2档";
    public static final String Label_Degree_z3 = "3档";
    public static final String Label_Degree_z4 = "4档";
    public static final String Label_Degree_z5 = "5档";
    /**
     * The f1-f4 numbering runs opposite to the degree indices that select them in getDegreeLabel.
     */
    public static final String Label_Degree_f1 = "大脸小眼";
    public static final String Label_Degree_f2 = "大脸大眼";
    public static final String Label_Degree_f3 = "小脸小眼";
    public static final String Label_Degree_f4 = "小脸大眼";
    public static final String Label_Degree_self_define = "自定义档位";
    
    /**
     * ID and label hold identical text for the 90-second power-saving mode.
     */
    public static final String ID_hint = "进入90秒节能模式";
    public static final String Label_hint = "进入90秒节能模式";
    /**
     * ID with no companion labels here; getSDSpaceLevelLabel supplies the bucket labels for free
     * space.
     */
    public static final String ID_sdspace = "剩余空间";
    /**capture ST END*/ 
    
    public static final String ID_page_help = "帮助页面PV统计";
    /**
     * Page-view counter for the help page.
     */
    public static final String Label_page_help = "进入帮助页面";
    
	/**
	 * Basic filter page action, currently only the compare-with-original tap.
	 */
	public static final String ID_FiltersActivity_Basic_Action = "滤镜页基本行为统计";
    public static final String Label_FiltersActivity_Compare = "滤镜页点击比较原图";
    
    /**
     * IDs for the effect filter page, the graded filter page and the gear save-or-close outcome on
     * the graded page.
     */
    public static final String ID_FiltersActivity_filter_action = "特效滤镜页行为统计";
    
    public static final String ID_filtersActivity_facefilter_action = "分档页滤镜行为统计";
    public static final String ID_ON_FILTERACTIVITY_OUTPUT = "分档页保存或关闭档位选择统计";
    
    /**
     * Bucket labels for how many filter taps happened before closing. The suffix names a count
     * bucket, not an exact count: _three's text covers 3 to 5 taps, _five's covers 5 or more, and
     * _zero means closing without any tap. The same scheme repeats below for save, gear and
     * effect-switch outcomes.
     */
    public static final String Label_facefilter_click_close_one = "用户点击一次滤镜点叉";
    public static final String Label_facefilter_click_close_two = "用户点击两次滤镜点叉";
    public static final String Label_facefilter_click_close_three = "用户点击3到5次滤镜点叉";
    public static final String Label_facefilter_click_close_five = "用户点击5次及以上滤镜点叉";
    public static final String Label_facefilter_click_close_zero = "用户一次滤镜没点直接点叉";
    
    public static final String Label_facefilter_click_save_one = "用户点击一次滤镜保存";
    public static final String Label_facefilter_click_save_two = "用户点击两次滤镜保存";
    public static final String Label_facefilter_click_save_three = "用户点击3到5次滤镜保存";
    public static final String Label_facefilter_click_save_five = "用户点击5次及以上滤镜保存";
    public static final String Label_facefilter_click_save_zero = "用户一次滤镜没点直接保存";
    
    /**
     * Gear-selection buckets on the graded page, first for closing and then for saving.
     */
    public static final String Label_output_click_close_one = "在分档页点击一次档位点叉";
    public static final String Label_output_click_close_two = "在分档页点击两次档位点叉";
    public static final String Label_output_click_close_three = "在分档页点击3到5次档位点叉";
    public static final String Label_output_click_close_five = "在分档页点击5次档位以上点叉";
    public static final String Label_output_click_close_zero = "一个档位没选直接点叉";
    
    public static final String Label_output_click_save_one = "在分档页点击一次档位并保存";
    public static final String Label_output_click_save_two = "在分档页点击两次档位并保存";
    public static final String Label_output_click_save_three = "在分档页点击3到5次档位并保存";
    public static final String Label_output_click_save_five = "在分档页点击5次档位以上并保存";
    public static final String Label_output_click_save_zero = "在分档页直接保存";
    
    /**
     * Effect-switch buckets, split by whether the page was closed or saved.
     */
    public static final String Label_effect_click_close_one = "切换一次滤镜点叉的次数";
    public static final String Label_effect_click_close_two = "切换两次滤镜点叉的次数";
    public static final String Label_effect_click_close_three = "切换3-5次滤镜点叉的次数";
    public static final String Label_effect_click_close_five = "切换5次以上滤镜点叉的次数";
    public static final String Label_effect_click_close_zero = "直接点叉的次数";
    
    public static final String Label_effect_click_save_one = "切换一次滤镜保存的次数";
    public static final String Label_effect_click_save_two = "切换两次滤镜保存的次数";
    public static final String Label_effect_click_save_three = "切换3-5次滤镜保存的次数";
    public static final String Label_effect_click_save_five = "切换5次以上滤镜保存的次数";
    public static final String Label_effect_click_save_zero = "直接保存的次数";
    
    
    
    /**
     * Camera switch and mode switch events: one label for switching cameras, plus one each for
     * moving to effect or selfie mode.
     */
    public static final String ID_switch_camera = "摄像头切换统计";
    public static final String Label_switch_camera = "切换摄像头";
    
    public static final String ID_switch_mode = "模式切换统计";
    public static final String Label_switch_mode_toeffect = "切换至特效";
    public static final String Label_switch_mode_toself = "切换至自拍";
    
    /**
     * The first three entry labels are the values getCaptureEntryLabel returns; the eyeblink and
     * touch entries are never produced by that method.
     */
    public static final String Label_capture_entry_main = "拍照按钮";
    public static final String Label_capture_entry_shutter = "快门键";
    public static final String Label_capture_entry_volume = "音量键";
    public static final String Label_capture_entry_eyeblink = "眨眼";
    public static final String Label_capture_entry_touchcap = "触屏";
    
    /**
     * Front/back text is identical to the camera correction labels.
     */
    public static final String Label_capture_cameramode_front = "前置";
    public static final String Label_capture_cameramode_back = "后置";
    
    /**
     * Delay capture on and off, with the same text as the other on/off labels above.
     */
    public static final String Label_capture_delay_open = "开启";
    public static final String Label_capture_delay_close = "关闭";
    
    /**
     * Eyeblink capture counters: times enabled, successes and failures.
     */
    public static final String Label_capture_eyeblink = "开启次数";
    public static final String Label_capture_eyeblink_success = "成功次数";
    public static final String Label_capture_eyeblink_failed = "失败次数";
    
    /**
     * Filter bar usage on the capture page: opened or closed by icon, tap or gesture, and filter
     * changes by tap or by gesture with the bar shown or hidden.
     */
    public static final String ID_MainAcitivity_FilterChoose_Gestrue = "拍照页选择滤镜栏使用情况统计";
    public static final String Label_MainAcitivity_FilterChoose_pullUpByIcon = "点击ICON展开滤镜栏的次数";
    public static final String Label_MainAcitivity_FilterChoose_pushDownByIcon = "点击ICON收起滤镜栏的次数";
    public static final String Label_MainAcitivity_FilterChoose_pullUpByGesture = "手势拉起滤镜栏";
    public static final String Label_MainAcitivity_FilterChoose_pushDownByClick = "点击收起滤镜栏";
    public static final String Label_MainAcitivity_FilterChoose_pushDownByGesture = "手势关闭滤镜栏";
    public static final String Label_MainAcitivity_FilterChoose_changeByClick = "点击滤镜切换";
    public static final String Label_MainAcitivity_FilterChoose_show_changeByGesture = "滤镜栏展开手势切换滤镜";
    public static final String Label_MainAcitivity_FilterChoose_hide_changeByGesture = "滤镜栏收起手势切换滤镜";
	
	/**
	 * Two failure IDs, for no blink detected and no eyes detected, share identical label texts;
	 * only the ID distinguishes the two dialogs and their outcomes.
	 */
	public static final String ID_eyeblink_eyeblinkdetect_failed = "眨眼自拍检测不到眨眼";
	public static final String ID_eyeblink_eyedetect_failed = "眨眼自拍检测不到眼睛";
    public static final String Label_eyeblink_eyeblinkdetect_failed_dialog = "弹窗";
    public static final String Label_eyeblink_eyeblinkdetect_failed_continue = "继续眨眼自拍";
    public static final String Label_eyeblink_eyeblinkdetect_failed_trytouchcap = "试用触屏拍照";
    public static final String Label_eyeblink_eyedetect_failed_dialog = "弹窗";
    public static final String Label_eyeblink_eyedetect_failed_continue = "继续眨眼自拍";
    public static final String Label_eyeblink_eyedetect_failed_trytouchcap = "试用触屏拍照";
    
    /**
     * Settings page titles and option values. The ratio and brightness values are raw option
     * texts, not bucketed.
     */
    public static final String SETTINGS_PIC_SIZE = "图片大小";
    public static final String SETTINGS_CLICK_COUNT = "点击次数";
    public static final String SETTINGS_CLOSE = "关";
    public static final String SETTINGS_OPEN = "开";
    public static final String SETTINGS_PV = "设置页PV";
    public static final String SETTINGS_SAVE_ORIGINAL_TITLE = "设置页保留原图";
    public static final String SETTINGS_ABOUT_TITLE = "设置页关于我们";
    public static final String SETTINGS_CHECK_UPDATE_TITLE = "设置页检查更新";
    public static final String SETTINGS_AUTO_SAVE_TITLE = "设置页连续拍照";
    public static final String SETTINGS_PHOTO_SIZE_TITLE_BACK = "设置页后置照片比例";
    public static final String SETTINGS_PHOTO_SIZE_TITLE_FRONT = "设置页前置照片比例";
    public static final String SETTINGS_SCREEN_LIGHT_TITLE = "设置页屏幕亮度";
    public static final String SETTINGS_GRID_TITLE = "设置页网格布局";
    public static final String SETTINGS_SOUND_TITLE = "设置页拍照声音";
    public static final String SETTINGS_GROWN_SCORE_TITLE = "设置页鼓励我们";
    public static final String SETTINGS_DEED_BACK_TITLE = "设置页意见反馈";
    public static final String SETTINGS_BANNER_TITLE = "设置页Banner";
    public static final String SETTINGS_GRID = "开启网格";
    public static final String SETTINGS_43 = "4:3";
    public static final String SETTINGS_ALL_SCREEN = "全屏";
    public static final String SETTINGS_169 = "16:9";
    public static final String SETTINGS_SAVE_ORIGINAL = "保留原图";
    public static final String SETTINGS_SCREEN_LIGHT_AUTO = "自动调节";
    public static final String SETTINGS_SCREEN_LIGHT_MAX = "最大";
    
    /**
     * Same text as ID_SHARE_CHANEL, so the two constants are interchangeable by value.
     */
    public static final String SHARE_SITE = "分享渠道";
    
    
    
    /**
     * From here down the fields are not final, so any code can reassign them at runtime.
     * ID_Expert_Click and ID_Expert_Beautify_Click start with identical text.
     */
    public static String EFFECT_MAIN_CLICK = "高级编辑大类点击";
    public static String EFFECT_CLICK = "高级编辑ICON点击";
    public static String EFFECT_SAVE = "高级编辑保存";
    public static String ID_Expert_Click = "高级编辑点击次数";
    public static String ID_Expert_Beautify_Click = "高级编辑点击次数";
    public static String Label_Expert_Click_SELF = "自拍滤镜页";
    public static String Label_Expert_Click_Filter = "特效模式滤镜页";
    public static String Label_Expert_Click_Share = "保存分享页";
    public static String Label_Expert_Click_Photoview = "照片浏览页";
    /**
     * ID_Filter_page has the same text as Label_Expert_Click_SELF. The three save modes split
     * direct gear saves, gear-plus-filter saves and gear-0-plus-filter saves.
     */
    public static String ID_Seft_page = "自拍分档页";
    public static String ID_Filter_page = "自拍滤镜页";
    public static String Label_Mode_Change = "滤镜icon点击";
    public static String Label_Save_Mode_1 = "直接档位保存照片次数";
    public static String Label_Save_Mode_2 = "档位加滤镜保存次数";
    public static String Label_Save_Mode_3 = "0档位加滤镜保存次数";
    /**
     * Album page labels separate this app's own photos from other photos, for viewing lists and
     * for entering batch delete.
     */
    public static String ID_album_page = "相册页";
    public static String Label_album_Type_SELF = "访问魔拍照片列表";
    public static String Label_album_Type_OTHER = "访问其他照片列表";
    public static String Label_album_Delete_Self = "魔拍照片访问批量删除页面";
    public static String Label_album_Delete_Other = "其他照片访问批量删除页面";
    /**
     * Single-photo page labels cross this app's own versus other photos with beautify, effect and
     * delete actions.
     */
    public static String ID_photoviewer_page = "单张页";
    public static String Label_photoviewer_mopai_self_expert = "魔拍照片自拍美化";
    public static String Label_photoviewer_notmopai_self_expert = "非魔拍照片自拍美化";
    public static String Label_photoviewer_mopai_effects_expert = "魔拍照片特效美化";
    public static String Label_photoviewer_notmopai_sffects_expert = "非魔拍照片特效美化";
    public static String Label_photoviewer_self_delete = "删除魔拍照片";
    public static String Label_photoviewer_notself_delete = "删除非魔拍照片";
    
    //自定义档位
    public static String ID_selfdefine_page = "自定义档位统计";
	/**
	 * Custom gear actions: dragging the seekbar, tapping the custom setting and saving it.
	 */
	public static String Label_click_selfdefine_seekbar = "使用调节杆";
	public static String Label_click_selfdefine_btn = "点击自定义设置";
	public static String Label_click_selfdefine_save = "保存自定义设置";
    
    /**
     * Shared mutable static that any code can reassign; nothing in this class reads it.
     */
    public static String language = "";
}
