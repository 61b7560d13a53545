package com.brilelin.tao.cache;

import java.io.File;

public final class FileUtil
{
	/**
	 * Null-safe: a null path does not exist.
	 */
	public static boolean exists(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * Creates the directory and its parents when missing.
	 */
	public static boolean ensureDirectory(String dirPath)
	{
		File dir = new File(dirPath);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Deletes the contents of the directory recursively and keeps the directory itself.
	 */
	public static void deleteDir(String dirPath)
	{
		if (dirPath == null)
		{
			return;
		}
		File[] files = new File(dirPath).listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				deleteDir(file.getAbsolutePath());
			}
			file.delete();
		}
	}
}
