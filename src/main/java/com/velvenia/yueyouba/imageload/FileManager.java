/*
 * Returns the image save folder: the root path from CommonUtil followed by a fixed subfolder that
 * ends with a slash.
 */
package com.velvenia.yueyouba.imageload;

public class FileManager {
	
	/**
	 * 获取储存文件的路径
	 */
	public static String getSaveFilePath() {
		String baseFloder;
		if (CommonUtil.hasSDCard()) {
			 baseFloder = CommonUtil.getRootFilePath() + "/jingdianyou/img/";
			return baseFloder;
			
		} else {
			baseFloder = CommonUtil.getRootFilePath() + "/jingdianyou/img/";
			return baseFloder;
		}
		
	}
}
