/*
 * Supplies a fixed catalog of emoticons as Face objects, one per row of the static table: a
 * bracketed token, a plain label and a drawable resource ID. InitPreDefinedFaceList stores the
 * given Context in a static field shared by every instance and builds the list in table order.
 * getFaceDrawable reads resources through that shared field, so the list must be built before any
 * drawable is requested. A later call replaces the shared context for all existing instances as
 * well.
 */
package cn.garrilix.motu.share.face;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.cloud.gallery.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Each instance holds only its token, label and resource ID; the image is loaded afresh on every
 * request.
 */
public class PreDefinedFace implements Face {
	
	/**
	 * Token as written in text, brackets included, such as "[兔子]".
	 */
	private String faceName;
	/**
	 * Same token without brackets, such as "兔子".
	 */
	private String faceDescription;
	/**
	 * Drawable resource ID, resolved only when getFaceDrawable is called.
	 */
	private int faceDrawableID;
	
	/**
	 * Shared by all instances; stays null until InitPreDefinedFaceList runs, and getFaceDrawable
	 * dereferences it.
	 */
	private static Context context;
	
	//封装数据
	private static Object [][] preDefinedData = new Object[][]{
		{"[兔子]", "兔子", R.drawable.face1},
		{"[熊猫]", "熊猫", R.drawable.face2},
		{"[给力]", "给力", R.drawable.face3},
		{"[神马]", "神马", R.drawable.face4},
		{"[浮云]", "浮云", R.drawable.face5},
		{"[织]", "织", R.drawable.face6},
		{"[围观]", "围观", R.drawable.face7},
		{"[威武]", "威武", R.drawable.face8},
		{"[嘻嘻]", "嘻嘻", R.drawable.face9},
		{"[哈哈]", "哈哈", R.drawable.face10},		
		{"[爱你]", "爱你", R.drawable.face11},
		{"[晕]", "晕", R.drawable.face12},
		{"[泪]", "泪", R.drawable.face13},
		{"[馋嘴]", "馋嘴", R.drawable.face14},
		{"[抓狂]", "抓狂", R.drawable.face15},
		{"[哼]", "哼", R.drawable.face16},
		{"[可爱]", "可爱", R.drawable.face17},
		{"[怒]", "怒", R.drawable.face18},
		{"[汗]", "汗", R.drawable.face19},
		{"[呵呵]", "呵呵", R.drawable.face20},
		{"[睡觉]", "睡觉", R.drawable.face21},
		{"[钱]", "钱", R.drawable.face22},
		{"[偷笑]", "偷笑", R.drawable.face23},
		{"[酷]", "酷", R.drawable.face24},
		{"[衰]", "衰", R.drawable.face25},
		{"[吃惊]", "吃惊", R.drawable.face26},
		{"[闭嘴]", "闭嘴", R.drawable.face27},
		{"[鄙视]", "鄙视", R.drawable.face28},
		{"[挖鼻屎]", "挖鼻屎", R.drawable.face29},
		{"[花心]", "花心", R.drawable.face30},
		{"[鼓掌]", "鼓掌", R.drawable.face31},
		{"[失望]", "失望", R.drawable.face32},
		{"[帅]", "帅", R.drawable.face33},
		{"[照相机]", "照相机", R.drawable.face34},
		{"[落叶]", "落叶", R.drawable.face35},
		{"[汽车]", "汽车", R.drawable.face36},
		{"[飞机]", "飞机", R.drawable.face37},
		{"[爱心传递]", "爱心传递", R.drawable.face38},
		{"[奥特曼]", "奥特曼", R.drawable.face39},
		{"[实习]", "实习", R.drawable.face40},
		{"[思考]", "思考", R.drawable.face41},
		{"[生病]", "生病", R.drawable.face42},
		{"[亲亲]", "亲亲", R.drawable.face43},
		{"[怒骂]", "怒骂", R.drawable.face44},
		{"[太开心]", "太开心", R.drawable.face45},
		{"[懒得理你]", "懒得理你", R.drawable.face46},
		{"[左哼哼]", "左哼哼", R.drawable.face47},
		{"[右哼哼]", "右哼哼", R.drawable.face48},
		{"[嘘]", "嘘", R.drawable.face49},
		{"[委屈]", "委屈", R.drawable.face50},
		{"[吐]", "吐", R.drawable.face51},
		{"[可怜]", "可怜", R.drawable.face52},
		{"[打哈气]", "打哈气", R.drawable.face53},
		{"[顶]", "顶", R.drawable.face54},
		{"[疑问]", "疑问", R.drawable.face55},
		{"[做鬼脸]", "做鬼脸", R.drawable.face56},
		{"[害羞]", "害羞", R.drawable.face57},
		{"[书呆子]", "书呆子", R.drawable.face58},
		{"[困]", "困", R.drawable.face59},
		{"[悲伤]", "悲伤", R.drawable.face60},
		{"[感冒]", "感冒", R.drawable.face61},
		{"[拜拜]", "拜拜", R.drawable.face62},
		{"[黑线]", "黑线", R.drawable.face63},
		{"[不要]", "不要", R.drawable.face64},		
		{"[good]", "good", R.drawable.face65},
		{"[弱]", "弱", R.drawable.face66},
		{"[ok]", "ok", R.drawable.face67},
		{"[赞]", "赞", R.drawable.face68},
		{"[来]", "来", R.drawable.face69},
		{"[耶]", "耶", R.drawable.face70},
		{"[haha]", "haha", R.drawable.face71},
		{"[拳头]", "拳头", R.drawable.face72},
		{"[最差]", "最差", R.drawable.face73},
		{"[握手]", "握手", R.drawable.face74},
		{"[心]", "心", R.drawable.face75},
		{"[伤心]", "伤心", R.drawable.face76},
		{"[猪头]", "猪头", R.drawable.face77},
		{"[咖啡]", "咖啡", R.drawable.face78},
		{"[话筒]", "话筒", R.drawable.face79},
		{"[月亮]", "月亮", R.drawable.face80},
		{"[太阳]", "太阳", R.drawable.face81},
		{"[干杯]", "干杯", R.drawable.face82},
		{"[萌]", "萌", R.drawable.face83},
		{"[礼物]", "礼物", R.drawable.face84},
		{"[互粉]", "互粉", R.drawable.face85},
		{"[蜡烛]", "蜡烛", R.drawable.face86},
		{"[绿丝带]", "绿丝带", R.drawable.face87},
		{"[沙尘暴]", "沙尘暴", R.drawable.face88},
		{"[钟]", "钟", R.drawable.face89},
		{"[自行车]", "自行车", R.drawable.face90},
		{"[蛋糕]", "蛋糕", R.drawable.face91},
		{"[围脖]", "围脖", R.drawable.face92},
		{"[手套]", "手套", R.drawable.face93},
		{"[雪]", "雪", R.drawable.face94},
		{"[雪人]", "雪人", R.drawable.face95},
		{"[温暖帽子]", "温暖帽子", R.drawable.face96},
		{"[微风]", "微风", R.drawable.face97},
		{"[足球]", "足球", R.drawable.face98},
		{"[电影]", "电影", R.drawable.face99},
		{"[风扇]", "风扇", R.drawable.face100},
		{"[玫瑰]", "玫瑰", R.drawable.face101},
		{"[喜]", "喜", R.drawable.face102},
		{"[手机]", "手机", R.drawable.face103},
		{"[音乐]", "音乐", R.drawable.face104}
		};
	
