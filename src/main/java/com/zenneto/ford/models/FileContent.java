/*
 * Pairs a name with a URL in public mutable fields, both null until set.
 */
package com.zenneto.ford.models;

public class FileContent {
	public String name = null;
	public String URL = null;
	public FileContent(){
	}
	public FileContent(String name, String URL){
		this.name = name;
		this.URL = URL;
	}
}
