/*
 * A generic envelope for server replies: a status text ("success" or "error"), a message, and a
 * typed payload under "data". The constructor keeps the payload's Class, and getClazz reads it
 * back.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {

	public static final String PARAM_DATA = "data";
	
	public static final String STATUS_VALUE_SUCCESS = "success";
	public static final String STATUS_VALUE_ERROR = "error";
	
	@SerializedName("status")
	public String responseStatus;

	@SerializedName("message")
	public String responseMessage;

	@SerializedName(PARAM_DATA)
	public T data;
	
	public ServerResponse(Class<T> clazz){
		this.clazz = clazz;
	}
	
	private Class<T> clazz;
	public Class<T> getClazz(){
		return clazz;
	}
}
