/*
 * Holds one hotspot's detail ID, coordinate list, content entries and stop value. Content is an
 * inner class, so each entry can read the owning hotspot's DetailId. Content works out its detail
 * type and thumbnail type from strings. Its image loaders pass a caller-supplied ID and a file
 * name to FileOperators.ReadHotspotImage, after checking that the type is set and that DetailId is
 * not -1. Thumbnail file names collected with addThumbImageSequence become a looping
 * AnimationDrawable.
 */
package com.zenneto.ford.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.zenneto.ford.enums.HotSpotDetailType;
import com.zenneto.ford.enums.HotSpotThumbnailType;
import com.zenneto.ford.utils.FileOperators;

import java.util.List;
import java.util.Vector;

public class HotSpot {
	/**
	 * -1 marks an unset ID, and Content's loaders throw while it stays -1.
	 */
	int DetailId = -1;
	List<double[]> coordinates;
	List<Content> contents;
	/**
	 * Defaults to -1 and is only stored and returned here.
	 */
	int stopAt = -1;
	public int getDetailId() {
		return DetailId;
	}
	
	public HotSpot(int DetailId){
		this.DetailId = DetailId;
	}
	
	public HotSpot(int DetailId, List<double[]> coordinates, List<Content> contents, int stopAt){
		this.DetailId = DetailId;
		this.coordinates = coordinates;
		this.contents = contents;
		this.stopAt = stopAt;
	}

	public void setDetailId(int DetailId) {
		this.DetailId = DetailId;
	}

