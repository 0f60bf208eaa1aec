package ebook.download;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.co.smartandwise.eco_epub3_module.Drm.EBookDownloadAsyncTask;

import app.resources.StringResIds;
import app.util.AppUtil;
import app.util.LogUtil;

/**
 * 전자책 파일 유틸 클래스 (EBook FileUtils Class)
 *
 */
public abstract class BookFileUtils {

	static {
        // The native library loads once, when this class is first used. If it is missing, that
        // first use fails.
        System.loadLibrary("cytavio-keygen");
    }	
	
	/**
	 * 삭제
	 *
	 * @param sourceLocation  파일
	 * @return boolean 결과값 (true/false)
	 */
	public static boolean deleteRecursive(File sourceLocation) {
		// A null or missing file counts as already deleted.
		if( sourceLocation == null || !sourceLocation.exists() )			
			return true;
		
		if (sourceLocation.isDirectory()) {
			File[] ff = sourceLocation.listFiles();
			
			if( ff != null && ff.length > 0 ) {				
				for( int i=0, len=ff.length; i<len; i++ ) {
					// The results of deleting the children are ignored. The return value reflects
					// only the final delete, which fails if anything is left inside.
					if( ff[i].isFile() )
						ff[i].delete();
					else
						deleteRecursive(ff[i]);
				}
			}			
			return sourceLocation.delete();
		} else {
			return sourceLocation.delete();
		}		
	}

	/**
	 *  파일을 삭제한다. (Delete File)
	 *
	 * @param file 파일(File)
	 * @return boolean 결과값 (true/false)
	 */
	public static boolean deleteIfExists(File file) {
		if (file.exists()) {
			return file.delete();
		}
		// false means either the file was missing or the delete failed. unzipBookToTempDir treats
		// both as failure.
		return false;
	}

	/**
	 * 임시 EBook 레이아웃 파일로 압축을 푼다. (Unzip EBook Layout File To Temp)
	 *
	 * @param activity 액티비티(Activity)
	 * @param zipFile  압축할 파일(File To Unzip)
	 * @param zipFileName 압축할 파일명(File Name To Unzip)
	 * @param bookDownloadTask e북 다운로드 태스크(EBook Download Task)
	 * @param folderName 폴더명(folderName)
	 * @return tempDirName/null 폴더명(Folder Name) or null
	 * @throws IOException 예외사항(Exception)
	 */
	public static String unzipEpub(Activity activity, File zipFile, String zipFileName, BookDownloadTask bookDownloadTask, String folderName) throws IOException {
		// Extraction goes one level below the book folder. For example, folderName "abc" gives
		// .../<bookDirName>/abc/abc.
		String unzipPath = AppUtil.getStoragePath(activity) + "/"
                +activity.getResources().getString(StringResIds.bookDirName) + "/"
                + folderName + "/"
				+ folderName ;
		String dirPath = AppUtil.getStoragePath(activity)+"/"+ activity.getResources().getString(StringResIds.bookDirName);

		bookDownloadTask.updateProgress(85);

		FileInputStream fis = null;
		ZipInputStream zis = null;
		try {
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			ZipEntry ze = null;

			/* 책 폴더를 생성한다. (Create Book Folder) */
			File folder = new File(dirPath +"/"+ folderName);
			
			folder.mkdir();
			
			/* 압축 해제 폴더를 생성한다. 실패하면 null을 반환한다. (Create Unzip Dir) */
			File dir = new File(unzipPath);
			// A leftover folder is removed with its contents, so the book unpacks afresh.
			if (dir.exists())
				deleteRecursive(dir);
			if (!dir.mkdir())
				return null;
			
			/* 숨김 노미디어 파일을 한번 더 씌운다. (Create .nomedia ) */
			File file = new File(unzipPath, ".nomedia");
			if(!file.exists())
				file.createNewFile();

			bookDownloadTask.updateProgress(88);

			/* 폴더경로를 포함한 파일명이 들어온다. (File name includes Folder Path) */
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				file = new File(unzipPath, filename);

				/* 압축 해제 폴더 밖을 가리키는 엔트리는 건너뛴다. */
				if (!isInsideDir(unzipPath, file)) {
					continue;
				}

				/* 폴더 엔트리이면 폴더를 생성한다. (Directory Entry) */
				if (ze.isDirectory()) {
					file.mkdir();
					continue;
				}

				/* 전체경로중에서 제일 마지막 "/"이전 이름까지 잘라 해당폴더가 존재하는지 체크한다. */
				String filePath = file.getAbsolutePath();
				int lastslash = filePath.lastIndexOf("/");
				if (lastslash != -1) {
				    /* "/"제일 마지막 이전까지 잘라낸다. */
				    String folderPath = filePath.substring(0, lastslash);
				    File download = new File(folderPath);
				    /* 해당폴더가 없으면 폴더를 생성한다. */
				    if (!download.exists()) download.mkdirs();
				}

				/* 파일을 저장한다. */
				writeEntryToFile(zis, file);
			}
		} catch(IOException e) {
			// Any I/O failure returns null, including a zip file that does not exist.
			return null;
		} finally {
			if( zis != null ) zis.close();
			if( fis != null ) fis.close();
		}

