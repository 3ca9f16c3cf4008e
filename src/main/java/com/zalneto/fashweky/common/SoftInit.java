/*
 * Plain holder for startup data: a welcome image value and an update flag, both stored as strings
 * with getters and setters.
 */
package com.zalneto.fashweky.common;

/**
 * 打开软件获取到的欢迎图等初始化数据
 */
public class SoftInit {

	private String img;//欢迎图
	private String upd;//是否更新
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUpd() {
		return upd;
	}
	public void setUpd(String upd) {
		this.upd = upd;
	}
	
}
