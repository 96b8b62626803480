/*
 * Holds one request path constant, for the Tools channel-check action.
 */
package com.jalbevik.acs.common.vo.load.interfaces;

public interface IAcsTool {
	String checkChannel="/Tools_checkChannel.action";
}
