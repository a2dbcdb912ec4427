// Stand-in for the Easemob chat SDK's message (text messages, one-to-one chat).
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	/**
	 * Only TXT here; Easemob also defines image, voice and other types.
	 */
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;

	private final Type type;
	String msgId;
	String from;
	String to;
	long msgTime;
	boolean unread;
	MessageBody body;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/** The receiver's own copy of a sent message. */
	EMMessage copyReceived() {
		EMMessage copy = new EMMessage(type);
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		copy.msgId = msgId;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.unread = true;
		copy.body = body;
		return copy;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * Always Chat here; the SDK gives the chat type set on the message.
	 */
	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public Type getType() {
		return type;
	}
}
