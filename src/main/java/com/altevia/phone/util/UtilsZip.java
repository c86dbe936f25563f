/*
 * Reads and extracts zip archives by running a bundled unzip binary through ShellUtils, with
 * java.util.zip as a listing fallback. open must run first: it tests the archive, stores the name
 * and password, and fills mFileList, which exists, isDir, list and findFile search; extract and
 * extract2 reuse the stored name and password. Every shell call gets its binary from getUnzipPath
 * and wraps arguments with shellQuote. compress independently writes a single-entry zip.
 */
package com.altevia.phone.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class UtilsZip extends UnPack {
	String mPassword = "";
	String mFileName;
	List<FileInfo> mFileList = new ArrayList<>();
	String mType;
	public UtilsZip(Context context) {
		super(context);
		
	}

	@Override
	public boolean open(String file, String password) {
		// checkType gives "" when unzip cannot read the file and "encrypted" when the password is
		// rejected; both fail open with the matching mLastError.
		mType = checkType(file, password);
		mFileName=file;
		mPassword=password;
		if (mType.length()<=0) {
			mLastError=ErrDef.ErrorCode.UnSupportArchivedFile;
			return false;
		}else if(mType=="encrypted"){
			mLastError=ErrDef.ErrorCode.WrongPassword;
			return false;
		}
		String uzip = getUnzipPath();
		ShellUtils shellUtils = ShellUtils.newInstance();
		// -Z runs unzip in zipinfo mode: a two-line header, one line per entry, then a totals
		// line.
		String cmd = uzip + " -Z " + shellQuote(file);
		ShellUtils.CommandResult result = shellUtils.exec(cmd, true, true,
				600);
		String out = result.msg();
		if (result.result != 0 || out==null || out.length()<=0)
			return false;
		String[] lst = out.split("\n");
		// Only indexes 2 to length-2 are entries; with two entries the output has five lines and i
		// takes 2 and 3. A leading "d" marks a directory and the last whitespace-separated field
		// is the path.
		for (int i = 2; i < lst.length-1; i++) {
			FileInfo fi = new FileInfo();
			String line = lst[i].trim();
			String lineArray[] = line.split("\\s+");
			fi.isDir = lineArray[0].trim().startsWith("d");
			fi.path = lineArray[lineArray.length - 1].trim();
			mFileList.add(fi);
		}
		// An empty shell listing triggers a second read with java.util.zip; a ZipException or
		// IOException leaves the list empty and open returns false.
		if (mFileList.size() == 0) {
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(new File(file));

				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					FileInfo fi = new FileInfo();
					fi.isDir = entry.isDirectory();
					fi.path = entry.getName();
					mFileList.add(fi);
				}
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		if (mFileList.size() > 0) {
			return true;
		}
		return false;
	}

	class FileInfo {
		String path;
		boolean isDir;
	}

	@Override
	public void close() {
		
	}

	@Override
	public boolean exists(String file) {
		// Backslashes become forward slashes to match zip entry names; the comparison is exact.
		file = file.replace("\\", "/");
		for (FileInfo fi : mFileList) {
			if (fi.path.equals(file)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDir(String file) {
		file = file.replace("\\", "/");
		for (FileInfo fi : mFileList) {
			if (fi.path.equals(file)) {
				return fi.isDir;
			}
		}
		return false;
	}

	@Override
	public String getType() {
		return mType;
	}
	@Override
	public boolean extract(String targetFolder, String param) {
		ShellUtils shellUtils = ShellUtils.newInstance();
		String uzip = getUnzipPath();
		// -o overwrites existing files and -P passes the stored password; param is appended
		// unquoted, so it can hold several names or options.
		String cmd = uzip + " -oP " + shellQuote(mPassword) + " " + shellQuote(mFileName) + " " + param + " -d "
				+ shellQuote(targetFolder);
		ErrDef.ErrorCode err=ErrDef.ErrorCode.NoError;
		ShellUtils.CommandResult result=shellUtils.exec(cmd , true,  600);
		if(result!=null){
			String msg=result.msg();
			// On a nonzero exit the error stream is searched instead of standard output.
			if(result.result!=0){
				
				msg=result.errorMsg;
			}
			if(msg.contains("incorrect password")){
				err=ErrDef.ErrorCode.WrongPassword;
			}
			// This check comes last, so it wins over a wrong-password match; any other nonzero
			// exit, or a null result, gives UndefError.
			if(msg.contains("cannot find zipfile")){
				err=ErrDef.ErrorCode.UnSupportArchivedFile;
			}
			if(result.result!=0&&err==ErrDef.ErrorCode.NoError){
				err=ErrDef.ErrorCode.UndefError;
			}
		}else{
			err=ErrDef.ErrorCode.UndefError;
		}
		mLastError=err;
		if(err!=ErrDef.ErrorCode.NoError)return false;
		return true;
	}
	public List<String> extract2(String targetFolder, String param) {
		List<String> sl=new ArrayList<>();
		String uzip=getUnzipPath();
		ShellUtils shellUtil = ShellUtils.newInstance();
		String cmd = uzip + " -oP " + shellQuote(mPassword) + " " + shellQuote(mFileName) + " " + param + " -d "
				+ shellQuote(targetFolder);
		MShellExecListener shellExecListener = new MShellExecListener();
		final ShellUtils.CommandResult result = shellUtil.exec(cmd,
				true, true, 600,
				shellExecListener);
		
		if (result.result == 0) {
			String msg=result.msg();
			String[] lst=msg.split("\n");
			for (int i = 1; i < lst.length; i++) {
				String line=lst[i];
				String lineArray[] = line.trim().split("\\s+");
				String name=lineArray[lineArray.length-1].trim();
				sl.add(name);
			}
			
		}
		return sl;
	}
	public List<String> listAll(String mPackagePath) {
		List<String> list = new ArrayList<String>();
		ShellUtils shellUtils = ShellUtils.newInstance();
		String uzip = getUnzipPath();
		// The shell drops the empty quotes, leaving the same -Z listing as open. Returns null when
		// unzip prints nothing.
		String cmd = uzip + " -Z"+"\"\" " + shellQuote(mPackagePath);
		ShellUtils.CommandResult result = shellUtils.exec(cmd, true,
				600);
		String msg = result.msg();
		if (msg!=null&&msg.length()>0){
			String lst[] = msg.split("\n");
			for (int i = 2; i < lst.length - 1; i++) {
				String line = lst[i];
				String lineArray[] = line.trim().split("\\s+");
				String path = lineArray[lineArray.length - 1].trim();
				list.add(path);
			}
		} else {
			list = null;
		}
		return list;
	}
	@Override
	public List<String> list(String param) {
		List<String> lst=new ArrayList<String>();
		for (FileInfo fileInfo : mFileList) {
			// An empty pattern returns every entry; otherwise StringUtil.wildcardMatch decides.
			if(param.length() == 0 || StringUtil.wildcardMatch(param, fileInfo.path)){
				lst.add(fileInfo.path);
			}
		}
		return lst;
	}

	public List<String> findFile(String param) {
		List<String> lst=new ArrayList<String>();
		for (FileInfo fileInfo : mFileList) {
			if(fileInfo.path.length()>0 && StringUtil.wildcardMatch(param, fileInfo.path))
				lst.add(fileInfo.path);
		}
		return lst;
	}
	public ErrDef.ErrorCode easyExtract(String targetPackage, String targetFolder,
			String param, String password) {
		List<String> sl=new ArrayList<>();
		ErrDef.ErrorCode errorCode=ErrDef.ErrorCode.NoError;
		String uzip=getUnzipPath();
		ShellUtils shellUtil = ShellUtils.newInstance();
		// Here param is quoted as one pattern, and the stored name and password are not used.
		String cmd = uzip + " -oP " + shellQuote(password) + " " + shellQuote(targetPackage) + " " + shellQuote(param) + " " + " -d "
				+ shellQuote(targetFolder);
		final ShellUtils.CommandResult result = shellUtil.exec(cmd, true, true, 600);
		String msg=result.msg();
		if(result.result!=0){
			// The error stream is appended rather than substituted; codes are chosen as in
			// extract, but mLastError is left unchanged.
			msg+=result.errorMsg;
		}
		if(msg.contains("incorrect password")){
			errorCode=ErrDef.ErrorCode.WrongPassword;
		}
		if(msg.contains("cannot find zipfile")){
			errorCode=ErrDef.ErrorCode.UnSupportArchivedFile;
		}
		if(result.result!=0&&errorCode==ErrDef.ErrorCode.NoError){
			errorCode=ErrDef.ErrorCode.UndefError;
		}
		String lst[]=msg.split("\n");
		for (int i = 1; i < lst.length; i++) {
			String line=lst[i];
			String lineArray[] = line.trim().split("\\s+");
			String name=lineArray[lineArray.length-1].trim();
			sl.add(name);
		}
		return errorCode;
	}

	private String getUnzipPath() {
		// 如果工作目录无可用unzip文件用于解压，则拷贝
		FileMan fm = FileMan.getInstance();
		String uzip = fm.getFilePath(Name_Uzip, FileMan.FileType.FT_Tools);
		String uzipdir = FileMan.getWorkDir() + File.separator
				+ FileMan.getFileTypeString(FileMan.FileType.FT_Tools);
		// The binary is copied from assets into the work directory's tools folder when FileMan has
		// no usable path. The returned path is always that copy, and chmod 755 runs on every call,
		// so open triggers it twice via checkType.
		if (uzip.length() == 0 || !new File(uzip).exists()) {
			FileMan.copyAssetsFile("files/unzip", uzipdir, Name_Uzip);
		}
		uzip = uzipdir + File.separator + Name_Uzip;
		ShellUtils shellUtils = ShellUtils.newInstance();
		shellUtils.exec("chmod 755 " + shellQuote(uzip),
				true);
		return uzip;
	}

	// 用单引号包裹参数，防止shell解析其中的特殊字符
	private static String shellQuote(String arg) {
		// String.valueOf turns null into "null"; each quote closes, escapes and reopens the
		// quoting, so it's becomes 'it'\''s'.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}
	private static final String Name_Uzip = "unzip";
	public class MShellExecListener implements ShellUtils.ShellExecMsgListener {
		@Override
		public void outPut(String msg) {
			MLog.i(msg);
		}
	}
	public String checkFileName(String fn){
		return fn;//zip没有分卷
	}
	public String checkType(String fn,String pwd){
		ShellUtils shellUtils = ShellUtils.newInstance();
		String unzipPath=getUnzipPath();
		// -t tests entries matching "*.img" with the given password; only the output text is
		// examined: incorrect password gives "encrypted", other non-empty output without "cannot
		// find zipfile" gives "ZIP", else "".
		String cmd = unzipPath + " "+ ("-tP "+ shellQuote(pwd) +" "+ shellQuote(fn) +" \"*.img\"");
		ShellUtils.CommandResult result=shellUtils.exec(cmd,600);
		String outStr=result.msg();
		if(!StringUtil.isEmpty(outStr) && outStr.contains("incorrect password")){
			return "encrypted";
		}else if(!StringUtil.isEmpty(outStr) && !outStr.contains("cannot find zipfile")){
			return "ZIP";
		}else{
			return "";
		}
	}
	public static synchronized int compress(String srcPath, String dstPath) {
		File dstFile = new File(dstPath);
		FileOutputStream out = null;
		ZipOutputStream zipOut = null;
		try {
			out = new FileOutputStream(dstFile);
			zipOut = new ZipOutputStream(out);
			// The entry is named with srcPath exactly as given, absolute paths included.
			ZipEntry entry = new ZipEntry(srcPath);
			zipOut.putNextEntry(entry);
			FileInputStream in = new FileInputStream(srcPath);
			FileMan.copy(in, zipOut);
			in.close();
			zipOut.flush();
		} catch (FileNotFoundException e) {
			MLog.e(e);
			return -1;
		} catch (IOException e) {
			MLog.e(e);
			return -2;
		} finally {
			// A return in finally replaces any earlier result: 0 success, -1 missing file, -2
			// other I/O error, -3 or -4 when closing a stream fails.
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (IOException e) {
					MLog.e(e);
					return -3;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MLog.e(e);
					return -4;
				}
			}
		}
		return 0;

	}
}
