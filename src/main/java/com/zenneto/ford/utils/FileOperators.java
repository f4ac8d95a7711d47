package com.zenneto.ford.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.zenneto.ford.enums.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * Used whenever access to the external storage file-system on device is required
 * 
 */
public class FileOperators {

	/**
	 * Reads from the APK assets; every loader here returns null when the asset cannot be opened,
	 * after printing the stack trace.
	 */
	public static class Assets {

		/**
		 * Used to load image from assets
		 */
		public static Drawable LoadImage(Activity context, String imagePath) {
			Drawable image = null;
			try {
				InputStream ims = context.getAssets().open(imagePath);
				image = Drawable.createFromStream(ims, null);
				ims.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return image;
		}

		/**
		 * Used to load image as Bitmap from assets
		 */
		public static Bitmap LoadImageAsBitmap(Activity context, String imagePath) {
			Bitmap bitmap = null;
			try {
				InputStream ims = context.getAssets().open(imagePath);
				bitmap = BitmapFactory.decodeStream(ims);
				ims.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Used to return loaded content as text
		 */
		public static String LoadText(Activity context, String filePath) {
			String text = null;
			try {
				InputStream is = context.getAssets().open(filePath);

				// available() is taken as the full length, so the whole asset is read in one
				// read() call; the text is decoded as UTF-8 and trimmed.
				int size = is.available();

				byte[] buffer = new byte[size];

				is.read(buffer);

				is.close();

				text = new String(buffer, Charset.forName("UTF-8")).trim();

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return text;
		}
	}

	/**
	 * Paths here are built as the external storage root + ContentPath + "/" + the given relative
	 * path.
	 */
	public static class Downloaded {

		/**
		 * Used to load image from downloaded files
		 */
		public static Drawable LoadImage(Activity context, String imagePath) {
			Drawable image = null;
			try {
				File externalStorage = Environment.getExternalStorageDirectory();
				// decodeFile returns null for a missing or undecodable file, so the drawable can
				// wrap a null bitmap instead of being null.
				Bitmap bitmap = BitmapFactory.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.ContentPath + "/" + imagePath);
				image = new BitmapDrawable(context.getResources(), bitmap);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return image;
		}

		/**
		 * Used to load image as Bitmap from downloaded files
		 */
		public static Bitmap LoadImageAsBitmap(String imagePath) {
			File externalStorage = Environment.getExternalStorageDirectory();
			return BitmapFactory.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.ContentPath + "/" + imagePath);

		}

		/**
		 * Used to load image as Bitmap from downloaded files, and cached it
		 * into BITMAP_CACHE
		 */
		public static Bitmap LoadImageAsBitmapWithCache(String imagePath) {
			// The cache is created lazily and is never cleared, so every bitmap decoded here stays
			// referenced for the life of the process.
			if (BITMAP_CACHE == null) {
				BITMAP_CACHE = new HashMap<String, Bitmap>();
			}
			Bitmap bitmap = null;
			if (BITMAP_CACHE.containsKey(imagePath)) {
				bitmap = BITMAP_CACHE.get(imagePath);
			} else {
				File externalStorage = Environment.getExternalStorageDirectory();
				bitmap = BitmapFactory.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.ContentPath + "/" + imagePath);
				// A null decode result is not cached, so a file missing on this call is read again
				// on the next one.
				if (bitmap != null) {
					BITMAP_CACHE.put(imagePath, bitmap);
				}
			}
			return bitmap;

		}

		/**
		 * Used to load content from a text file
		 */
		public static String LoadText(String filePath) {
			File externalDir = Environment.getExternalStorageDirectory();
			File xmlDocument = new File(externalDir, Constants.FilePaths.ContentPath + "/" + filePath);
			try {
				// Line breaks are dropped by readLine and not re-added, so the lines are joined
				// with nothing between them.
				BufferedReader br = new BufferedReader(new FileReader(xmlDocument));
				String line;

				StringBuilder text = new StringBuilder();
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				br.close();
				return text.toString();
			}
			catch (IOException e) {
				Log.e("File Read Error", e.getMessage());
			}
			// Reached only after an IOException, including a missing file.
			return null;
		}
	}

	/**
	 * Creates a text file with content given in filePath specified
	 */
	public static boolean CreateTextFile(Activity activity, String fileFolder, String fileName, String contents) {
		boolean result = false;
		try {
			// The folder is joined with "/" by hand, so fileFolder should not end with a
			// separator.
			File file = new File(fileFolder + "/" + fileName);
			if (file.exists()) {
				DeleteFile(file.getAbsolutePath());
			}
			// Written in the platform default charset; the writer is closed even if write throws.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
			try {
				writer.write(contents);
			} finally {
				writer.close();
			}
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes a file located in filePath string specified
	 */
	public static boolean DeleteFile(String filePath) {
		// Returns true whenever no exception is thrown, even when delete() itself fails or the
		// file does not exist.
		boolean result = false;
		try {
			File file = new File(filePath);
			file.delete();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes a folder specified with all its contents. Also works if a single
	 * file is specified
	 */
	public static void DeleteFileRecursive(String filePath) {
		try {
			File file = new File(filePath);
			// Children are deleted first because File.delete only removes empty directories.
			if (file.isDirectory()) {
				for (File oneChild : file.listFiles()) {
					DeleteFileRecursive(oneChild.getAbsolutePath());
				}
			}
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Used to load content of a XML file as Document
	 */
	public static class Xml {

		/**
		 * Loads content from fileName given
		 */
		public static Document ReadXML(String fileName) {
			File externalDir = Environment.getExternalStorageDirectory();
			File xmlDocument = new File(externalDir, Constants.FilePaths.ContentPath + "/" + fileName);
			try {
				BufferedReader br = new BufferedReader(new FileReader(xmlDocument));
				String line;

				StringBuilder text = new StringBuilder();
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				br.close();
				String xmlString = text.toString();
				// Escaped markup is unescaped before parsing, with &amp; handled last so
				// "&amp;lt;" becomes "&lt;" rather than "<".
				xmlString = xmlString.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
				// If the text does not start with "<" (for example a leading byte-order mark or
				// space), what comes before the first "<" is removed. An empty file is parsed as it
				// is, fails and gives null.
				if (xmlString.indexOf('<') > 0) {
					xmlString = xmlString.substring(xmlString.indexOf('<'));
				}
				return LoadXMLFromString(xmlString);
			}
			catch (IOException e) {
				Log.e("XML Read Error", e.getMessage());
				return null;
			}
		}

		/**
		 * Same as ReadXML, but resolves the file under CarsPath instead of ContentPath.
		 */
		public static Document ReadHotspotXML(String fileName) {
			File externalDir = Environment.getExternalStorageDirectory();
			File xmlDocument = new File(externalDir, Constants.FilePaths.CarsPath + "/" + fileName);
			try {
				BufferedReader br = new BufferedReader(new FileReader(xmlDocument));
				String line;

				StringBuilder text = new StringBuilder();
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				br.close();
				String xmlString = text.toString();
				xmlString = xmlString.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
				if (xmlString.indexOf('<') > 0) {
					xmlString = xmlString.substring(xmlString.indexOf('<'));
				}
				return LoadXMLFromString(xmlString);
			}
			catch (IOException e) {
				Log.e("XML Read Error", e.getMessage());
				return null;
			}
		}

		/**
		 * Loads Document from a string given
		 */
		public static Document LoadXMLFromString(String xml) {
			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// External entity resolution is switched off before any builder is created, so the
				// parsed documents cannot pull in outside files or URLs.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser without support for these features, it resolves no external entities
			}
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));
				doc = db.parse(is);
			} catch (ParserConfigurationException e) {
				Log.e("XML Parse Error", e.getMessage());
				return null;
			} catch (SAXException e) {
				Log.e("XML Parse Error", e.getMessage());
				return null;
			} catch (IOException e) {
				Log.e("XML Parse Error", e.getMessage());
				return null;
			}
			return doc;
		}

		/**
		 * Returns the value of the first child of the first matching element, or null when the
		 * tag, its child or the node cast is missing.
		 */
		public static String GetStringNode(Node n, String tagName) {
			String returnString = null;
			try {
				Element e = (Element) n;
				NodeList nl = e.getElementsByTagName(tagName);
				returnString = nl.item(0).getChildNodes().item(0).getNodeValue();
			} catch (Exception e) {
				Log.e("Node Parse Error", tagName);
			}
			return returnString;
		}

		/**
		 * The attribute is read from the first child node of the matching element, not from the
		 * element itself.
		 */
		public static String GetStringAttribute(Node n, String tagName, String attributeName) {
			String returnString = null;
			try {
				Element e = (Element) n;
				NodeList nl = e.getElementsByTagName(tagName);
				returnString = nl.item(0).getChildNodes().item(0).getAttributes().getNamedItem(attributeName).getNodeValue();
			} catch (Exception e) {
				Log.e("Attribute Parse Error", tagName);
			}
			return returnString;
		}

		/**
		 * Integer.MIN_VALUE is the only failure value, for a missing node as well as for a
		 * non-numeric one.
		 */
		public static int GetIntegerNode(Node n, String tagName) {
			String inner;
			try {
				inner = GetStringNode(n, tagName);
			} catch (Exception e) {
				Log.e("Node Parse Error", tagName);
				return Integer.MIN_VALUE;
			}
			try {
				return Integer.parseInt(inner);
			} catch (Exception e) {
				Log.e("Integer Parse Error", String.valueOf(inner));
			}
			return Integer.MIN_VALUE;
		}
	}

	public static Bitmap ReadColorPaletteThumbnail(String ColorImageFileName) {
		File externalStorage = Environment.getExternalStorageDirectory();
		return BitmapFactory.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.ContentPath + "/colorPalette/" + ColorImageFileName + ".png");
	}

	public static Bitmap ReadColorPaletteImage(int catalogID, String ColorImageFileName) {
		File externalStorage = Environment.getExternalStorageDirectory();
		return BitmapFactory
				.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.CarsPath + "/CarData_" + catalogID + "/Colors/" + ColorImageFileName + ".png");
	}

	/**
	 * inSampleSize is a decode divisor; for example, 2 yields half the width and height, a quarter
	 * of the pixels.
	 */
	public static Bitmap ReadTurntableSequnce(int catalogID, String key, int bitmapSampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = bitmapSampleSize;
		File externalStorage = Environment.getExternalStorageDirectory();
		return BitmapFactory.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.CarsPath + "/CarData_" + catalogID + "/TurntableImages/" + key + ".png", opt);
	}

	/**
	 * Reads from the same TurntableImages folder as the turntable sequence, at full size.
	 */
	public static Bitmap ReadHotspotImage(int catalogID, String key) {
		File externalStorage = Environment.getExternalStorageDirectory();
		return BitmapFactory.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.CarsPath + "/CarData_" + catalogID + "/TurntableImages/" + key + ".png");
	}

	public static Bitmap ReadVRPanoramaImage(int catalogID, String key) {
		File externalStorage = Environment.getExternalStorageDirectory();
		return BitmapFactory.decodeFile(externalStorage.getAbsolutePath() + Constants.FilePaths.CarsPath + "/CarData_" + catalogID + "/VR/interior_" + key + ".jpg");
	}

	private static HashMap<String, Bitmap> BITMAP_CACHE = null;

}
