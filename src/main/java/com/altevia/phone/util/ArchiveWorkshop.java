/*
 * Opens one archive at a time, records the entry names it holds, and answers wildcard queries over
 * that record; it also unpacks zip files to disk and picks an extraction path by file extension.
 * open fills mFiles and findFile and findSingleFile only read it, so queries made before a
 * successful open return nothing. unZipFiles stands apart and never touches mFiles. newInstance
 * also makes a randomly named working folder under the temp directory.
 */
package com.altevia.phone.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveWorkshop {
	private static final String TAG = "AlteVia";

	private Context context;
	public  static final String FILE_TYPE_ZIP = "zip";
	public  static final String FILE_TYPE_TAR = "tar";
	
	private String mWorkDir;
	// key是压缩文件路径、值是该压缩文件下的文件列表
	private Map<String, List<String> > mFiles = new HashMap<String, List<String> >();

	private ShellUtils shell; 

	private ArchiveWorkshop(Context context) {
		this.context = context;
		shell = ShellUtils.newInstance();
		
		// If FileNotFoundException is raised here, it is only printed, and construction still
		// succeeds without a working folder.
		try {
			// 创建工作目录
			mWorkDir = FileMan.getTmpDir();
			String fn = FileMan.mkRandomName(new File(mWorkDir).getAbsolutePath(), "");
			File f =  new File(mWorkDir + File.separator + fn);
			f.mkdirs();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找单个文件，匹配结果不是恰好一个时返回空串
	 * @param filter
	 * @return
	 */
	public String findSingleFile(String filter) {
		Set<String> found = findFile(filter);
		return found.size() == 1 ? found.iterator().next() : "";
	}

	/**
	 * 返回文件列表
	 * @param filter
	 * @return
	 */
	public Set<String> findFile(String filter) {
		Set<String> found = new HashSet<String>();
		
		for (String archive : mFiles.keySet()) {
			List<String> names =  mFiles.get(archive);
			for(String name : names) {
				if(StringUtil.wildcardMatch(filter, name)) {
					found.add(name);
				}
			}
		}
		return found;
	}

	public static ArchiveWorkshop newInstance(Context context){
		return new ArchiveWorkshop(context);
	}

	public void unZipFiles(String zipPath,String descDir)throws IOException{
		unZipFiles(new File(zipPath),descDir);
	}
	
	/**
	 * 将zip文件解压到指定目录
	 * @param zipFile
	 * @param descDir
	 * @throws IOException
	 */
	public void unZipFiles(File zipFile,String descDir)throws IOException{
		File pathFile = new File(descDir);         
		if(!pathFile.exists()){                                                                  
			pathFile.mkdirs();                                                                     
		}                                                                                       
		ZipFile zip = new ZipFile(zipFile);
		// basePath is canonical so that '..' segments in entry paths can be compared against it.
		String basePath = pathFile.getCanonicalPath();


		for(Enumeration<? extends ZipEntry> entries = zip.entries();entries.hasMoreElements();){
			ZipEntry entry = entries.nextElement();
			// The entry name is appended to descDir with no separator, so descDir must end with
			// '/': "/sd/out" plus "a.txt" gives "/sd/outa.txt", which fails the check below. Any
			// '*' in the joined path becomes '/'.
			String zipEntryName = entry.getName();
			//指定解压后的文件夹+当前zip文件的名称
			String outPath = (descDir+zipEntryName).replaceAll("\\*", "/");
			String entryPath = new File(outPath).getCanonicalPath();
			// "/sd/out/" plus "../x" canonicalizes to "/sd/x", which neither equals nor starts
			// with "/sd/out/", so extraction stops with an IOException, and files written for
			// earlier entries stay on disk.
			if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
				zip.close();
				throw new IOException("Entry is outside of the target dir: " + zipEntryName);
			}
			InputStream in = zip.getInputStream(entry);
			//判断路径是否存在,不存在则创建文件路径
			File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));          
			// file is the part of outPath before its last '/'. For a directory entry such as
			// "dir/" that part is the directory itself, so it is made here and the isDirectory
			// test below skips the copy.
			if(!file.exists()){                                                     
				file.mkdirs();                                                        
			}

			//判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
			if(new File(outPath).isDirectory()){                                                        
				in.close();
				continue;                                                              
			} 
			//输出文件路径信息
			MLog.i(TAG,"outPath:" + outPath);

			OutputStream out = new FileOutputStream(outPath);
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			in.close();
			out.close();
		}
		zip.close();
		MLog.i(TAG,"******************解压完毕********************");
	}

	/**
	 * 按文件名选择解压方式，始终返回-1
	 * @param path
	 */
	public int extract (String path) 
	{
		File file = new File(path);
		String fileName = file.getName();

		// The switch matches the text after the last dot, so "rom.zip" and a file named "zip" both
		// take the zip case.
		switch (fileName.substring(fileName.lastIndexOf('.') + 1)) {
		case FILE_TYPE_TAR:
			break;
		case FILE_TYPE_ZIP:
			extractZip(path);
			return -1;
			
		default:
			return -1;
		}

		// Only the tar case reaches this call.
		extractTar(path);
		return -1;
	}

	public int extractZip(String path) {
		shell.exec("", -1);
		return -2;
	}

	public int extractTar(String path) {
		return -3;
	}


	/**
	 * 打开一个文件，读取其文件列表；文件名为空时直接返回true
	 * @param fileName
	 * @return
	 */
	public boolean open(String fileName) {
		// A null or empty name leaves mFiles as it was, so queries keep answering from the archive
		// opened earlier.
		if (fileName == null || fileName.length() == 0) {
			return true;
		}
		// Cleared before the lookup, so a failed open leaves no entries and returns false.
		mFiles.clear();

		String filePath = FileMan.getInstance().
				getFilePath(fileName, FileMan.FileType.FT_Files);
		
		if (null != filePath && filePath.length() != 0) {
			// 得到解压文件列表
			List<String> list = UnPack.new_unpack(context, "").easyList(filePath, "", "");
			mFiles.put(filePath, list);
			
			return true;
		}
		
		return false;
	}
}
