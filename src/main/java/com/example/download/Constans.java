/*
 * Shared download constants: a save folder under external storage, plus two message codes for
 * download progress and download finish.
 */
package com.example.download;

import android.os.Environment;

import java.io.File;

public class Constans {
	/* 文件保存路径 */
	public static final String downLoad = "download";
	public static final String mSavePath = Environment.getExternalStorageDirectory() + File.separator + downLoad;
	public static final int DOWNLOAD = 1;
	public static final int DOWNLOAD_FINISH = 2;
}
