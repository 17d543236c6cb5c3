/*
 * Defines the integer app identifiers and, per app, the event codes used as the sId field of
 * statistics records; storeLog(int) writes APP_ID_MOPAI_ANDROID as its app field.
 */
package com.baidu.statistics;

public final class Protocol {
	
	public static final int APP_ID_MOPAI_ANDROID = 577477;
	
	public static final int APP_ID_XIANGCE_ANDROID = 322480;
	
	public static final int APP_ID_MOTU_ANDROID = 258979;
	
	public static class XIANGCE{
		public static final int START = 1;
		public static final int UPLOAD = 2;
		public static final int HOME= 3;
	}
	
	public static class MOTU{
		
		public static final int START = 1;
		
		public static final int BEATIFY = 2;
		
		public static final int COMPARE = 3;
		
		/**
		 * SPECIAL is 5 and SAVE_AND_SHARE is 4, so the codes do not follow declaration order.
		 */
		public static final int SPECIAL = 5;
		
		public static final int SAVE_AND_SHARE = 4;
		
	}
	
	public static class MOPAI{
		
		public static final int START = 1;
		
		public static final int TAKE_A_PHONO = 2;
		
		public static final int FILTER = 3;
		
		public static final int SAVE_AND_SHARE = 4;
		
	}
	
}
