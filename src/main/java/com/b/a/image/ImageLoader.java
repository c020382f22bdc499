/*
 * Builds resource paths for PNG images under a fixed directory prefix and creates MIDP images from
 * them, turning empty names and load failures into null. loadImages applies the same rules to each
 * element.
 */
package com.b.a.image;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 图片加载器
 * 
 */
public final class ImageLoader {

	private static String resourcePrefix = "/p240/";

	/**
	 * 加载图片
	 * 
	 * @param resource
	 *            指图片文件名称（不为空）
	 * @return 如果路径为空，返回null
	 */
	public static Image loadImage(String resource) {
		if (resource != null && 0 < resource.length()) {
			return loadResource(resource);
		}
		return null;
	}

	/**
	 * 加载资源
	 * 
	 * @param resource
	 *            指资源文件名称（不为空）
	 * @return Image
	 */
	private static Image loadResource(String resource) {
		Image image = null;
		try {
			// Names already under the prefix are kept as given and others get it, e.g. "/icon"
			// becomes "/p240/icon" and then "/p240/icon.png".
			String src = resource == null ? null : resource.startsWith(resourcePrefix)? resource: addResourcePrefix(resource);
			if(src != null && !src.endsWith(".png")) {
				src += ".png";
			}
			image = Image.createImage(src);
		} catch (IOException e) {
		}
		return image;
	}
	
	private static String addResourcePrefix(String path) {
		String result = path;
		// Drops one leading slash so the joined path has no double slash.
		if (result.startsWith("/")) {
			result = result.substring(1);
		}
		return new StringBuffer(resourcePrefix).append(result).toString();
	}

	public final static Image[] loadImages(String[] resources) {
		Image[] images = null;
		if (resources != null && 0 < resources.length) {
			images = new Image[resources.length];
			for (int i = 0, size = resources.length; i < size; i++) {
				images[i] = loadImage(resources[i]);
			}
		}
		return images;
	}
}
