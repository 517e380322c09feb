/*
 * Plain holder for one outgoing socket frame; callers fill it and SocketClient reads it.
 */
package com.syvero.toon.service;

/**
 * 经socket发给服务器的一帧：content是Head的JSON，length是它的UTF-8字节数，
 * type是帧的类别("url"、"login"、"logout"、"text"、"image"、"voice"等)
 */
public class ServiceMessage {
	public String content;
	public String type;
	public int length;
}
