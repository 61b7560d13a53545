/*
 * Reads a cached text file from a path built as memoryDir + "t_" + tabID + separator + "c_" + cid
 * + separator + curDate, and returns its contents decoded as UTF-8. For example, tabID 2 and cid 7
 * on a "/" separator give memoryDir + "t_2/c_7/" + curDate.
 */
package com.brilelin.tao.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public final class CacheFileReader
{
	public static String readCache(int tabID, int cid, String curDate)
	{
		StringBuffer str = new StringBuffer();

		String dir = DeviceUtils.memoryDir;
		dir += "t_";
		dir += tabID;
		dir += File.separator;
		dir += "c_";
		dir += cid;
		dir += File.separator;
		dir += curDate;

		//你要读取的文件路径
		String filePath = dir;
		File file = null;

		if(FileUtil.exists(filePath))
		{
			long size = (filePath == null) ? 0 : new File(filePath).length();
			// A missing or zero-length file skips the read entirely, so the empty buffer turns
			// into a null result below.
			if(size > 0)
			{
				file = new File(filePath);

				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(file);

					//存放文件的字节容器
					byte[] buffer = new byte[fis.available()];
					// The buffer is sized from available() and filled by this single read call;
					// only a positive count is decoded.
					int readSize = 0;
					readSize = fis.read(buffer);
					if(readSize > 0)
					{
						String readLog = "readsize:" + readSize;
						DeviceUtils.log(readLog);

						String strTemp = EncodingUtils.getString(buffer, "UTF-8");
						if(!DeviceUtils.isEmpty(strTemp))
						{
							str.append(strTemp);
						}
					}
				}
				catch(Exception e)
				{
					// Any read failure is only printed, and the method then returns null.
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if(fis != null)
							fis.close();
					}
					catch(IOException e)
					{
					}
				}
			}
		}

		String strRet = str.toString();

		// Empty text becomes null, so callers test only for null.
		if(DeviceUtils.isEmpty(strRet))
			strRet = null;

		return strRet;
	}
}
