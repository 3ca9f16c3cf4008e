/*
 * Holds one server message as a plain pair of strings, its id and its content.
 */
package com.zalneto.fashweky.common;

/**
 * 服务器消息
 */
public class MyMsg {

	private String messageId;
	private String content;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
