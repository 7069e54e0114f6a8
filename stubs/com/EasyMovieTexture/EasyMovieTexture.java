package com.EasyMovieTexture;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the movie-texture plug-in, which no registry serves: only its cache of downloaded
 * files, keyed by the url hash that names the file.
 */
public class EasyMovieTexture {

	public static class DownloadedFile {
		public static Map<String, String> downloadedFiles = new HashMap<String, String>();
	}
}
