package com.m2m.iss.ccp.common.util;

import com.m2m.iss.ccp.common.util.env.CcpEnvUO;
import com.m2m.iss.ccp.common.util.vo.CcpModuleEnum;
import com.m2m.iss.ccp.components.util.common.CcpPersistUO;

import java.io.IOException;

/**
 * Singleton that maps a module to its directory under the ISS config path and reads and writes XML
 * config files there.
 */
public class CcpConfigUO {
	
	private static CcpConfigUO instance = new CcpConfigUO();
	
	private CcpConfigUO() {
		super();
	}
	
	// ///////////////////////////////////
	/**
	 * get instance
	 * 
	 * @param None
	 * @return instance CcpConfigUO
	 * */
	// ///////////////////////////////////
	public static CcpConfigUO getInstance() {
		return instance;
	}
	
	/**
	 * set instance
	 * 
	 * @param instance CcpConfigUO
	 * @return None
	 * */
	public static void setInstance(CcpConfigUO instance) {
		// Replaces the shared instance for every later getInstance caller.
		CcpConfigUO.instance = instance;
	}

	/**
	 * get config path by module
	 * 
	 * @param cme CcpModuleEnum
	 * @return String
	 * */
	// ///////////////////////////////////
	public String getConfigPath(CcpModuleEnum cme) {
		// A null module yields a null path, not an exception.
		if (cme == null) {
			return null;
		}
		// The path is the config path, "/", the lowercased enum name, then "/". For example,
		// config path "/opt/conf" and constant MODULE_A give "/opt/conf/module_a/".
		return new StringBuffer()
					.append(CcpEnvUO.getInstance().getIssConfPath())
					.append("/")
					.append(cme.name().toLowerCase())
					.append("/")
					.toString();
	}

	/**
	 * read configuration from the xml file
	 * 
	 * @param cme CcpModuleEnum
	 * @param key String (xml file name)
	 * @return Object
	 * @throws IOException 
	 * */
	// ///////////////////////////////////
	public Object readConfig(CcpModuleEnum cme, String key) throws IOException {
		// A null module or key returns null without touching the file system.
		if (cme == null) {
			return null;
		}
		if (key == null) {
			return null;
		}
		// Same directory as getConfigPath, with the key appended as the file name.
		return CcpPersistUO.readObjectFromXMLFile(
				new StringBuffer()
						.append(CcpEnvUO.getInstance().getIssConfPath())
						.append("/")
						.append(cme.name().toLowerCase())
						.append("/")
						.append(key)
						.toString()
		);
	}

	/**
	 * persist a configuration object to a file by given key
	 * 
	 * @param cme CcpModuleEnum
	 * @param key String (xml file name)
	 * @param value object
	 * @return None
	 * @throws IOException 
	 * */
	// ///////////////////////////////////
	public void writeConfig(CcpModuleEnum cme, String key, Object value) throws IOException {
		// Any null argument makes the write a silent no-op.
		if (cme == null) {
			return;
		}
		if (key == null) {
			return;
		}
		if (value == null) {
			return;
		}
		CcpPersistUO.writeObjectToXMLFile(value, 
										  new StringBuffer()
	  													.append(CcpEnvUO
  																.getInstance()
																.getIssConfPath()
																)
	  													.append("/")
	  													.append(cme.name().toLowerCase())
	  													.append("/")
	  													.append(key)
	  													.toString()
	  													);
	}
	
}
