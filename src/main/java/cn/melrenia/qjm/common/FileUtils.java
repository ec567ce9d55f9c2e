/*
 * Provides static helpers to read streams and files into strings, copy files and streams, delete a
 * folder under external storage, measure file size in megabytes, and take file names and
 * extensions apart. Most helpers catch their I/O errors and return false, null or "" instead of
 * throwing. The name helpers return "" for blank input.
 */
package cn.melrenia.qjm.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import cn.melrenia.qjm.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.common.util.LogUtil;

public class FileUtils {
	
	
	/**
	 * available() only sizes the chunk buffer; reading continues until end of stream, so a low
	 * estimate just means more reads. The stream is not closed here.
	 */
	public static String readStreamToString(InputStream is, String charsetName) throws IOException {
		int bis = is.available();
		
		String ret;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// a zero-length buffer would make read() return 0 forever
		byte[] buffer = new byte[bis > 0 ? bis : 1024];
		
		while (true) {
			int num = is.read(buffer);
			
			if (num == -1) {
				break;
			}
			
			baos.write(buffer, 0, num);
		}
		
		// Decoding happens once, after all bytes are gathered, so a multi-byte character split
		// across two reads still decodes correctly.
		ret = baos.toString(charsetName);
		
		return ret;
	}
	
	
	//复制文件
	public static boolean copyFile(String sourcePath, String targetPath) {
		// Returns true only after the whole copy finishes. A missing source returns false without
		// creating the target. An existing target is truncated by FileOutputStream.
		boolean bResult = false;
		try {
			
			File fileSource = new File(sourcePath);
			
			if (!fileSource.exists()) {
				return bResult;
			}
			
			InputStream inputStream = new FileInputStream(sourcePath); //读入原文件
			FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
			byte[] buffer = new byte[1024];
			int byteRead;
			while ((byteRead = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, byteRead);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			
			inputStream.close();
			
			bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	
	/**
	 * 删除一个文件夹
	 *
	 * @param strFolder    文件夹名称
	 * @return
	 */
	public static boolean deleteFolder(String strFolder) {
		java.lang.SecurityManager checker = new java.lang.SecurityManager();
		
		if (CommonTextUtils.isBlank(strFolder)) {
			return false;
		}
		
		// strFolder is appended to the external storage root with no separator added, so it has to
		// start with one.
		File folder = new File(Environment.getExternalStorageDirectory().toString()
				+ strFolder);
		
		checker.checkDelete(folder.toString());
		
		// A missing path or a plain file returns false.
		if (folder.isDirectory()) {
			String[] fileArray = folder.list();
			try {
				// Only direct children are deleted. File.delete does not remove a non-empty
				// subfolder, and true is returned once the loop ends whatever each delete
				// returned.
				for (int i = 0; i < fileArray.length; i++) {
					File childFile = new File(folder.toString() + "/"
							+ fileArray[i].toString());
					
					childFile.delete();
				}
				
				folder.delete();
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * 删除一个文件
	 *
	 * @param file
	 * @return 是否已删除
	 */
	public static boolean deleteFile(File file) {
		return file.delete();
	}
	
	/**
	 * 计算文件的大小
	 *
	 * @param file
	 * @return
	 */
	public static double getFileSizeMb(File file) {
		// Sums bytes recursively and divides by 1024 twice; for example, 1,572,864 bytes gives
		// 1.5. A missing file gives 0.0.
		if (file.exists()) {
			
			if (file.isDirectory()) {
				double size = 0;
				File[] fileList = file.listFiles();
				
				for (File f : fileList) {
					size += getFileSizeMb(f);
				}
				// 递归
				return size;
			} else {
				return file.length() / 1024.0 / 1024.0;
			}
		} else {
			return 0.0;
		}
	}
	
	/**
	 * 获取当前文件名的扩展名。不包括 Path
	 *
	 * @param fileName
	 * @return
	 */
	public static String getFileExtension(String fileName) {
		if (CommonTextUtils.isBlank(fileName)) {
			return "";
		}
		
		// Returns the text after the last dot, for example "a.tar.gz" gives "gz". With no dot,
		// lastIndexOf is -1, so the whole name comes back.
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}
	
	/**
	 * 获取给定路径中的文件名，包括扩展名。
	 *
	 * @param pathOrFileName
	 * @return
	 */
	public static String getFileName(String pathOrFileName) {
		if (CommonTextUtils.isBlank(pathOrFileName)) {
			return "";
		}
		
		// Returns the text after the last separator ("/" on Android), for example "a/b.png" gives
		// "b.png". A string with no separator comes back whole.
		return pathOrFileName.substring(pathOrFileName.lastIndexOf(File.separator) + 1);
	}
	
	/**
	 * 改变扩展名
	 *
	 * @param pathOrFileName
	 * @param newExtension
	 * @return
	 */
	public static String changeExtension(String pathOrFileName, String newExtension) {
		if (CommonTextUtils.isBlank(pathOrFileName)) {
			return "";
		}
		
		String fileName = getFileName(pathOrFileName);
		
		if (CommonTextUtils.isBlank(newExtension)) {
			// The path is dropped even when no new extension is given.
			return fileName;
		}
		
		// The string built here starts from the file name without its old extension: "a/b.png"
		// with "jpg" gives "b.jpg".
		String name = fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
		
		// A leading dot is accepted, so ".jpg" and "jpg" both turn "b.png" into "b.jpg".
		if (newExtension.indexOf(".") == 0) {
			name += newExtension;
		} else {
			name += "." + newExtension;
		}
		
		return name;
	}
	
	/**
	 * 读取内部文件
	 *
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String readInternalFile(Context context, String fileName) {
		String fileString = "";
		
		try {
			// Opens the file from the app's private files directory. An exception leaves "", but
			// readAllText itself returns null on a read error, so callers may get either value.
			FileInputStream fis = context.openFileInput(fileName);
			
			fileString = readAllText(fis);
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
		
		return fileString;
	}
	
	/**
	 * 读取 Asset
	 *
	 * @param context
	 * @param file_name
	 * @return
	 */
	public static String readAssetFile(AppContext context, String file_name) {
		try {
			AssetManager assetManager = context.getResources().getAssets();
			
			InputStream inputStream = assetManager.open(file_name);
			
			// Decodes as UTF-8 and returns null on any IOException, including a missing asset.
			return readStreamToString(inputStream, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
		}
		
	}
	
	
	/**
	 * 读取文件所有内容为字符串
	 *
	 * @param fis
	 * @return
	 */
	public static String readAllText(FileInputStream fis) {
		// Reads in 512-byte chunks, closes fis on success, and decodes with the platform default
		// charset, which on Android is UTF-8. Returns null on an IOException.
		ByteArrayOutputStream baos;
		String ret = null;
		
		try {
			baos = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[512];
			
			while (true) {
				int num = fis.read(buffer);
				
				if (num == -1) {
					break;
				}
				
				baos.write(buffer, 0, num);
			}
			
			baos.close();
			fis.close();
			
			ret = baos.toString();
		} catch (IOException e) {
			Log.i("FileTest", e.getMessage());
		}
		
		return ret;
	}
	
	
	/**
	 * Copies stream, fast.
	 *
	 * @param in  input stream
	 * @param out output stream
	 */
	public static void copyStream(InputStream in, OutputStream out) {
		// Either stream is wrapped only when it is not already buffered. Both are closed in
		// finally, so the caller's streams end up closed even after a failed copy. Errors are
		// logged, not thrown.
		if (!(in instanceof BufferedInputStream))
			in = new BufferedInputStream(in);
		
		if (!(out instanceof BufferedOutputStream))
			out = new BufferedOutputStream(out);
		
		final byte[] buffer = new byte[1024];
		
		try {
			int l;
			
			while ((l = in.read(buffer)) != -1) {
				out.write(buffer, 0, l);
			}
			
			out.flush();
		} catch (IOException e) {

			LogUtil.e("IOException: " + e.getMessage());

			e.printStackTrace();
		} finally {
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
