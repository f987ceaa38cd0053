/*
 * Builds lists of photo templates from JSON and turns a downloaded template folder into editable
 * styles with image and text layers. The remix list comes from a bundled asset and the main list
 * from a URL; both become `Template` entries whose zip URL is base URL plus relative path.
 * `resolveSceneTemplates` then swaps each scene-maker entry for its parsed local copy when that
 * entry's folder exists. `loadLocalTemplate` reads `template.txt` from that folder through
 * `parseTemplate`, `parseObjects` and the per-layer parsers, then makes relative asset paths
 * absolute. `loadStyleWithPhoto` puts a user photo into the first style and registers the result
 * with the shared `TemplateManager`.
 */
package com.km.camera3d.crazaart.jsonutil;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.km.camera3d.common.CameraMode;
import com.km.camera3d.crazaart.data.storage.TemplateStorage;
import com.km.aicut.utils.NetworkUtils;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.crazaart.util.TemplatePrefs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader {

	private static String fixUrlScheme(String url) {
        // Normalize common typos like "http:/" or "https:/" (missing second slash)
        // Only replace when it's not already correct to avoid duplicating
        if (url.contains("https://") || url.contains("http://")) {
            return url;
        }
        if (url.contains("https:/") || url.contains("http:/")) {
            return url.replace("https:/", "https://").replace("http:/", "http://");
        }
        return url;
    }

	/**
	 * Reads `remix_photos.json` from the app assets, not from the network. A JSON error stops the
	 * loop, so entries parsed before it are kept and later ones are lost.
	 */
	public static ArrayList<Template> loadRemixTemplates(Context context,String url) {
		ArrayList<Template> crazaarts = new ArrayList<Template>();
		String jsonText = null;
		try {
			jsonText = readAssetText(context, "remix_photos.json");

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			// An empty string here comes from a missing asset (IOException above leaves null) or
			// an empty file; either way the result is an empty list.
			if (!TextUtils.isEmpty(jsonText)) {
				JSONObject root = new JSONObject(jsonText);
				JSONArray array = root.getJSONArray("crazaart");
				String baseUrl = root.getString("base_url");
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					String thumbnailUrl = temp.getString("thumbnail_url");
					String serverUrl = temp.getString("server_template_zip_url");
					// The category is a string resource name; resolve it to its text
					String category = getStringByName(context, temp.getString("category"));
					String type = temp.getString("type");
					boolean isProTemp = false;
					boolean isServerTemp = false;
					int templateId = 0;
					// The three flags below are optional in the JSON and default to false, false
					// and 0.
					if(temp.has("isProTemp")){
						isProTemp = temp.getBoolean("isProTemp");
					}
					if(temp.has("isServerTemp")){
						isServerTemp = temp.getBoolean("isServerTemp");
					}
					if(temp.has("template")){
						templateId = temp.getInt("template");
					}
					// `similar` is required; each element must be a JSON integer for the `Integer`
					// cast.
					JSONArray similarArray = temp.getJSONArray("similar");
					int[] similar = new int[similarArray.length()];
					for (int j = 0; j < similarArray.length(); j++) {
						similar[j] = (Integer)similarArray.get(j);
					}
					String fullUrl = fixUrlScheme(baseUrl + "/" + serverUrl);
					Template crazaart = new Template();
					crazaart.setThumbnailUrl(thumbnailUrl);
					crazaart.setTemplateId(templateId);
					crazaart.setServerUrl(fullUrl);
					crazaart.setLocal(false);
					crazaart.setServerTemp(isServerTemp);
					crazaart.setCategory(category);
					crazaart.setType(type);
					crazaart.setSimilar(similar);
					crazaart.setPro(isProTemp);
					crazaarts.add(crazaart);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resolveSceneTemplates(context, crazaarts);
	}
	/**
	 * Returns an empty list at once when offline. Online, it fetches the JSON and only then
	 * resolves scene-maker entries against downloaded folders.
	 */
	public static ArrayList<Template> fetchTemplates(Context context, String url) {
		ArrayList<Template> crazaarts = new ArrayList<Template>();

		if (NetworkUtils.isNetworkAvailable(context)) {
			String jsonText = null;
			try {
				// If the read throws, the timestamp and cache lines below are skipped, so a failed
				// fetch leaves the previous cache and update time in place.
				jsonText = readUrlText(context, url);
				// Persist last update time and cache the JSON
				TemplatePrefs.setLastUpdateTime(context, System.currentTimeMillis());
				TemplatePrefs.setCachedJson(context, jsonText);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(jsonText)) {
					JSONObject root = new JSONObject(jsonText);
					JSONArray array = root.getJSONArray("crazaart");
					String baseUrl = root.getString("base_url");

					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = array.getJSONObject(i);
						String thumbnailUrl = temp.getString("thumbnail_url");
						String serverUrl = temp
								.getString("server_template_zip_url");
						String category = temp.getString("category");
						String type = temp.getString("type");
						boolean isProTemp = false;
						boolean isServerTemp = false;
						if(temp.has("isProTemp")){
							isProTemp = temp.getBoolean("isProTemp");
						}
						if(temp.has("isServerTemp")){
							isServerTemp = temp.getBoolean("isServerTemp");
						}
						// Unlike the remix list, no "/" is inserted, so `base_url` must end with
						// one or the path must start with one.
						String fullUrl = fixUrlScheme(baseUrl + serverUrl);
						Template crazaart = new Template();
						crazaart.setThumbnailUrl(thumbnailUrl);
						crazaart.setServerUrl(fullUrl);
						crazaart.setLocal(false);
						crazaart.setServerTemp(isServerTemp);
						crazaart.setCategory(category);
						crazaart.setType(type);
						// The base URL is kept on the entry so `loadLocalTemplate` can carry it
						// over to the parsed copy.
						crazaart.setBaseUrl(baseUrl);
						crazaart.setPro(isProTemp);
						crazaarts.add(crazaart);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		      return resolveSceneTemplates(context, crazaarts);
		}

		      return crazaarts;
	}

	private static String getStringByName(Context context, String name){
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(name, "string", packageName);
		return context.getString(resId);
	}

	/**
	 * Loads the template's local copy and uses only its first style. `TemplateManager` is reset
	 * before the style is inspected, so the earlier template is cleared even when this style has
	 * no objects.
	 */
	public static TemplateStyle loadStyleWithPhoto(Context context,Template template, String path) {
		Template temp = loadLocalTemplate(context,template);

		TemplateManager.getInstance().reset();

		List<TemplateStyle> styles = temp.getStyles();

		TemplateStyle style = styles.get(0);
		if (style != null && style.getObjects() != null
				&& style.getObjects().size() > 0) {
			for (int i = 0; i < style.getObjects().size(); i++) {
				// Every object in the style is treated as an image layer here.
				ImageObjectTemplate object = (ImageObjectTemplate) style
						.getObjects().get(i);
				// Only layers flagged `isSwapPhoto` take the user's photo, and a null path leaves
				// every layer's bundled image.
				if ((object.isSwapPhoto()) && path != null) {
					object.setImagePath(path);
				}

			}
			// The template and style are registered only when the style has at least one object;
			// otherwise the caller still gets the style, but the manager stays empty.
			TemplateManager.getInstance().setTemplate(temp);
			TemplateManager.getInstance().setTemplateStyle(style);

		}
		return style;

	}

	/**
	 * Every key except `isSwapPhoto` is required and throws JSONException when absent.
	 */
	private static ImageObjectTemplate parseImageObject(JSONObject temp)
			throws JSONException {
		String path = temp.getString("imagepath");
		String position = temp.getString("position");
		// `position` is four whitespace-separated integers x y w h, e.g. "10 20 300 400" gives
		// x=10, y=20, w=300, h=400. Fewer tokens throw NoSuchElementException, and non-numbers
		// throw NumberFormatException.
		StringTokenizer tokens = new StringTokenizer(position);
		int x = Integer.parseInt(tokens.nextToken());
		int y = Integer.parseInt(tokens.nextToken());
		int w = Integer.parseInt(tokens.nextToken());
		int h = Integer.parseInt(tokens.nextToken());
		// `scale` is stored as a JSON string, e.g. "1.5", and parsed here.
		float scale = Float.parseFloat(temp.getString("scale"));
		int rotation = temp.getInt("rotation");
		int opacity = temp.getInt("opacity");
		boolean lock = temp.getBoolean("lock");
		boolean editable = temp.getBoolean("editable");
		boolean isBackground = temp.getBoolean("isBackground");
		boolean isSwapPhoto = false;
		if (temp.has("isSwapPhoto")) {
			isSwapPhoto = temp.getBoolean("isSwapPhoto");
		}

		ImageObjectTemplate tObj = new ImageObjectTemplate();
		tObj.setImagePath(path);
		tObj.setX(x);
		tObj.setY(y);
		tObj.setWidth(w);
		tObj.setHeight(h);
		tObj.setScale(scale);
		tObj.setRotation(rotation);
		tObj.setOpacity(opacity);
		tObj.setLocked(lock);
		tObj.setEditable(editable);
		tObj.setBackground(isBackground);
		tObj.setSwapPhoto(isSwapPhoto);
		return tObj;

	}

	/**
	 * Shares the geometry keys and position format with the image parser. The text styling comes
	 * from a nested `paint` object.
	 */
	private static TextObjectTemplate parseTextObject(JSONObject temp)
			throws JSONException {
		String position = temp.getString("position");
		StringTokenizer tokens = new StringTokenizer(position);
		int x = Integer.parseInt(tokens.nextToken());
		int y = Integer.parseInt(tokens.nextToken());
		int w = Integer.parseInt(tokens.nextToken());
		int h = Integer.parseInt(tokens.nextToken());
		float scale = Float.parseFloat(temp.getString("scale"));
		int rotation = temp.getInt("rotation");
		int opacity = temp.getInt("opacity");
		boolean lock = temp.getBoolean("lock");
		boolean editable = temp.getBoolean("editable");
		boolean isBackground = temp.getBoolean("isBackground");

		String text = temp.getString("textcontent");
		JSONObject paint = temp.getJSONObject("paint");
		String font = paint.getString("font");
		// `Color.parseColor` takes forms such as "#RRGGBB", "#AARRGGBB" or a color name, and
		// throws IllegalArgumentException for anything else.
		int color = Color.parseColor(paint.getString("color"));
		int size = paint.getInt("size");
		// The paint opacity is kept apart from the layer opacity read above.
		int tOpacity = paint.getInt("opacity");
		
		TextObjectTemplate tTxt =  new TextObjectTemplate();
		tTxt.setText(text);
		tTxt.setX(x);
		tTxt.setY(y);
		tTxt.setWidth(w);
		tTxt.setHeight(h);
		tTxt.setScale(scale);
		tTxt.setRotation(rotation);
		tTxt.setOpacity(opacity);
		tTxt.setLocked(lock);
		tTxt.setEditable(editable);
		tTxt.setBackground(isBackground);
		tTxt.setFont(font);
		tTxt.setColor(color);
		tTxt.setTextSize(size);
		tTxt.setPaintOpacity(tOpacity);
		
		return tTxt;
		
	}

	/**
	 * Builds a new list in the same order. Each scene-maker entry is replaced by
	 * `loadLocalTemplate`'s result, which is the parsed folder copy or the same entry when no
	 * folder exists; other types pass through.
	 */
	private static ArrayList<Template> resolveSceneTemplates(Context context,List<Template> templates) {
		ArrayList<Template> temps = new ArrayList<Template>();
		for (Iterator<Template> iterator = templates.iterator(); iterator
				.hasNext();) {
			Template template = iterator.next();
			if (template.getType().equals(CameraMode.SCENE_MAKER.toString())) {
					Template  t = loadLocalTemplate(context,template);
				    temps.add(t);
			} else {
				temps.add(template);
			}

		}
		      return temps;
	}

	/**
	 * A `type` containing "image" is checked first, so a value containing both words becomes an
	 * image layer. Types matching neither are dropped, and layer order is kept.
	 */
	private static List<Object> parseObjects(JSONArray jObjects)
			throws JSONException {
		List<Object> objects = new ArrayList<Object>();
		for (int j = 0; j < jObjects.length(); j++) {
			JSONObject temp = jObjects.getJSONObject(j);
			if (temp != null) {
				String type = temp.getString("type");
				if (type != null && (type.contains("image") )) {
					ImageObjectTemplate tObj = parseImageObject(temp);
					objects.add(tObj);
				} else if (type != null && type.contains("text")) {
					TextObjectTemplate tTxt = parseTextObject(temp);
					objects.add(tTxt);
				}
			}
		}
		return objects;
	}

	/**
	 * Returns null for null input, and also when `templatesstyle` is empty, since no `Template` is
	 * created then. All four top-level strings and the array are required.
	 */
	private final static Template parseTemplate(String jsonString)
			throws JSONException {
		Template template = null;
		if (jsonString == null) {
			return null;
		}
		JSONObject root = new JSONObject(jsonString);
		String category = root.getString("category");
		String previewImg = root.getString("preview_img");
		String thumbnail_before = root.getString("thumbnail_before");
		String thumbnail_after = root.getString("thumbnail_after");

		JSONArray jTemplatesStyle = root.getJSONArray("templatesstyle");

		if (jTemplatesStyle != null && jTemplatesStyle.length() > 0) {
			template = new Template();
			template.setCategory(category);
			template.setThumbnailUrl(previewImg);
			template.setThumbnailAfter(thumbnail_after);
			template.setThumbnailBefore(thumbnail_before);
			for (int i = 0; i < jTemplatesStyle.length(); i++) {
				JSONObject temp = jTemplatesStyle.getJSONObject(i);
				String type = temp.getString("type");
				// Only styles whose type is "portrait" in any letter case are kept, and only when
				// their `imageObject` array is non-empty.
				if (type.equalsIgnoreCase("portrait")) {
					int width = temp.getInt("width");
					int height = temp.getInt("height");
					String previewImgUrl = temp.getString("preview_img_url");
					JSONArray jObjects = temp.getJSONArray("imageObject");
					if (jObjects != null && jObjects.length() > 0) {

						TemplateStyle tStyle = new TemplateStyle();
						tStyle.setWidth(width);
						tStyle.setHeight(height);
						tStyle.setType(type);
						tStyle.setPreviewImgUrl(previewImgUrl);
						List<Object> objects = parseObjects(jObjects);
						tStyle.setObjects(objects);
						template.addStyle(tStyle);
					}

				}
			}
		}
		return template;
	}

	/**
	 * Lines are joined with no separator, which JSON text tolerates between tokens. An IOException
	 * during reading is logged, and the text read so far is returned.
	 */
	private final static String readAssetText(Context context, String filePath)
			throws IOException {
		InputStream is = context.getAssets().open(filePath);
		BufferedReader reader = null;
		String str = "";
		try {

			reader = new BufferedReader(new InputStreamReader(is));

			String line = reader.readLine();
			while (line != null) {
				str += line;
				line = reader.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * A missing file throws FileNotFoundException from the constructor, before the try, so nothing
	 * needs closing. Errors after that are logged, and the partial text is returned.
	 */
	private final static String readFileText(Context context, String filePath)
			throws FileNotFoundException {
		InputStream is = null;

		is = new FileInputStream(filePath);
		BufferedReader reader = null;
		String str = "";
		try {

			reader = new BufferedReader(new InputStreamReader(is));

			String line = reader.readLine();
			while (line != null) {
				str += line;
				line = reader.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	private final static String readUrlText(Context context, String url)
			throws IOException {
		URL feedUrl = new URL(url);
		URLConnection connection = feedUrl.openConnection();
		connection.connect();
		int fileSize = connection.getContentLength();
		// The connection stream gets an 8 KB buffer.
		InputStream is = new BufferedInputStream(connection.getInputStream(), 8192);

		BufferedReader reader = null;
		String str = "";
		try {

			reader = new BufferedReader(new InputStreamReader(is));

			String line = reader.readLine();
			while (line != null) {
				str += line;
				line = reader.readLine();
			}
			// The whole response body goes to the log.
			Log.e("RV", str);
		} catch (IOException e) {
			e.printStackTrace();
			// A read cut off partway fails the fetch instead of giving partial text.
			throw e;
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * The folder is found from the entry's server URL. It is used only if it exists as a directory
	 * holding `template.txt`. On any read or JSON error the passed entry is returned unchanged.
	 */
	public static Template loadLocalTemplate(Context context, Template template) {
		File file = TemplateStorage.getTemplateDir(context, template.getServerUrl());
		if (file != null && file.exists() && file.isDirectory()) {
			String path = new File(file, "template.txt").getPath();
			try {
				String jsonText = readFileText(context, path);
				Template t = parseTemplate(jsonText);

				// The parsed file has no list-level fields, so type, flags, ids, `similar` and
				// URLs are copied from the list entry. The list's thumbnail replaces the file's
				// `preview_img`.
				t.setType(template.getType());
				t.setThumbnailUrl(template.getThumbnailUrl());
				t.setThumbnailBefore(file + File.separator+ t.getThumbnailBefore());
				t.setThumbnailAfter(file + File.separator + t.getThumbnailAfter());
				// This must run exactly once per parsed template, since each call prefixes the
				// paths again.
				fixFilePaths(file, t);
				t.setLocal(true);
				t.setServerTemp(template.isServerTemp());
				t.setBaseUrl(template.getBaseUrl());
				t.setTemplateId(template.getTemplateId());
				t.setSimilar(template.getSimilar());
				t.setServerUrl(template.getServerUrl());
				return t;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return template;
	}

	private static void fixFilePaths(File parent, Template t) {
		t.setThumbnailUrl(t.getThumbnailUrl());
		List<TemplateStyle> styles = t.getStyles();
		for (Iterator<TemplateStyle> iterator = styles.iterator(); iterator
				.hasNext();) {
			TemplateStyle style = iterator.next();
			style.setPreviewImgUrl("file://"+parent+"/"+style.getPreviewImgUrl());
			List<Object> objects = style.getObjects();
			for (Iterator<Object> objectIterator = objects.iterator(); objectIterator.hasNext();) {
				Object ob = objectIterator.next();
				if (ob instanceof ImageObjectTemplate){
					ImageObjectTemplate imageObject = (ImageObjectTemplate)ob;
					imageObject.setImagePath("file://"+parent+"/"+ imageObject.getImagePath());
				}
				
			}

		}
	}

}
