package cn.garrilix.lib.filters;

import cn.garrilix.lib.filters.onekey.Ageing;
import cn.garrilix.lib.filters.onekey.Autumn;
import cn.garrilix.lib.filters.onekey.BlueTone;
import cn.garrilix.lib.filters.onekey.Dazzle;
import cn.garrilix.lib.filters.onekey.Fleeting;
import cn.garrilix.lib.filters.onekey.Gray;
import cn.garrilix.lib.filters.onekey.Hdr;
import cn.garrilix.lib.filters.onekey.Lomo;
import cn.garrilix.lib.filters.onekey.Sweet;

/**
 * Creates filters by the labels the filter strip shows.
 */
public class FilterFactory {
	/**
	 * Returns a new filter for the label; an unknown label throws IllegalArgumentException.
	 */
	public static OneKeyFilter createOneKeyFilter(String label) {
		if ("autumn".equals(label)) {
			return new Autumn();
		} else if ("hdr".equals(label)) {
			return new Hdr();
		} else if ("sweet".equals(label)) {
			return new Sweet();
		} else if ("lomo".equals(label)) {
			return new Lomo();
		} else if ("bluetone".equals(label)) {
			return new BlueTone();
		} else if ("fleeting".equals(label)) {
			return new Fleeting();
		} else if ("time".equals(label)) {
			return new Ageing();
		} else if ("dazzle".equals(label)) {
			return new Dazzle();
		} else if ("gray".equals(label)) {
			return new Gray();
		}
		throw new IllegalArgumentException("unknown filter " + label);
	}
}
