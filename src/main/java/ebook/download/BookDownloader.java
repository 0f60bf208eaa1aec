package ebook.download;

import android.app.Activity;
import android.util.Log;

import com.inn.moadrmlib.MoaDrmJni;
import com.inn.moadrmlib.MoaDrmWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import app.resources.StringResIds;
import app.util.AppUtil;
import app.util.LogUtil;

/**
 * e북 다운로드 클래스 (EBook Download Class)
 * <p>
 * MOA DRM 복호화 방식으로 다운로드한다. (Decrypted by MOA DRM(JNI Library))
 *
 */
public class BookDownloader {
    /**
     * Holds the license text from the most recent successful moadrmLicense call. It stays null
     * until issuance succeeds, and downloadBook treats null as a failed download.
     */
    public String       license              = null;

    /**
     * 전자책 다운로드 (EPUB) (Download Book(EPUB))
     *
     * @param activity 액티비티(Activity)
     * @param contentId 책아이디(Content Id)
     * @param bookDownloadTask e북 다운로드 태스크(EBook Download Task)
     * @param filePath 파일경로 (File Path)
     * @param uuId uuid
     * @return 압축을 푼 폴더명 (Unzipped Folder Name) 또는 null
     */
    public String downloadEpub(Activity activity, String contentId, BookDownloadTask bookDownloadTask, String filePath, String uuId) {
        
        /* 저장경로 (Storage Path) */
        String strFilePath = AppUtil.getStoragePath(activity)+"/"+ activity.getResources().getString(StringResIds.bookDirName);
        // The file is named after uuId, so each book downloads to
        // <storage>/<bookDirName>/<uuId>/<uuId>.epub. For example, uuId "abc" gives
        // .../abc/abc.epub.
        String fileName = uuId+".epub";
        
        File bookDir = new File(strFilePath);

        Log.e("EBookDownloadECOMoa", "filePath = " + strFilePath);
        Log.e("EBookDownloadECOMoa", "uuid = " + uuId);
        Log.e("EBookDownloadECOMoa", "fileName = " + fileName);
        Log.e("EBookDownloadECOMoa", "dir = " + bookDir);

        /* 디렉토리 생성 (Directory Make) */
        boolean bMkdirs = true;
        if (!bookDir.exists()) {
        	bMkdirs = (bookDir.mkdir());
        }        
        // The uuId subfolder is added to the path only when the book directory exists or was just
        // created. Later the license path is built from bookDir, so it follows the same choice.
        if( bMkdirs ) {
            /* uuid 디렉토리 생성 (uuid Directory Make) */
            strFilePath += "/"+uuId;
            bookDir = new File(strFilePath);
            bookDir.mkdir();
        }

        /* 기존 파일이 있으면 삭제한다. (Delete Existing File) */
        File file = new File(strFilePath, fileName);
        // The old copy is removed before the URL lookup. If the download is skipped, unzipEpub
        // then finds no file and returns null instead of unpacking a stale book.
        if (file.exists()) file.delete();
            
        String tmpBookId;
        try {
            String strFullFileName = strFilePath + "/" + fileName;
            
            /* eBook 다운로드 URL/키 추출 */
            long nRtn = MoaDrmWrapper.moadrmProcess(contentId);
            String strUrl = "";
            // The result is read only after moadrmProcess returns 0. nRtn is then overwritten by
            // the second call, so both calls must return 0 before anything downloads.
            if( nRtn == 0 ) {
                MoaDrmWrapper.getMoadrmProcessResultRtn processResultRtn = new MoaDrmWrapper.getMoadrmProcessResultRtn();
                nRtn = MoaDrmWrapper.getMoadrmProcessResult(processResultRtn);
                strUrl = processResultRtn.DOWN_URL;
            }
            
            if( nRtn == 0 && !strUrl.equals("")) {
                URL url = new URL(strUrl);
                URLConnection conn = url.openConnection();
                conn.connect();
               

                int lenghtOfFile = conn.getContentLength();

                /* 다운로드 (Download) */
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(strFullFileName)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        
                        output.write(data, 0, count);
                        // The download fills 0–80 of the progress bar, and unzipEpub reports 85, 88
                        // and 95 afterwards. For example, 512 of 1024 bytes gives 512*80/1024 = 40.
                        // An unknown length (-1 or 0) shows 0.
                        bookDownloadTask.updateProgress(lenghtOfFile > 0 ? (int) (total*80 / lenghtOfFile) : 0);
                    }

                    output.flush();
                }
            }

            /* eBook 파일 압축 풀기 (Unzip) */
            tmpBookId = BookFileUtils.unzipEpub(activity, file, fileName, bookDownloadTask, uuId);
            
            /* EPUB 라이선스 발급 (Issuance License) */
            MoaDrmJni.moadrmLicenseRtn moaRtn = new MoaDrmJni.moadrmLicenseRtn();
            // The license is requested only after the unzip. On a nonzero result the folder name
            // is still returned, but license stays unset, and downloadBook rejects that.
            nRtn = MoaDrmWrapper.moadrmLicense(AppUtil.getLicenseKey(activity), moaRtn);
            if( nRtn != 0 )
                return tmpBookId;
            
