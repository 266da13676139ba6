package com.fentenix.analytics.payload;

import android.util.Log;

import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 事件实体
 */
public final class EventEntry {
	public String source = "";//$NON-NLS-1$
	public String eventId = "";//$NON-NLS-1$
	public String type = "";//$NON-NLS-1$

	public Map eventData = null;
	String groupId = ""; 
	
	/**
	 * 构造事件数据上报实体
	 * @param id 事件ID
	 * @param profileId 	上报索引
	 * @param data 数据集合
	 */
	public EventEntry(String id,	String profileId,Map data) {
		this.eventId = id == null ? "" : id;
		this.eventData = data;
		this.groupId =  profileId;
	}
	
	/**
	 * 转换成Json，可用于发送请求
	 * @return 以换行结尾的Json字符串，失败时为null
	 */
	public final String toJson () {
		JSONObject itemObj =new JSONObject();
		try{
			itemObj.put("sessionId",ReportTracker.getSessionId());//标识ID
			itemObj.put("eventId", eventId);//事件Id
			itemObj.put("groupID", groupId);//上报入口ID索引
			itemObj.put("occurTime", System.currentTimeMillis());//事件发生时间
			if(eventData!=null){
				JSONObject data=new JSONObject();
				for(Iterator i=eventData.entrySet().iterator();i.hasNext();){
					Map.Entry e=(Map.Entry)i.next();
					data.put((String)e.getKey(),e.getValue());
				}
				itemObj.put("eventData",data);//数据
			}
			return itemObj.toString()+"\n";
		}catch(JSONException e){
			Log.e("EventEntry", "to jason fail why?" ,e);
			return null;
		}
	}
}