	public List<double[]> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<double[]> coordinates) {
		this.coordinates = coordinates;
	}

	public List<Content> getContents() {
		// A null list yields a new empty Vector that is not stored, so adding to it leaves the
		// hotspot unchanged; use setContents to attach a list.
		if (contents == null)
			return new Vector<Content>();
		else 
			return contents;
	}
	
	/**
	 * Content is non-static, so it needs an enclosing HotSpot; this builds a blank entry bound to
	 * this hotspot and its DetailId.
	 */
	public Content makeContent(){
		return (new Content());
	}

	public void setContents(List<Content> contents) {
		this.contents = contents;
	}

	public int getStopAt() {
		return stopAt;
	}

	public void setStopAt(int stopAt) {
		this.stopAt = stopAt;
	}

	public class Content {
		String title;
		String text;
		String typeString;
		String thumbName;
		String thumbTypeString;
		String fileName;
		
		List<String> thumbImageSequence;
		HotSpotThumbnailType thumbType;
		HotSpotDetailType type;

		public Content(String title, String text, String typeString,
				String thumbName, String thumbTypeString, String fileName) {
			super();
			this.title = title;
			this.text = text;
			this.typeString = typeString;
			this.thumbName = thumbName;
			this.thumbTypeString = thumbTypeString;
			this.fileName = fileName;
			// A substring match decides the type, e.g. "ImageFile" gives Image and "Clip" gives
			// Video; a null string leaves type null, which makes every loader throw.
			if (this.typeString != null) {
				if (this.typeString.contains("Image")) {
					this.type = HotSpotDetailType.Image;
				} else {
					this.type = HotSpotDetailType.Video;
				}
			}
			// Uses contains, whereas setThumbTypeString needs an exact "Image", so "ThumbImage"
			// gives Image here but ImageSequence through the setter; null here leaves thumbType
			// null.
			if (this.thumbTypeString != null) {
				if (this.thumbTypeString.contains("Image")) {
					this.thumbType = HotSpotThumbnailType.Image;
				} else {
					this.thumbType = HotSpotThumbnailType.ImageSequence;
				}
			}
		}

		public Content() {
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTypeString() {
			return typeString;
		}

		public void setTypeString(String typeString) {
			this.typeString = typeString;
			
			// Recomputing type keeps it in step with typeString; a null string keeps the previous
			// type.
			if (this.typeString != null) {
				if (this.typeString.contains("Image")) {
					this.type = HotSpotDetailType.Image;
				} else {
					this.type = HotSpotDetailType.Video;
				}
			}
		}

		public String getThumbName() {
			return thumbName;
		}

		public void setThumbName(String thumbName) {
			this.thumbName = thumbName;
		}
				
		public void setThumbTypeString(String thumbTypeString) {
			this.thumbTypeString = thumbTypeString;
			if (this.thumbTypeString != null) {
				// Only the exact string "Image" selects Image, and null also falls back to Image.
				if (this.thumbTypeString.equals("Image")) {
					this.thumbType = HotSpotThumbnailType.Image;
				} else {
					this.thumbType = HotSpotThumbnailType.ImageSequence;
				}
			} else {
				this.thumbType = HotSpotThumbnailType.Image;
			}
		}
		
		public HotSpotThumbnailType getThumbType(){
			return this.thumbType;
		}
		
		public void addThumbImageSequence(String fileName){
			// The list is created on first use; duplicates are kept, and insertion order becomes
			// frame order.
			if (thumbImageSequence == null)
				thumbImageSequence = new Vector<String>();
			
			thumbImageSequence.add(fileName);			
		}
		
		public List<String> getThumbImageSequence(){
			return this.thumbImageSequence;
		}
		
		public HotSpotDetailType getType() {
			return this.type;
		}

		public void setType(HotSpotDetailType type) {
			this.type = type;
		}

		/**
		 * DetailId is only checked against -1; the ID argument and thumbName are what go to
		 * ReadHotspotImage.
		 */
		public Bitmap getThumbImage(Activity activity, int ID) throws NullPointerException{
			if (this.type == null)
				throw new NullPointerException("Type Detail is null.");
			if (DetailId == -1)
				throw new NullPointerException("Detail ID is null.");

			if (this.type == HotSpotDetailType.Image)
				return FileOperators.ReadHotspotImage(ID, thumbName);
			else
				return FileOperators.ReadHotspotImage(ID, thumbName);
		}
		
		/**
		 * Same checks as getThumbImage, but the caller names the file; getThumbAnimation calls
		 * this once per frame.
		 */
		public Bitmap getThumbImageByName(Activity activity, int ID, String fileName) throws NullPointerException{
			if (this.type == null)
				throw new NullPointerException("Type Detail is null.");
			if (DetailId == -1)
				throw new NullPointerException("Detail ID is null.");

			if (this.type == HotSpotDetailType.Image)
				return FileOperators.ReadHotspotImage(ID, fileName);
			else
				return FileOperators.ReadHotspotImage(ID, fileName);
		}
		
		public AnimationDrawable getThumbAnimation(Activity activity, int ID, int frameDuration){
			AnimationDrawable returnAnimation = null;
			// A null thumbType passes this test, so a null type only blocks animation through the
			// sequence check.
			if (this.thumbType != HotSpotThumbnailType.Image){
				// Returns null when the sequence is missing or empty, so callers must handle a
				// null result.
				if ((thumbImageSequence != null) && (thumbImageSequence.size() != 0)){
					returnAnimation = new AnimationDrawable();
					// Loops rather than playing once; e.g. three names at frameDuration 100 give a
					// 300 ms cycle.
					returnAnimation.setOneShot(false);
					for (int i = 0; i < (thumbImageSequence.size()); i++){
						// Frames are loaded up front, so a null type or DetailId of -1 throws here
						// before any animation is returned.
						returnAnimation.addFrame(new BitmapDrawable(activity.getResources(), getThumbImageByName(activity, ID, thumbImageSequence.get(i))), frameDuration);
					}
				}
			}
			return returnAnimation;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public Bitmap getFileImage(Activity activity, int ID) throws NullPointerException{
			if (this.type == null)
				throw new NullPointerException("Type Detail is null.");
			if (DetailId == -1)
				throw new NullPointerException("Detail ID is null.");
			// Only Image entries load a file; a Video entry throws NullPointerException instead of
			// returning null.
			if (this.type == HotSpotDetailType.Image)
				return FileOperators.ReadHotspotImage(ID, fileName);
			else
				throw new NullPointerException("Not an Image.");
		}

	}
}
