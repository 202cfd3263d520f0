/*
 * Static helpers over java.io.File and the Android AssetManager that take string paths; a null or
 * empty path does nothing, or gives false or 0. Folder work recurses: sizes add up across
 * subfolders, deletion removes children before their parent, and clearing deletes a folder and
 * then recreates it. getAssetsFiles walks the packaged assets to a chosen depth and returns file
 * paths. No state is kept between calls.
 */
package org.cocos2dx.ext;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 文件管理类.
 */

public class FileManager 
{
	/**
	 * Despite the name, the result is the app's internal files directory from the Cocos2dxActivity
	 * context. It is created if missing and returned with a trailing separator, so "/x/files"
	 * becomes "/x/files/" and callers can append a file name directly.
	 */
	public static String GetSDCardDirectory()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			isHasSdcard();
		}
		
		String fileString = Cocos2dxActivity.getContext().getFilesDir().getPath();
		FileManager.CreateFileFolders(fileString);
		if(fileString.length() == 0)
		{
			fileString = "";
		}
		else if(fileString.charAt(fileString.length() - 1) != '/')
		{
			fileString += File.separator;
		}
		
		return fileString;
	}
	
	/**
	 * Creates one level only, because mkdir fails when the parent is missing. Returns true when
	 * the path already exists, whatever kind of entry it is, and false for null or empty input or
	 * a failed creation.
	 */
	public static boolean CreateFileFolder(String fileFolder)
	{
		boolean result = false;
		
		if(fileFolder != null && !"".equals(fileFolder))
		{
			File dirFirstFile = new File(fileFolder);
			
			if(dirFirstFile != null && !dirFirstFile.exists())
			{
				result = dirFirstFile.mkdir();
			}
			else
			{
				return true;
			}
		}
		
		return result;
	}
	
	/**
	 * Same contract as CreateFileFolder, but mkdirs also creates every missing parent.
	 */
	public static boolean CreateFileFolders(String fileFolder)
	{
		boolean result = false;
		
		if(fileFolder != null && !"".equals(fileFolder))
		{
			File dirFirstFile = new File(fileFolder);
			
			if(dirFirstFile != null && !dirFirstFile.exists())
			{
				result = dirFirstFile.mkdirs();
			}
			else
			{
				return true;
			}
		}
		
		return result;
	}
	
	public static boolean isHasSdcard()
	{
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	public static long getFileSize(String strFile)
	{
		long fileSize = 0;
		if( strFile != null && !"".equals(strFile) )
		{
			File f = new File(strFile);
			fileSize = f.length();
		}
		return fileSize;
	}
	
	/**
	 * Adds up file lengths depth first; a folder holding a.txt (10 bytes) and sub/b.txt (5 bytes)
	 * gives 15.
	 */
	public static long getFileFolderSize(String strFolder) 
	{
		long s = 0;
		if( strFolder != null && !"".equals(strFolder) )
		{
			File f = new File(strFolder);
			File[] flist = f.listFiles();
			// listFiles gives null for a missing path or a plain file, which count as 0.
			for (int i = 0; flist != null && i < flist.length; i++) 
			{
				if (flist[i].isDirectory()) 
				{
					s = s + getFileFolderSize(flist[i].getAbsolutePath());
				} 
				else 
				{
					s = s + flist[i].length();
				}
			}
		}
		
		return s;
	}
	
	public static void DeleteFile(String strPath)
	{
		if(strPath != null && !"".equals(strPath))
		{
			File f = new File(strPath);
			if(f.isFile())
			{
				f.delete();
			}
		}
	}
	
	/**
	 * Children go first because File.delete cannot remove a non-empty directory; a plain file path
	 * is deleted directly.
	 */
	public static void DeleteDirectory(String strPath)
	{
		if(strPath != null && !"".equals(strPath))
		{
			File file = new File(strPath);
			if(file.isFile())
			{
				file.delete();
			}
			
			if(file.isDirectory())
			{
				File[] childFiles = file.listFiles();
				if (childFiles == null || childFiles.length == 0)
				{
					file.delete();
					return;
				}
				for (int i = 0; i < childFiles.length; i++)
				{
					DeleteDirectory(childFiles[i].getAbsolutePath());
				}
				file.delete();
			}
		}
	}
	
	/**
	 * Only an existing directory is touched, and it ends up empty at the same path.
	 */
	public static void ClearDirectory(String strPath)
	{
		if(strPath != null && !"".equals(strPath))
		{
			if(IsDirectory(strPath))
			{
				DeleteDirectory(strPath);
				CreateFileFolders(strPath);
			}
		}
	}
	
	public static boolean IsDirectory(String strPath)
	{
		if(strPath != null && !"".equals(strPath))
		{
			File file = new File(strPath);
			if(file.isDirectory() && file.exists())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns asset paths joined with "/" as an Object array of Strings, or null only for a null
	 * path. A recursion of -1 walks the whole tree; otherwise each level lowers it by one, and at
	 * 0 only entries that list no children are kept. With recursion 0 on "a" holding x.png and a
	 * non-empty folder d, the result is ["a/x.png"]. An IOException is printed and the paths
	 * gathered so far are returned.
	 */
	public static Object[] getAssetsFiles(String path,int recursion)
	{
		if(path != null)
		{
			AssetManager asset = Cocos2dxActivity.getContext().getAssets();
			List<String> strlist = new ArrayList<String>();
			Object[] rec = null;
			try
			{
				String[] strResult = asset.list(path);
				if(strResult != null)
				{
					for (String str : strResult)
					{
						if (str == null)
						{
							continue;
						}
						String newStr = path + "/" + str;
						if (recursion == -1 || recursion - 1 >= 0)
						{
							rec = getAssetsFiles(newStr, recursion == -1 ? -1 : (recursion - 1));
							if (rec != null && rec.length > 0)
							{
								for (Object obj : rec)
								{
									if (obj == null)
									{
										continue;
									}
									String s = (String)obj;
									strlist.add(s);
								}
							}
							else
							{
								// an entry without children is treated as a file
								rec = getAssetsFiles(newStr,1);
								
								if(rec == null || rec.length == 0)
								{
									strlist.add(newStr);
								}
							}
						}
						else if(recursion == 0)
						{
							// Depth is used up, so a probe with depth 1 decides whether the entry
							// has children, and only entries without children are reported.
							rec = getAssetsFiles(newStr,1);
							
							if(rec == null || rec.length == 0)
							{
								strlist.add(newStr);
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return strlist.toArray();
		}
		return null;
	}
}
