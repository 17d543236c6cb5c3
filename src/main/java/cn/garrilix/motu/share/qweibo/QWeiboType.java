/*
 * Groups two enums: response format (XML or JSON) and paging direction flags.
 */
package cn.garrilix.motu.share.qweibo;

public class QWeiboType {
	public enum ResultType {
		ResultType_Xml, ResultType_Json
	};

	public enum PageFlag {
		PageFlag_First, PageFlag_Next, PageFlag_Last
	};
}
