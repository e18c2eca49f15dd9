/*
 * Builds the image save directory by appending a fixed subfolder path to CommonUtil's root file
 * path.
 */
package com.velvenia.yueyouba.imageload;

public class FileManager {
	
	/**
	 * 获取储存文件的路径
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "/jingdianyou/img/";
			
		} else {
			return CommonUtil.getRootFilePath() + "/jingdianyou/img/";
		}
		
	}
}
