package com.mivinex.call.theme.common.connector;

/** 摇接听挂机操作代理类   */
public interface OnCallEventListener {
	
	/** 执行接听电话事件 */
	public void onAnswerEvent();
	/** 执行挂机事件 */
	public void onRefuseEvent();

}
