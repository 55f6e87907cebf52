/*
 * Splits a string on a separator into key=value pieces and returns a table of those whose key
 * matches a fixed pattern.
 */
package com.pririfen.base.util;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseParamString {

	/**
	 * @param query : The query string
	 * @param separator : key、value 对的分隔符
	 * @return HashTable<String, String>
	 */
	public static Hashtable<String, String> parse(String query, String separator) {
		if ( separator==null ) { separator=";"; }
		// split takes a regex, so separators such as "|" or "." need escaping. An empty query
		// yields one empty piece and an empty table; ";" alone yields no pieces and null.
		String[] kvpair_arr = query.split( separator );
		if ( kvpair_arr==null || kvpair_arr.length == 0 ) {
			return null;
		}
		Hashtable<String, String> pair_table = new Hashtable<String, String>();

		// A key is 1 to 25 letters, digits or underscores, and the value is everything after the
		// first '='. Example: "a=b=c" gives "a" -> "b=c". A duplicate key keeps the last value.
		Pattern p = Pattern.compile("^([a-zA-Z0-9_]{1,25})=(.*)$");
		int len = kvpair_arr.length;
		for( int i=0; i < len; i++ ) {
			Matcher m = p.matcher( kvpair_arr[i] );
			if ( m.find() ) {
				pair_table.put(m.group(1), m.group(2));
			}
		}
		return pair_table;
	}

}
