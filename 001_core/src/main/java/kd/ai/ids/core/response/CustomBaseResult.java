/*
 * Extends BaseResult with a list page id and an event name, so a result can be tagged with where
 * it came from. The constructor copies a base result's fields, and toJSONObject writes those
 * fields plus the two new ones.
 */
package kd.ai.ids.core.response;

import com.alibaba.fastjson.JSONObject;

/**
 * 扩展BaseResult，添加事件名称、数据列表pageid属性
 */
public class CustomBaseResult extends BaseResult{
	//事件名称
	private String eventName;
	//数据列表pageid
	private String pageId;
	
	/**
	 * Copies data, both descriptions and errcode from the given result, so later changes to
	 * baseResult do not alter this object's fields; baseResult must be non-null.
	 */
	public CustomBaseResult(BaseResult baseResult,String pageId,String eventName) {
		this.setData(baseResult.getData());
        this.setDescription(baseResult.getDescription());
        this.setDescriptionCn(baseResult.getDescriptionCn());
        this.setErrcode(baseResult.getErrcode());
		this.setPageId(pageId);
		this.setEventName(eventName);
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	 /**
     * 转化成json格式
     *
     * @return json结果
     */
    @Override
    public JSONObject toJSONObject() {
        // Builds a new object each call with exactly six keys, the four inherited fields plus
        // pageId and eventName, instead of delegating to the parent method.
        JSONObject jo = new JSONObject();
        jo.put("errcode", this.getErrcode());
        jo.put("description", this.getDescription());
        jo.put("descriptionCn", this.getDescriptionCn());
        jo.put("data", this.getData());
        jo.put("pageId", this.getPageId());
        jo.put("eventName", this.getEventName());
        return jo;
    }

}
