/*
 * Lists database types, each with an integer code, and maps a code back to its type, returning
 * UNKOWN for any code not listed.
 */
package com.m2m.iss.ccp.components.util.db;

public enum DbTypeEnum {
	MYSQL(1),
	SQLSERVER(2),
	UNKOWN(-1);
	
	private int iValue;

	private DbTypeEnum(int iVal){
		this.iValue = iVal;
	}
	
	/**
	 * Linear search, for example valueOf(2) returns SQLSERVER and valueOf(7) returns UNKOWN.
	 */
	public static DbTypeEnum valueOf(int iVal){
		for(DbTypeEnum dbtype : DbTypeEnum.values()){
			if(iVal == dbtype.getValue()){
				return dbtype;
			}
		}
		return UNKOWN;
	}
	
	public int getValue(){
		return this.iValue;
	}
}
