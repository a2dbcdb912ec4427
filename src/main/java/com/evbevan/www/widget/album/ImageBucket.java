/*
 * Plain holder for one image folder: its name, its image count (0 until set) and its items.
 */
package com.evbevan.www.widget.album;

import java.util.List;

/**
 * 图片文件夹
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
