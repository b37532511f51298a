/*
 * Pairs a type string with data text and an optional list of Word items.
 */
package com.sun.paiban;

import java.util.List;

public class Line {
	
	public Line(String type ,String data){
		this.type = type ;
		this.data = data ;
	}

	public Line(){
	
	}
	
	public String type ;
	
	public String data;
	
	public List<Word> dataWord ;
	
}
