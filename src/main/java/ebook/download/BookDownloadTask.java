package ebook.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

import app.resources.StringResIds;
import app.helper.ActivityHelper;
import app.progress.ProgressDialog;
import app.util.AppUtil;
import app.util.LogUtil;
import download.DownloadTask;
import ebook.info.BookInfo;

/**
 * 전자책 다운로드 비동기 태스크 (EBook Download AsyncTask)
 * 
 * 
 */
public class BookDownloadTask extends AsyncTask {

	public Activity                activity            = null;
	public int                     progress            = 0;
	public ActivityHelper            store               = null;	
	public ProgressDialog          progressDialog      = null;
	public BookInfo                bookInfo            = null;

	public String                  key                 = null;
	public String                  name                = null;
	
	public DatabaseHelper          database            = null;
	public String                  storagePath         = null;
	/**
	 * This value is passed to downloadEpub as uuId, so it names the EPUB's folder and file.
	 */
	public String uuid = null;

	/**
	 * 생성자 (Constructor)
	 * 
	 * @param activity      액티비티 (Activity)
	 * @param bookInfo      도서 정보 (EBook Information)
	 * @param key           키 (Key)
	 * @param name          이름 (Name)
	 * @param uuid          uuid
	 */
	public BookDownloadTask(Activity activity, BookInfo bookInfo, String key, String name, String uuid) {
		this.activity = activity;
		this.store = new ActivityHelper(activity);
		
		this.bookInfo = bookInfo;
		this.key = key;
		this.name = name;

		this.database = DatabaseHelper.getInstance(activity);
		
		// This is the same base path that BookDownloader and BookFileUtils build from.
		storagePath = AppUtil.getStoragePath(activity)+"/" + activity.getResources().getString(StringResIds.bookDirName);

		this.uuid = uuid;
	}

	/**
	 * 실시간 프로그레스바 갱신 (Update ProgressBar)
	 *
	 * @param params  [0] 프로그레스바 (Progress Bar)
	 *
	 */
	@Override
	public void onProgressUpdate(Object[] params) {
		// The values must be Integers, because publishing any other type fails this cast.
		updateProgress((Integer[]) params);
	}

	/**
	 *  프로그레스바 갱신 (Update ProgressBar)
	 *
	 * @param params  [0] 프로그레스바 (Progress Bar)
	 */
	public void updateProgress(Integer... params) {
		// A value above 100 closes the dialog. The downloader itself only sends 0–95.
		if (params[0] > 100) {
			if (progressDialog != null) progressDialog.dismiss();	
		} else {
			if (progressDialog != null) progressDialog.postProgress(params[0]);
		}
	}

	/**
	 * doInBackground
	 *
	 * @param params  [0] 책아이디 (Book Id)
	 *                [1] 저장폴더명 (File Path)
	 *                [2] 저장파일명 (File Name)
	 * @return Object[] [0] 라이선스(License)
	 *                  [1] 압축 해제 폴더명 (Unzipped Folder Name)
	 *                  [2] 저장파일명 (File Name)
	 *                  [3] 전자책 정보 (EBook Information)
	 *                  [4] 다운로드 결과 플래그 (Download Result Flag)
	 */
	@Override
	public Object doInBackground(Object[] params) {
		// execute must be called with Strings, because the cast needs the array to be a String[]
		// at runtime.
		return downloadBook((String[]) params);
	}

