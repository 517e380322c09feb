/*
 * Stores a list of strings in fileFileName and exposes it through getImageUrl and setImageUrl,
 * which pass the same list reference in and out.
 */
package com.syvero.toon.bean;

import java.util.ArrayList;

public class UploadImageResult{
	
	private ArrayList<String> fileFileName;
	
	public ArrayList<String> getImageUrl() {
		return fileFileName;
	}

	public void setImageUrl(ArrayList<String> imageUrl) {
		this.fileFileName = imageUrl;
	}
	
}
