/*
 * Maps the sendLog constant to the AppAnalyser crash-analysis action path.
 */
package com.jalbevik.acs.common.vo.load.interfaces;

public interface IAcsSender {
	String sendLog="/AppAnalyser_analyseCrash.action";
}
