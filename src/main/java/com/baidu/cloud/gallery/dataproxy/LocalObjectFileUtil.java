/*
 * Persists offline caches as files of Java-serialized objects: album lists, group album lists and
 * per-album picture segments go in a folder named by the user's session id, while square-tab
 * pictures and find-tab beans go in shared folders. Writers set sWritePath before opening a
 * MyObjectOutputStream, which writes the stream header only into an empty file, so appended
 * batches form one stream that a single ObjectInputStream reads back. Picture files hold segments
 * of PicInfo objects, each closed by a String time marker that the readers report through
 * OnGetNextTimeListener.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.FindTabBean;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalObjectFileUtil {
    private static final String TAG = "LocalObjectFileUtil";

    /**
     * Path of the file being written. MyObjectOutputStream reads it to choose between a header and
     * a reset, so it must be set before that stream is constructed.
     */
    public static String sWritePath = "";

    /**
     * writePicsDataToLocal stores at most this many pictures per call.
     */
    public static final int OFFLINE_MAX_PIC_NUM = 600;
    /**
     * At or below this many cached pictures, reading the first segment ends paging with a null
     * next time.
     */
    public static final int OFFLINE_MIN_PIC_NUM = 90;

    public static void writeOfflineAlbumsData(List<AlbumObj> list, boolean isAppand, Context cx) {
        // Each user's caches live in a folder named by the session id, which is created on demand.
        String dir = Directories.getUserDataDir() + UserInfo.getUserSid(cx);
        File fileDir = new File(dir);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        try {
            LocalObjectFileUtil.sWritePath = dir + "/" + "gallery";
            File f = new File(LocalObjectFileUtil.sWritePath);
            if (!f.exists()) {
                f.createNewFile();
            }
            // With isAppand false the stream truncates the file first, so MyObjectOutputStream
            // sees length 0 and writes a fresh header; with true, the batch follows a reset marker
            // after the existing data.
            FileOutputStream fops = new FileOutputStream(f, isAppand);
            MyObjectOutputStream oops = new MyObjectOutputStream(fops);
            for (int i = 0; i < list.size(); i++) {
                AlbumObj alo = list.get(i);
                oops.writeObject(alo);
            }
            oops.flush();
            oops.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writePicsDataToLocal(List<PicInfo> list, String albumId, boolean isAppand, Context cx,
            String nextTime) {
        String dir = Directories.getUserDataDir() + UserInfo.getUserSid(cx);
        File fileDir = new File(dir);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        try {
            LocalObjectFileUtil.sWritePath = dir + "/" + albumId;
            File f = new File(LocalObjectFileUtil.sWritePath);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fops = new FileOutputStream(f, isAppand);
            MyObjectOutputStream oops = new MyObjectOutputStream(fops);
            for (int i = 0; i < list.size(); i++) {
                // Trace with 700 pictures: indexes 0 to 598 take this branch, index 599 is written
                // with the time marker after it, and the loop stops, so 600 pictures are kept.
                if (i < OFFLINE_MAX_PIC_NUM - 1) {
                    PicInfo picInfo = list.get(i);
                    oops.writeObject(picInfo);
                } else {
                    PicInfo picInfo = list.get(i);
                    oops.writeObject(picInfo);
                    if (nextTime == null) {
                        oops.writeObject("null");
                    } else {
                        oops.writeObject(nextTime);
                    }
                    break;
                }
            }
            // Each call closes its segment with a time marker; a null nextTime is stored as the
            // string "null", which readPicsDataFromFile reports back as null.
            if (nextTime == null) {
                oops.writeObject("null");
            } else {
                oops.writeObject(nextTime);
            }

            oops.flush();
            oops.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<AlbumObj> readAlbumsDataFromFile(Context cx) {
        List<AlbumObj> resultList = new ArrayList<AlbumObj>();
        String dir = Directories.getUserDataDir() + UserInfo.getUserSid(cx);
        File fileDir = new File(dir);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }

        String path = dir + "/" + "gallery";
        File f = new File(path);
        // A missing or empty file gives null, which differs from an empty list.
        if (!f.exists() || f.length() == 0) {
            resultList = null;
        } else {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(f));
                Object temp;
                // readObject throws at end of file rather than returning null, so the empty catch
                // ends this loop and the objects read so far are returned.
                while (true) {
                    temp = in.readObject();
                    if (temp == null) {
                        break;
                    }
                    resultList.add((AlbumObj) temp);
                }
                in.close();
            } catch (Exception e) {

            } finally {
                BitmapUtils.closeQuietly(in);
            }
        }

        return resultList;
    }


	/**
	 * Reads the groupAlbum file with the same rules as readAlbumsDataFromFile.
	 */
	public static List<AlbumObj> readGroupAlbumsDataFromFile(Context cx){
		List<AlbumObj> resultList=new ArrayList<AlbumObj>();
		String dir=Directories.getUserDataDir()+UserInfo.getUserSid(cx);
		File fileDir =new File(dir);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}

		String path=dir+"/"+"groupAlbum";
		File f=new File(path);
		if(!f.exists() || f.length() == 0){
			resultList = null;
		} else {
			ObjectInputStream in = null;
			try {
				in=new ObjectInputStream(new FileInputStream(f));
				Object temp;
				while(true){
					temp=in.readObject();
					if(temp == null){
						break;
					}
					resultList.add((AlbumObj)temp);
				}
				in.close();
			} catch (Exception e) {

			} finally {
				BitmapUtils.closeQuietly(in);
			}
		}
	   return resultList;
	  }
	

   public static void writeOfflineGroupAlbumsData(List<AlbumObj> list,boolean isAppand,Context cx){
	   String dir = Directories.getUserDataDir()+UserInfo.getUserSid(cx);
		File fileDir =new File(dir);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}
		try {
			// Uses the same append scheme as writeOfflineAlbumsData, but on the groupAlbum file.
			LocalObjectFileUtil.sWritePath = dir+"/"+"groupAlbum";
			File f=new File(LocalObjectFileUtil.sWritePath);
			if(!f.exists()){
				f.createNewFile();
			}
			FileOutputStream fops=new FileOutputStream(f, isAppand);
			 MyObjectOutputStream oops=new MyObjectOutputStream(fops);
			for (int i = 0; i < list.size(); i++) {
				AlbumObj alo=list.get(i);
				oops.writeObject(alo);
			}
			 oops.flush();
			 oops.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Number of PicInfo objects across all segments of the album file, or 0 if the file does not
	 * exist.
	 */
	public static int getPicsNumberFromFile(Context cx, String albumId){
		return getPicsAndItemsNumberFromFile(cx, albumId)[0];

	}

	/**
	 * Returns {pictures, all objects}; e.g. P1 P2 T1 P3 T2 gives {3, 5}. The counts are stored
	 * after every object, so the values reached before the end-of-file exception are kept.
	 */
	private static int[] getPicsAndItemsNumberFromFile(Context cx, String albumId){
		int[] result = new int[2];
		String dir=Directories.getUserDataDir() + UserInfo.getUserSid(cx);
		File fileDir =new File(dir);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}
		String path=dir+"/"+albumId;
		File f=new File(path);
		if(!f.exists()){
			result[0] = 0;
			result[1] = 0;
		}else {
			ObjectInputStream in = null;
			try {
				in=new ObjectInputStream(new FileInputStream(f));
				Object temp;
				int indexItem = 0;
				int indexPic = 0;
				while(true) {
					temp = in.readObject();
					if(temp == null) {
						break;
					}
					indexItem ++;
					if(temp instanceof PicInfo) {
						indexPic ++;
					}
					result[0] = indexPic;
					result[1] = indexItem;
				}
				in.close();
			} catch (Exception e) {

			} finally {
				BitmapUtils.closeQuietly(in);
			}
		}

		return result;
	}



	/**
	 * Returns one segment of the album cache. With startTime null it is the first segment;
	 * otherwise the pictures after the marker equal to startTime. The segment's closing marker
	 * goes to the listener, and a missing or empty file gives null.
	 */
	public static List<PicInfo> readPicsDataFromFile(Context cx, String albumId,OnGetNextTimeListener listener, String startTime, int count){
		List<PicInfo> resultList=new ArrayList<PicInfo>();
        List<PicInfo>  list = null;
        String dir=Directories.getUserDataDir()+ UserInfo.getUserSid(cx);
		File fileDir =new File(dir);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}
		String path=dir+"/"+albumId;
		File f=new File(path);
			if(!f.exists() || f.length() == 0){
				list = null;
			}else{
				ObjectInputStream in = null;
				try {
					in=new ObjectInputStream(new FileInputStream(f));

					Object temp;
					int indexObject = 0;
					// Counted up front through a second read of the file, so the last marker can
					// be recognised by its position.
					int[] allNum = getPicsAndItemsNumberFromFile(cx, albumId);
					String lastPartEndNextTime = null;
					PicInfo picInfo;
					while(true) {
						temp = in.readObject();
						if(temp == null) {
							break;
						}
						indexObject ++;
						if(temp instanceof PicInfo) {
							// Pictures are skipped until the startTime marker is met; after
							// lastPartEndNextTime is set, every later picture is collected.
							if(startTime == null) {
								picInfo = (PicInfo) temp;
								resultList.add(picInfo);
							}else {
								if(lastPartEndNextTime != null) {
									picInfo = (PicInfo) temp;
									resultList.add(picInfo);
								}
							}
						}else {
							String tempnextTime = (String)temp;
							// A "null" marker ends paging, whichever segment it closes.
							if(tempnextTime.equals("null")){
								listener.onNextTimeObtained(null);
							}else{
								// First segment: its marker is reported, then overridden with null
								// when the file holds 90 or fewer pictures, so the last call
								// decides.
								if(startTime == null){
									listener.onNextTimeObtained(tempnextTime);
									if(allNum[0] <= OFFLINE_MIN_PIC_NUM) {
										listener.onNextTimeObtained(null);
									}
								}else {
									// Reaching the requested marker starts collecting without
									// ending the loop.
									if(tempnextTime.equals(startTime)) {
										lastPartEndNextTime = tempnextTime;
										continue;
									}
									// Markers met before any picture of the wanted segment are
									// passed over.
									if(resultList.size() <= 0) {
										continue;
									}
									// Example: for P1 P2 T1 P3 P4 T2 with startTime T1, P3 and P4
									// are collected, and T2 is object 6 of 6, so the listener gets
									// null; had more objects followed, it would get T2.
									if(indexObject >= allNum[1]) {
										listener.onNextTimeObtained(null);
									}else {
										listener.onNextTimeObtained(tempnextTime);
									}
								}
							}
							// a time marker closes the segment that was read
							break;
						}
					}
					in.close();
				} catch (Exception e) {
					// If reading fails before any first-segment picture is read, the file is
					// deleted and null returned; if pictures were read, e.g. the end of file was
					// reached, the partial list is kept.
					if(resultList.size() == 0 && startTime == null) {
						f.delete();
						resultList = null;
					}
				} finally {
					BitmapUtils.closeQuietly(in);
				}

		     list =  resultList;
		   }
		return list;

	}


	/**
	 * Square-tab caches sit in a shared square folder, not under the session id; a null or empty
	 * list writes nothing.
	 */
	public static void writePicSquareOfflineData(List<PicInfo> list,String tabId,boolean isAppand,String nextTime){
		if(list == null || list.size()== 0){
			return;
		}
		String dir=Directories.getUserDataDir()+"/square";
		File fileDir =new File(dir);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}
		try {
			LocalObjectFileUtil.sWritePath = dir+"/"+tabId;
			File f=new File(LocalObjectFileUtil.sWritePath);
			if(!f.exists()){
				f.createNewFile();
			}
			FileOutputStream fops=new FileOutputStream(f, isAppand);
			MyObjectOutputStream oops=new MyObjectOutputStream(fops);
			for (int i = 0; i < list.size(); i++) {
				PicInfo picInfo = list.get(i);
				oops.writeObject(picInfo);
			}
			// Closes the batch with a time marker in the same way as writePicsDataToLocal.
			if(nextTime==null){
				oops.writeObject("null");
			}else{
				oops.writeObject(nextTime);
			}
			oops.flush();
			oops.close();
		} catch (FileNotFoundException e) {
			LogUtils.w("TAG", "writeFindTabOfflineData::"+e.toString());
		} catch (IOException e) {
			LogUtils.w("TAG", "writeFindTabOfflineData::"+e.toString());

		}

	}

	public static ArrayList<PicInfo> readPicSquareOfflineData(String tabId){
		ArrayList<PicInfo> resultList=new ArrayList<PicInfo>();
		String dir=Directories.getUserDataDir()+"/square";
		File fileDir =new File(dir);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}

		String path=dir+"/"+tabId;
		File f = new File(path);
		if(!f.exists() || f.length() == 0){
			resultList = null;
		}else{
			ObjectInputStream in = null;
			try {
				in=new ObjectInputStream(new FileInputStream(f));
				Object temp;
				while(true){
					temp=in.readObject();
					if(temp == null){
						break;
					}
					// Every object is cast to PicInfo, so the trailing marker string fails the
					// cast and the catch stops reading with the pictures before it.
					resultList.add((PicInfo)temp);
				}
				in.close();
			} catch (Exception e) {
				LogUtils.w("TAG", "readPicSquareOfflineData::"+e.toString());
			} finally {
				BitmapUtils.closeQuietly(in);
			}
		}
		return resultList;

	}




	public static void writeFindTabOfflineData(ArrayList<FindTabBean> list){

		if(list == null || list.size() == 0){
			return;
		}
		String dir = Directories.getUserDataDir();
		File fileDir =new File(dir);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}
		try {
			LocalObjectFileUtil.sWritePath = dir+"/"+"findTab";
			File f = new File(LocalObjectFileUtil.sWritePath);
			if(!f.exists()){
				f.createNewFile();
			}
			// Always rewrites the file, so only the latest tab list is kept.
			FileOutputStream fops=new FileOutputStream(f, false);
			 MyObjectOutputStream oops=new MyObjectOutputStream(fops);
			for (int i = 0; i < list.size(); i++) {
				FindTabBean alo=list.get(i);
				oops.writeObject(alo);
			}
			 oops.flush();
			 oops.close();
		} catch (FileNotFoundException e) {
			LogUtils.w("TAG", "writeFindTabOfflineData::"+e.toString());
		} catch (IOException e) {
			LogUtils.w("TAG", "writeFindTabOfflineData::"+e.toString());
		}

	}


	public static ArrayList<FindTabBean> readFindTabOfflineData(){
		ArrayList<FindTabBean> resultList = new ArrayList<FindTabBean>();
		 String dir = Directories.getUserDataDir();
			File fileDir =new File(dir);
			if(!fileDir.exists() || !fileDir.isDirectory()){
				fileDir.mkdirs();
			}

			String path = dir+"/"+"findTab";
			File f = new File(path);
			// A missing or empty file gives null.
			if(!f.exists() || f.length() == 0){
				resultList = null;
			}else{
				ObjectInputStream in = null;
				 try {
				in=new ObjectInputStream(new FileInputStream(f));
				Object temp;
				while(true){
					temp=in.readObject();
					if(temp == null){
						break;
					}
					resultList.add((FindTabBean)temp);
				}
				in.close();
				} catch (Exception e) {
					LogUtils.w("TAG", "readFindTabOfflineData::"+e.toString());
				} finally {
					BitmapUtils.closeQuietly(in);
				}
			}

		return resultList;
	}






}
