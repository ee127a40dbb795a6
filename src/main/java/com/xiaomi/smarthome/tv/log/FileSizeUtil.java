/*
 * Measures a file or a whole directory tree in bytes and turns the count into a value rounded to
 * two decimals in B, KB, MB or GB. Both public methods use getFileSizes for a directory, which
 * recurses and sums getFileSize over each file it finds, and use getFileSize for any other path.
 * Any exception is logged and the size stays 0. One public method formats the count with a unit
 * suffix chosen automatically, and the other returns it as a double in a unit the caller picks.
 */
package com.xiaomi.smarthome.tv.log;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class FileSizeUtil {

	/**
	 * Each unit is 1024 times the one before, so SIZETYPE_MB divides the byte count by 1048576.
	 */
	public static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
	public static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
	public static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
	public static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值
	
	/**
	 * 获取文件指定文件的大小，文件不存在时创建该文件
	 */
	private static long getFileSize(File file) throws Exception{
		long size = 0;
		if(file.exists()){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// available() is used as the file length here; if it throws, the size stays 0 and
				// the stream is still closed in finally.
				size = fis.available();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			file.createNewFile();
			Log.e("获取文件大小","文件不存在!");
		}
		return size;
	}
	
	/**
	 * 获取指定文件夹的大小
	 */
	private static long getFileSizes(File f) throws Exception{
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if(flist[i].isDirectory()){
				// Subdirectories are summed by recursion, so the total covers every level of the
				// tree.
				size = size + getFileSizes(flist[i]);
			}else{
				size =size + getFileSize(flist[i]);
			}
		}
		return size;
	}
	
	/**
	  * 转换文件大小
	  */
	 private static String formatFileSize(long fileS) {
	  String fileSizeString = "";
	  // The thresholds pick the largest unit in which the value is at least 1. For example, 1536
	  // bytes gives 1536 / 1024 = 1.5, and the text is "1.5KB", because doubleValue drops the
	  // trailing zero. Zero is handled first so it reads "0B" instead of "0.0B".
	  if(fileS == 0){
		  fileSizeString = "0B";
	  }else if (fileS < 1024) {
	   fileSizeString = new BigDecimal((double) fileS).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "B";
	  } else if (fileS < 1048576) {
	   fileSizeString = new BigDecimal((double) fileS / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "KB";
	  } else if (fileS < 1073741824) {
	   fileSizeString = new BigDecimal((double) fileS / 1048576).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB";
	  } else {
	   fileSizeString = new BigDecimal((double) fileS / 1073741824).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "GB";
	  }
	  return fileSizeString;
	 }
	 
	 /** 
	 * 转换文件大小,指定转换的类型
	 */
	private static double formatFileSize(long fileS, int sizeType) {
		 BigDecimal bd = null;
		 double fileSizeLong = 0.0;
		 switch (sizeType) {
		case SIZETYPE_B:
			bd = new BigDecimal((double) fileS);
			bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			fileSizeLong = bd.doubleValue();
			break;
		case SIZETYPE_KB:
			bd = new BigDecimal((double) fileS / 1024);
			bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			fileSizeLong = bd.doubleValue();
			break;
		case SIZETYPE_MB:
			bd = new BigDecimal((double) fileS / 1048576);
			bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			fileSizeLong = bd.doubleValue();
			break;
		case SIZETYPE_GB:
			bd = new BigDecimal((double) fileS / 1073741824);
			bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			fileSizeLong = bd.doubleValue();
			break;
			// An unknown sizeType leaves the result at 0.0, the same value an empty file gives.
			default:break;

		}
		 return fileSizeLong;
	 }
	 
	 /**
	  * 获取指定文件大小,返回指定文件大小的double值
	  */
	 public static double getFileOrFilesSize(String filePath, int sizeType)  {
		 File file = new File(filePath);
		 long blockSize = 0;
	      try {
	          if (file.isDirectory()) {
	              blockSize = getFileSizes(file);
	          } else {
	              blockSize = getFileSize(file);
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	          Log.e("获取文件大小","获取失败!");
	      }

	      // If measuring failed, blockSize is still 0 here, so the result matches that of an empty
	      // file.
	      return formatFileSize(blockSize, sizeType);
	 }
	 
	 /**
	  * 获取指定文件大小
	  */
	 public static String getAutoFileOrFilesSize(String filePath){
		 File file = new File(filePath);
		 long blockSize = 0;
	      try {
	          if (file.isDirectory()) {
	              blockSize = getFileSizes(file);
	          } else {
	              blockSize = getFileSize(file);
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	          Log.e("获取文件大小","获取失败!");
	      }
	      // Same as getFileOrFilesSize, except that the unit is chosen by size and returned as
	      // text.
	      return formatFileSize(blockSize);
	 }

}