	/**
	 * 다운로드 (Download)
	 *
	 * @param params  파라미터 (Parameters)
	 * @return Object[] 다운로드 결과 값 (Download Result Value)
	 *
	 */
	public Object[] downloadBook(String... params) {
		// The slots are [0] license, [1] folder, [2] file name, [3] BookInfo and [4] flag. Slot
		// [4] is set to 1 only on a full success.
		Object[] objParams = new Object[5];
		
		try {
			String bookId = params[0];
			String filePath = params[1];
			String fileName = params[2];
			
			// A missing path or file name, or a blank key, returns null, and showResult then shows
			// the error alert.
			if (filePath != null && fileName != null && key != null && !key.trim().equals("")) {
			    
				// This returns an empty array. showResult sees params[1] as null and shows the
				// "not downloaded" alert.
				if (bookInfo == null) return objParams;
				
				String tmpBookId = null;
				String toStoreLicense = null;
				if( bookInfo.getContentId() != null ) {
                    
				    BookDownloader downloader = new BookDownloader();
                    // Only the type "PDF" (in any case) takes the zip path. Every other type,
                    // including null, is handled as EPUB.
                    if( bookInfo.getFileType() != null && bookInfo.getFileType().equalsIgnoreCase("PDF") ) {
                        /* PDF 다운로드 ( Download PDF) */
                        tmpBookId = downloader.downloadZipBook(activity, bookInfo.getContentId(), this, fileName);
                        toStoreLicense = downloader.getLicense();
                                                
                        if( tmpBookId == null )
                            return null;
                    } else {
                        /* PDF가 아닌 e북 다운로드 ( Download eBook(Not PDF))  */
                        tmpBookId = downloader.downloadEpub(activity, bookInfo.getContentId(), this, fileName, uuid);
                        Log.e("ECO", "fileName = " + tmpBookId);
                        toStoreLicense = downloader.getLicense();
                        Log.e("ECO", "toStoreLicense = " + toStoreLicense);
                        
                        if( tmpBookId == null )
                            return null;
                    }
                    
                    // A book without a license counts as failed, even if its files were unpacked.
                    if( toStoreLicense == null )
                        return null;              
                    
                    objParams[0] = toStoreLicense;
                    objParams[3] = bookInfo;
                    objParams[4] = 1;
				}
				
				// When the content id is null, tmpBookId stays null here, so showResult reports
				// the download as failed.
				objParams[1] = tmpBookId;
				objParams[2] = fileName;
				return objParams;
			}
			return null;
		}catch(Exception e){
			LogUtil.log(e.getMessage());
		}

		// After an exception, this returns whatever was filled before the throw.
		return objParams;
	}

	/**
	 * 취소 (Cancel)
	 *
	 */
	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	/**
	 * 결과 보여주기 (Show Result)
	 *
	 * @param result  결과값 (Result Value)
	 *
	 */
	@Override
	public void onPostExecute(Object result) {
		showResult((Object[]) result);
	}

	/**
	 * 프로그레스바 초기화 (Initialize ProgressBar)
	 * 
	 */
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("다운로드 중입니다.");
        progressDialog.setCancelable(false);
        try {
        	progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            LogUtil.log(e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtil.log(e.getMessage());
        }
		// progress is reset so the task starts at 0 each time it runs.
		progress = 0;
	}

	/**
	 * 결과 보여주기
	 *
	 * @param params [0] 라이선스(License)
	 *               [1] 압축 해제 폴더명 (Unzipped Folder Name)
	 *               [2] 저장파일명 (File Name)
	 *               [3] 전자책 정보 (EBook Information)
	 *               [4] 다운로드 결과 플래그 (Download Result Flag)
	 *
	 */
	public void showResult(Object[] params) {
		// The dialog is closed only when the task was not cancelled.
		if (progressDialog != null && progressDialog.isShowing() && !isCancelled()) {
			try {
				progressDialog.dismiss();
	        } catch (WindowManager.BadTokenException e) {
	            LogUtil.log(e.getMessage());
	        } catch (IllegalArgumentException e) {
	            LogUtil.log(e.getMessage());
			}
		}

		/* 다운로드 되지 않았을때 경고 메시지를 보여준다. (If Error Occured then Show Message) */
		if( params == null ) {
			AppUtil.showAlert(activity, "알림", "오류입니다. 관리자에게 문의하세요", "확인");
			return;
		}

		String fileNameExtension = (String) params[2];

		// The Integer cast of params[4] is reached only when params[1] is non-null, and
		// downloadBook sets both together.
		if (params[1] == null || (Integer)params[4] == -1) {
			AppUtil.showAlert(activity, "알림", "다운로드 되지 않았습니다.", "확인");
		} else {
			// Only the file name "ECO_MOA" hands the license, folder and BookInfo on to
			// DownloadTask.
			if (fileNameExtension != null && fileNameExtension.equals("ECO_MOA")) {
				new DownloadTask(activity, bookInfo.getFileType()).execute(params[0], params[1], params[3]);
			}
		}		
	}
}