	/**
	 * Builds a new list on each call, so the returned objects are never shared between callers.
	 */
	public static List<PreDefinedFace> InitPreDefinedFaceList (Context appContext) {
		// Must be set before any getFaceDrawable call, or that call dereferences a null context.
		context = appContext;
		List<PreDefinedFace> preDefinedFaceList = new LinkedList<PreDefinedFace>();
		// Rows are read in table order, so face1 ends up at index 0 and face104 last.
		for(Object[] row : preDefinedData)
		{
			// The third cell holds an autoboxed int, so the cast to Integer succeeds for every row
			// of the table.
			preDefinedFaceList.add(new PreDefinedFace((String)row[0], (String)row[1], ((Integer)row[2]).intValue()));
		}
		return preDefinedFaceList;
	}

	public PreDefinedFace (String faceName, String faceDescription, int faceDrawableID) {
		this.faceName = faceName;
		this.faceDescription = faceDescription;
		this.faceDrawableID = faceDrawableID;
	}
	
	public FaceType getFaceType() {
		return FaceType.PreDefinedFace;
	}

	public String getFaceName() {
		return faceName;
	}

	public String getFaceDescription() {
		return faceDescription;
	}

	public Drawable getFaceDrawable() {
		// Resolves the ID through whichever context the most recent InitPreDefinedFaceList call
		// stored.
		return context.getResources().getDrawable(faceDrawableID);
	}

}