		bookDownloadTask.updateProgress(95);
		// This returns only the folder name, not its path.
		return folderName;
	}

	
	/**
	 * ZipInputStream의 현재 엔트리를 파일로 쓴다.
	 *
	 * @param zis  ZipInputStream
	 * @param target 파일(File)
	 * @return 파일 (File)
	 * @throws IOException 예외사항(Exception)
	 */
	public static File writeEntryToFile(ZipInputStream zis, File target) throws IOException {
		FileInputStream is = null;
		FileOutputStream os = null;
		FileOutputStream htmlOs = null;

		/* eBook 파일 압축해제 (Eunzip eBook File) */
		try {
			/* 압축풀 파일이름 생성 (File Name to unzip) */
			os = new FileOutputStream(target);

			/* 파일을 읽어서 쓴다. (Read And Write File)  */
			byte[] buff = new byte[1024];
			int read = 0;
			// read returns -1 at the end of the current entry, so only this entry is copied.
			while ((read = zis.read(buff)) != -1) {
				os.write(buff, 0, read);
			}
			
			/* .html 파일은 내용을 다시 읽어 같은 파일에 다시 쓴다. */			
			if( target.getName().endsWith(".html") ) {
				
				is = new FileInputStream(target);
				
				/* file 전체의 byte를 받아들이기 위해 존재하는 파일의 전체 크기를 buffer로 사용. */
				byte[] content = new byte[(int)target.length()];
				
				/* 파일을 버퍼에 모두 읽어들일때까지 반복. */
				int offset = 0;
				while ((read = is.read(buff)) != -1) {
					System.arraycopy(buff, 0, content, offset, read);
					offset += read;
				}
				
				// The html file is truncated and then rewritten with the bytes just read from it.
				htmlOs = new FileOutputStream(target, false);
				htmlOs.write(content);
				htmlOs.flush();
			}			
		} catch( IOException e ) {
			// A failure is logged and passed on, so the caller does not report the book as unpacked.
			LogUtil.log(e.getMessage());
			throw e;
		} finally {
			if( os != null ) {
				os.close();
			}

			if( is != null ) {
				is.close();
			}
			
			if( htmlOs != null ) {
				htmlOs.close();
			}
		}
		
		return target;
	}

	/**
	 * 파일이 지정한 폴더 안에 있는지 확인한다. (Checks that a file lies within a directory)
	 *
	 * @param dirPath 폴더경로(Directory Path)
	 * @param target 파일(File)
	 * @return boolean 결과값 (true/false)
	 * @throws IOException 예외사항(Exception)
	 */
	private static boolean isInsideDir(String dirPath, File target) throws IOException {
		// The canonical form plus a separator ensures that only paths strictly inside dirPath
		// pass.
		String base = new File(dirPath).getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * 임시 EBook 레이아웃 파일로 압축을 푼다. (Unzip EBook Layout File To Temp)
	 *
	 * @param activity 액티비티(Activity)
	 * @param zipFile  압축할 파일(File To Unzip)
	 * @param zipFileName 압축할 파일명(File Name To Unzip)
	 * @param eBookDownloadAsyncTask e북 다운로드 태스크(EBook Download Task)
	 * @param folderName 폴더명(folderName)
	 * @return folderName/null 폴더명(Folder Name) or null
	 * @throws IOException 예외사항(Exception)
	 */
	public static String unzipEpubWithTask(Activity activity, File zipFile, String zipFileName, EBookDownloadAsyncTask eBookDownloadAsyncTask, String folderName) throws IOException {
		String unzipPath = AppUtil.getStoragePath(activity) + "/"
				+activity.getResources().getString(StringResIds.bookDirName) + "/"
				+ folderName + "/"
				+ folderName ;
		String dirPath = AppUtil.getStoragePath(activity) + "/"
				+ activity.getResources().getString(StringResIds.bookDirName);

		// Progress is reported only when a task is given, at 85, 88 and 95.
		if(eBookDownloadAsyncTask != null) eBookDownloadAsyncTask.onProgressUpdate(85);
		
		
		FileInputStream fis = null;
		ZipInputStream zis = null;
		try {

			// The zip is read from <bookDirName>/<folderName>/<zipFileName>.
			File folder = new File(dirPath +"/"+ folderName, zipFileName);
			
			fis = new FileInputStream(folder);
			zis = new ZipInputStream(fis);

			ZipEntry ze = null;

			/* 임시 폴더를 생성한다. ( Create TmpDir )  */
			File dir = new File(unzipPath);
			if (dir.exists())
				deleteRecursive(dir);
			dir.mkdir();

			/* 숨김 노미디어 파일을 한번 더 씌운다. ( Create .nomedia ) */
			File file = new File(unzipPath, ".nomedia");
			if(!file.exists())
				file.createNewFile();

			if(eBookDownloadAsyncTask != null) eBookDownloadAsyncTask.onProgressUpdate(88);

			/* 폴더경로를 포함한 파일명이 들어온다. ( File name includes Folder Path ) */ 
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				file = new File(unzipPath, filename);

				/* 압축 해제 폴더 밖을 가리키는 엔트리는 건너뛴다. */
				if (!isInsideDir(unzipPath, file)) {
					continue;
				}

				/* 폴더 엔트리이면 폴더를 생성한다. ( Directory Entry ) */ 
				if (ze.isDirectory()) {
					file.mkdir();
					continue;
				}

				/* 전체경로중에서 제일 마지막 "/"이전 이름까지 잘라 해당폴더가 존재하는지 체크한다. */
				String filePath = file.getAbsolutePath();
				int lastslash = filePath.lastIndexOf("/");
				if (lastslash != -1) {
				    /* "/"제일 마지막 이전까지 잘라낸다. */
				    String folderPath = filePath.substring(0, lastslash);
				    File download = new File(folderPath);
				    /* 해당폴더가 없으면 폴더를 생성한다. */
				    if (!download.exists()) download.mkdirs();
				}

				/* 파일을 저장한다. */
				writeEntryToFile(zis, file);
			}

		
			return folderName;

		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		} finally {
			if (zis != null) zis.close();
			if (fis != null) fis.close();

			// 95 is reported even when extraction failed.
			if (eBookDownloadAsyncTask != null) eBookDownloadAsyncTask.onProgressUpdate(95);
		}		
		// Reached only after a failure, which leaves the book incomplete.
		return null;
	}

	/**
	 * 임시 EBook 레이아웃 파일로 압축을 푼다. (Unzip EBook Layout File To Temp)
	 *
	 * @param activity 액티비티(Activity)
	 * @param zipFile  압축할 파일(File To Unzip)
	 * @param zipFileName 압축할 파일명(File Name To Unzip)
	 * @param bookDownloadTask e북 다운로드 태스크(EBook Download Task)
	 * @return tempDirName/null 폴더명(Folder Name) or null
	 * @throws IOException 예외사항(Exception)
	 */
	public static String unzipBookToTempDir(Activity activity, File zipFile, String zipFileName, BookDownloadTask bookDownloadTask) throws IOException {
		// The leading "." hides the folder, and the random UUID gives each call a fresh folder.
		String tempDirName = "." + UUID.randomUUID().toString();

		/* zip파일을 풀었을때 위치 적용. */
		String savePath = activity.getExternalFilesDir(null).getAbsolutePath()+"/";
		// Files are unpacked into <external>/<temp>/<temp>, one level below the temp folder.
		String unzipPath = savePath+tempDirName+"/"+tempDirName;

		bookDownloadTask.updateProgress(85);

		FileInputStream fis = null;
		ZipInputStream zis = null;
		try {

			// The zip must sit at this path, which is where downloadZipBook saves book.zip.
			File folder = new File(savePath, zipFileName);
			
			fis = new FileInputStream(folder);
			zis = new ZipInputStream(fis);
			
			ZipEntry ze = null;

			/* 임시 폴더를 생성한다. (Create TmpDir) */
			File dir = new File(savePath+tempDirName);
			if (dir.exists())
				dir.delete();
			dir.mkdir();

			File dir2 = new File(unzipPath);
			if (dir2.exists())
				dir2.delete();
			dir2.mkdir();
			
			/* 숨김 노미디어 파일을 한번 더 씌운다. (Create .nomedia ) */
			File file = new File(unzipPath, ".nomedia");
			if(!file.exists())
				file.createNewFile();

			bookDownloadTask.updateProgress(88);

			/* 폴더경로를 포함한 파일명이 들어온다. (File name includes Folder Path) */
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				file = new File(unzipPath, filename);

				/* 압축 해제 폴더 밖을 가리키는 엔트리는 건너뛴다. */
				if (!isInsideDir(unzipPath, file)) {
					continue;
				}

				/* 폴더 엔트리이면 폴더를 생성한다. (Directory Entry) */
				if (ze.isDirectory()) {
					file.mkdir();
					continue;
				}
				
				/* 전체경로중에서 제일 마지막 "/"이전 이름까지 잘라 해당폴더가 존재하는지 체크한다. */
				String filePath = file.getAbsolutePath();
				int lastslash = filePath.lastIndexOf("/");
				if (lastslash != -1) {
				    /* "/"제일 마지막 이전까지 잘라낸다. */
				    String folderPath = filePath.substring(0, lastslash);
				    File download = new File(folderPath);
				    /* 해당폴더가 없으면 폴더를 생성한다. */
				    if (!download.exists()) download.mkdirs();
				}

				/* 파일을 저장한다. */
				writeEntryToFile(zis, file);
			}
		} catch( IOException e ) {
			// A failure is logged and gives null, as the book is incomplete; the zip is left for the
			// next download to replace.
			LogUtil.log(e.getMessage());
			return null;
		} finally {
			if( zis != null ) zis.close();
			if( fis != null ) fis.close();

			bookDownloadTask.updateProgress(95);
		}

		// The temp name is returned only if the zip was deleted, so a missing zip yields null.
		if (BookFileUtils.deleteIfExists(zipFile))
			return tempDirName;
		else
			return null;
	}

	/**
	 * 바이트 배열을 파일에 쓴다. (Writes an array of bytes to a file)
	 *
	 * @param data   바이트 배열(Byte Array)       
	 * @param filePath 파일경로(Full File Path)
	 * @throws IOException 예외사항(Exception)
	 */
	public static void writeBytes(byte[] data, String filePath) throws IOException {
		// Any existing file is overwritten. If opening the file fails, the exception propagates
		// and there is nothing to close.
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			fos.write(data);
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * 바이트 배열을 파일에 쓴다. (Writes an array of bytes to a file)
	 *
	 * @param context 컨텍스트(Context)    
	 * @param data   바이트 배열(Byte Array)       
	 * @param filePath 파일경로(Full File Path)
	 * @throws IOException 예외사항(Exception)
	 */
	public static void writeBytesWithContext(Context context, byte[] data, String filePath) throws IOException {
		// This writes the same way as writeBytes.
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			fos.write(data);
		} finally {
			if (fos != null)
				fos.close();
		}
	}
}
