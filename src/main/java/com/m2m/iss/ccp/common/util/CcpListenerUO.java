package com.m2m.iss.ccp.common.util;

import com.m2m.iss.ccp.components.util.common.CcpPersistUO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that loads the ccp listener names of a system from an XML file.
 */
public class CcpListenerUO {

	private static CcpListenerUO instance = new CcpListenerUO();
	
	private CcpListenerUO() {
		super();
	}

	// ///////////////////////////////////
	/**
	 * get instance
	 * 
	 * @param None
	 * @return CcpListenerUO instance
	 * */
	// ///////////////////////////////////
	public static CcpListenerUO getInstance() {
		return instance;
	}

	// ///////////////////////////////////
	/**
	 * set instance
	 * 
	 * @param instance CcpListenerUO
	 * @return None
	 * */
	// ///////////////////////////////////
	public static void setInstance(CcpListenerUO instance) {
		CcpListenerUO.instance = instance;
	}
	
	// ///////////////////////////////////
	/**
	 * get list of ccp listeners
	 * 
	 * @param systemId String
	 * @return List<String>
	 * */
	// ///////////////////////////////////
	@SuppressWarnings("unchecked")
	public List<String> getCcpListeners (String systemId) throws IOException {
		List<String> ccpListeners = new ArrayList<String>();
		// A null systemId yields an empty list, not null.
		if (systemId == null) {
			return ccpListeners;
		}
		// get ccp listeners
		ccpListeners = (List<String>)CcpPersistUO
									 .readObjectFromXMLFile
									 (new StringBuffer()
										 	.append("/")
										 	.append("ccp/")
										 	.append(systemId)
										 	.toString()
									 );
		// Read from "/ccp/" plus systemId, for example "/ccp/SYS1", not from the config path. The
		// cast is unchecked, so the elements are whatever the file holds.
		return ccpListeners;
	}

}
