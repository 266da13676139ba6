package com.fentenix.analytics.payload;

import android.util.Log;

import org.json.JSONObject;

/**
 * 
 * @Description: 用戶信息实体
 */
public final class UserInfo {
	private String userId = "";//$NON-NLS-1$
	private String age = "";//$NON-NLS-1$
	private String gender = "";//$NON-NLS-1$
	private String level = "";//$NON-NLS-1$
	private String role = "";//$NON-NLS-1$
	private String server = "";//$NON-NLS-1$

	/**
	 * 定义一个用戶实体
	 * @param userId 用戶ID
	 * @param age 年龄
	 * @param gender 性别
	 * @param level 级别
	 * @param role 角色
	 * @param server 服务器
	 */
	public UserInfo(String userId,String age,String gender,String level,String role,String server) {
		this.userId = userId;
		this.age = age;
		this.gender = gender;
		this.level = level;
		this.role = role;
		this.server = server;
	}
	
	/**
	 * 转换成JSON可用于发请求的实体
	 * @return JSON实体，失败时为null
	 */
	public final JSONObject toJson(){
		try {
			JSONObject jobj=new JSONObject();
			jobj.put("userId", userId);//用户ID
			jobj.put("age", age);//用户年龄
			jobj.put("gender", gender);//用户性别
			jobj.put("level", level);//用户级别等级
			jobj.put("role", role);//用户角色
			jobj.put("server", server);//服务器
			return jobj;
		} catch (Exception e) {
			Log.e("UserInfo", "to jason fail why?" , e);
			return null;
		}
	}
}
