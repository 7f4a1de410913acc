/*
 * A Serializable bean for one recommended app. It has ten string fields with a getter and a setter
 * each, and it does no validation. Every field stays null until its setter is called.
 */
package com.quadalor.item;

import java.io.Serializable;

/**
 * 推荐应用
 */
public class KcMoreAppItem implements Serializable {
	/**
	 * The accessor names keep the underscore field spelling, e.g. getDown_url and getPkg_version,
	 * so callers must use these exact names.
	 */
	private String title;
	private String down_url;
	private String imgurl;
	private String pkg_version;
	private String tips;
	private String des;
	private String app_type;
	private String target;
	/**
	 * The setter stores the value as given and does not check that it is y or n.
	 */
	private String tipsImage;// 是否显示new标签 y/n
	private String tipsImageType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDown_url() {
		return down_url;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getPkg_version() {
		return pkg_version;
	}

	public void setPkg_version(String pkg_version) {
		this.pkg_version = pkg_version;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getApp_type() {
		return app_type;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTipsImage() {
		return tipsImage;
	}

	public void setTipsImage(String tipsImage) {
		this.tipsImage = tipsImage;
	}

	public String getTipsImageType() {
		return tipsImageType;
	}

	public void setTipsImageType(String tipsImageType) {
		this.tipsImageType = tipsImageType;
	}
}
