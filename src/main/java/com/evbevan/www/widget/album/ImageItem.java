/*
 * One image's id, paths and selection flag; it is Serializable so that lists of it can go into
 * intent extras.
 */
package com.evbevan.www.widget.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 3439218740136819684L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
