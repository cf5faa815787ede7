/*
 * Carries an error's description, numeric code, failure reason, recovery suggestion and a spare
 * context object in public fields, which are set directly or through one of three constructors.
 */
package com.lanvotec.error;

/**
 * 错误信息类
 */
public class KTError {

	public String description;	//错误描述
	public int code;	//错误代码
	public String failureReason;//错误原因
	public String recoverySuggestion;//解决措施
	
	public Object context;//保留字段
	
	public KTError(String description, String failureReason, String recoverySuggestion) {
		this.description = description;
		this.failureReason = failureReason;
		this.recoverySuggestion = recoverySuggestion;
	}
	
	public KTError(){
	}
	
	/**
	 * @param code 错误代码
	 * @param description 错误描述
	 */
	public KTError(int code, String description) {
		this.description = description;
		this.code = code;
	}	
		
	@Override
	public String toString(){
		// Prints the description, reason and suggestion one per line; the code and context are
		// left out, and an unset field prints as null.
		StringBuffer buff = new StringBuffer();
		buff.append("[Description]:" + description + "\n");
		buff.append("[Reason]:" + failureReason + "\n");
		buff.append("[Recovery Suggestion]:" + recoverySuggestion + "\n");
		return buff.toString();
	}
	
}
