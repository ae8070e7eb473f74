package com.zalvefen.database2web.objects;

/**
 * Represents all tables of database
 */
public class Tables extends TextArray {
	
	
}
