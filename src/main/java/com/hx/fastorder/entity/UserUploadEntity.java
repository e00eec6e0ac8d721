/*
 * One user-uploaded image: thumbnail and full image URLs, update time and a review status code.
 * For images not yet sent, it also holds the Bitmap and file name given to the two-argument
 * constructor.
 */
package com.hx.fastorder.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserUploadEntity implements Serializable {

	/**
	 * 用户上传
	 */
	private static final long serialVersionUID = 1L;
	private String imgSUrl;//缩略图
	private String imgUrl;
	private String updateTime;
	private int status;//0审核中,1通过,2未通过
	/**
	 * Because the Bitmap is transient, Java serialization drops it, and a deserialized copy
	 * returns null from getBitmap.
	 */
	private transient Bitmap bitmap;//待上传的图片(不参与序列化)
	private String imageName;
	
	public String getImgSUrl() {
		return imgSUrl;
	}
	public void setImgSUrl(String imgSUrl) {
		this.imgSUrl = imgSUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public String getImageName() {
		return imageName;
	}
	public UserUploadEntity(){}
	
	public UserUploadEntity(Bitmap bitmap, String imageName) {
		this.bitmap = bitmap;
		this.imageName = imageName;
	}

}