            license = new String(moaRtn.arrLicense);
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        try {
            /* MOA로 내려받은 라이선스를 license.xml파일로 저장한다. */
            String licenseSaveDir = bookDir + "/" + uuId + "/META-INF";
            Log.d("EbookDownloadECOMoa", "dir: " + bookDir);
            Log.d("EbookDownloadECOMoa", "fileName: " + uuId);
            Log.d("EbookDownloadECOMoa", "licenseSaveDir: " + licenseSaveDir);
            File licenseDir = new File(licenseSaveDir);
            if (!licenseDir.exists()) {
                licenseDir.mkdirs();
            }
    
            File licenseFile = new File(licenseDir, "license.xml");
            FileWriter writer = new FileWriter(licenseFile);
            writer.write(license);
            writer.close();
    
            Log.d("EbookDownloadECOMoa", "License saved to: " + licenseDir.getAbsolutePath());


            // The folder name is returned whether or not license.xml was written. A write failure
            // is only logged.
            return tmpBookId;
        } catch (IOException e) {
            Log.e("EbookDownloadECOMoa", "Failed to save license file", e);
            return tmpBookId;
        }
    }

    /**
     * 전자책 다운로드 (EPUB 제외) (Download Book(Exclude EPUB))
     *
     * @param activity 액티비티(Activity)
     * @param contentId 책아이디(Content Id)
     * @param bookDownloadTask e북 다운로드 태스크(EBook Download Task)
     * @param filePath 파일경로 (File Path)
     * @return 압축을 푼 임시 폴더명 (Unzipped Temp Folder Name) 또는 null
     */
    public String downloadZipBook(Activity activity, String contentId, BookDownloadTask bookDownloadTask, String filePath) {
        
        /* 저장경로 : 앱 외부 파일 디렉토리 (Storage Path : External Files Directory) */
        String strFilePath = activity.getExternalFilesDir(null).getAbsolutePath();
        // The zip always uses this fixed name in the external files directory. unzipBookToTempDir
        // reads the same name there and deletes the file afterwards.
        String zipFileName = "book.zip";
        File bookDir = new File(strFilePath);

        /* 디렉토리 생성 (Directory Make) */
        if( !bookDir.exists() ) {
            bookDir.mkdir();
        }

        /* 기존 파일이 있으면 삭제한다. (Delete Existing File) */
        File file = new File(strFilePath, zipFileName);
        if (file.exists()) file.delete();

        try {
            String strFullFileName = strFilePath+"/"+zipFileName;

            /* eBook 다운로드 URL/키 추출 */
            long nRtn = MoaDrmWrapper.moadrmProcess(contentId);
            String strUrl = "";
            if( nRtn == 0 ) {
                MoaDrmWrapper.getMoadrmProcessResultRtn processResultRtn = new MoaDrmWrapper.getMoadrmProcessResultRtn();
                nRtn = MoaDrmWrapper.getMoadrmProcessResult(processResultRtn);
                strUrl = processResultRtn.DOWN_URL;
            }

            if( nRtn == 0 && !strUrl.equals("")) {
                URL url = new URL(strUrl);
                URLConnection conn = url.openConnection();
                conn.connect();

                int lenghtOfFile = conn.getContentLength();

                /* 다운로드 (Download) */
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(strFullFileName)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;

                        output.write(data, 0, count);
                        // An unknown length (-1 or 0) shows 0.
                        int progress = lenghtOfFile > 0 ? (int) (total * 80 / lenghtOfFile) : 0;
                        // The value is clamped so the download part never exceeds 80. That can
                        // otherwise happen when more bytes arrive than the reported content length.
                        if(progress > 80) progress = 80;
                        bookDownloadTask.updateProgress(progress);
                    }

                    output.flush();
                }
            }

            /* 라이선스 발급 (Issuance License) */
            MoaDrmJni.moadrmLicenseRtn moaRtn = new MoaDrmJni.moadrmLicenseRtn();
            // Here the license is requested before the unzip, and a failure does not stop it.
            // license just stays null, which downloadBook reports as a failure.
            nRtn = MoaDrmWrapper.moadrmLicense(AppUtil.getLicenseKey(activity), moaRtn);
            if( nRtn == 0 ) {
                license = new String(moaRtn.arrLicense);
            }

            /* eBook 파일 압축 풀기 (Unzip) */
            String zipBookId = BookFileUtils.unzipBookToTempDir(activity, file, zipFileName, bookDownloadTask);
            // This is null when the zip could not be read or could not be deleted afterwards.
            return zipBookId;
        } catch (IOException e) {
            LogUtil.log(e.getMessage());
            return null;
        }
    }

    /**
     * 라이선스를 반환한다. (ReturnLicense)
     * @return strLicense 라이선스 (License)
     */
    public String getLicense() {
        // This is null until a download call has issued a license on this instance.
        return license;
    }
}
