/*
 * Read-only record of a membership period, with an id, a type code, two integer prices and a
 * remark. It is filled from a JSONObject or by setters, and any exception while reading JSON is
 * reported rather than thrown.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsUserMemberPeriod {
	private long id = -1;
    private int type = -1;
    /**
     * The JSON constructor uses -1 as the default for both prices. A missing "priceStandard"
     * therefore reads as -1, while the no-argument constructor leaves it at 0.
     */
    private int priceStandard = 0;
    private int pricePromoted = 0;
    private String remark = null;
    
    
    public AcsUserMemberPeriod() {
		super();
	}

    public AcsUserMemberPeriod(JSONObject jsonObject) {
    	super();
    	
    	if(jsonObject==null){
    		return;
    	}
    	
    	try{
    		id = jsonObject.optLong("id", -1);
    		type = jsonObject.optInt("type", -1);
    		priceStandard = jsonObject.optInt("priceStandard", -1);
    		pricePromoted = jsonObject.optInt("pricePromoted", -1);
    		// With an explicit null default, a missing "remark" stays null.
    		remark = jsonObject.optString("remark", null);
    	}catch(Exception e){
    		ErrorReporter.getInstance().report(e);
    	}
    }
    
	public long getId() {
		return id;
	}

	

	public int getPricePromoted() {
		return pricePromoted;
	}

	public int getPriceStandard() {
		return priceStandard;
	}

	public String getRemark() {
		return remark;
	}

	public int getType() {
		return type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPricePromoted(int pricePromoted) {
		this.pricePromoted = pricePromoted;
	}

	public void setPriceStandard(int priceStandard) {
		this.priceStandard = priceStandard;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setType(int type) {
		this.type = type;
	}
}
