/*
 * Copies and moves files and folder trees with java.io streams, reporting true only when every
 * copy succeeds. copyDir recurses through subfolders and hands a single file to copyFileToDir, and
 * every byte copy goes through copyFile. moveFile deletes the source tree only after the whole
 * copy has succeeded.
 */
package org.cocos2dx.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperator 
{
	//复制文件夹到指定目录下，包括所有文件
	//src srcDir
	//dest destDir
	static public boolean copyDir(String srcDir, String destDir) 
	{
		boolean Result = true;
		File srcdir = new File(srcDir);
		if(!srcdir.exists())
			return false;
		if(!srcdir.isDirectory())
		{
			Result = copyFileToDir(srcDir, destDir);
		}
		else 
		{
			File[] fileList = srcdir.listFiles();
			File targetDir = new File(destDir);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			for (int i = 0; i < fileList.length; i++) 
			{
				if (fileList[i].isDirectory()) 
				{
					Result &= copyDir(fileList[i].getPath() + "/", destDir + fileList[i].getName() + "/");
				} 
				else 
				{
					Result &= copyFile(fileList[i].getPath(), destDir + fileList[i].getName());
				}
			}
		}
		return Result;
	}
	
	//复制文件
	//src srcFile
	//dest destFile
	static public boolean copyFile(String srcFile,String destFile)
	{
		try (InputStream from = new FileInputStream(srcFile);
			OutputStream to = new FileOutputStream(destFile))
		{
			byte[] buffer = new byte[1024];
			int len;
			while((len = from.read(buffer)) > 0 )
			{
				to.write(buffer, 0, len);
			}
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	//复制文件到指定目录,保留原文件名
	//src srcFile
	//dest destDir
	static public boolean copyFileToDir(String srcFile,String destDir)
	{
		File fileDir = new File(destDir);
		if(!fileDir.exists())
			fileDir.mkdirs();
		String destFile = destDir + "/" + new File(srcFile).getName();
		return copyFile(srcFile, destFile);
	}
	
	//移动文件
	static public boolean moveFile(String srcFile, String destDir)
	{
		boolean flag = false;
		if(copyDir(srcFile, destDir))
		{
			deleteFile(new File(srcFile));
			flag = true;
		}
		return flag;
	}
	
	//删除文件
	static public void deleteFile(File delFile)
	{
		if (delFile.isDirectory()) 
		{
            File[] files = delFile.listFiles();
            for (File file : files) 
            {
            	deleteFile(file);
            }
		}
		
        delFile.delete();
    }
}
