/*
 * Runs one book download off the UI thread, then records or cleans up the result on it. The caller
 * passes the license, folder name and BookInfo in that order. doInBackground picks a PDF or EPUB
 * download from fileType and returns a four-element array (success flag, BookInfo, folder name,
 * license), or null when the download throws. onPreExecute shows a non-cancelable progress dialog,
 * which progress updates feed and showResult closes. On success the book is saved through the
 * helper and the database, and on failure the partly written folder is deleted; in both cases an
 * alert reports the outcome.
 */
package download;

import ebook.download.BookFileUtils;

import app.helper.ActivityHelper;
import app.util.AppUtil;
import app.util.LogUtil;
import ebook.info.BookInfo;
import app.progress.ProgressDialog;
import app.resources.StringResIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

import org.xml.sax.SAXException;

public class DownloadTask extends AsyncTask {

    /**
     * Created in doInBackground rather than in the constructor, so showResult can only use it
     * after a background run has completed.
     */
    public ActivityHelper bookWriter = null;
    public DatabaseHelper databaseHelper = null;

    public Activity activity;
    public ProgressDialog progressDialog = null;

    /**
     * Compared case-insensitively with "PDF" to choose the download path; null or any other value
     * means EPUB.
     */
    public String fileType;

    public DownloadTask(Activity activity, String fileType){

    	this.activity = activity;
        this.fileType = fileType;

        this.databaseHelper = DatabaseHelper.getInstance(activity);
    }

    private Activity getActivity() {
    	return activity;
    }


	@Override
	public Object[] doInBackground(Object... params) {

        bookWriter = new ActivityHelper(activity.getBaseContext());

		String license = (String)params[0];
		String folderName = (String)params[1];
		BookInfo bookInfo = (BookInfo)params[2];

        BookDownloader bookDownloader = new BookDownloader( activity, bookInfo.getContentId(), activity.getResources().getString(StringResIds.bookDirName), folderName, license, fileType);

        boolean isSaveSuccess = true;

		// Any of these three exceptions makes the whole result null, which showResult reports as a
		// failed download without deleting any folder.
		try {
            if(fileType != null && fileType.equalsIgnoreCase("PDF")) {
                isSaveSuccess = bookDownloader.downloadPdf(this);
            } else {
                isSaveSuccess = bookDownloader.downloadEpub(this);
            }
		}
		catch (IOException ioe) {
			//Do Nothing
			return null;
		}
		catch (ParserConfigurationException e) {
			//Do Nothing
			return null;
		}
		catch (SAXException e) {
			//Do Nothing
			return null;
		}

		if ( isSaveSuccess && folderName != null ) {
			onSaveFinished(bookInfo.getTitle());
		}

		// The order here must match the casts in showResult: flag, BookInfo, folder name, license.
		return new Object[] { isSaveSuccess, bookInfo, folderName, license };
	}

	@Override
	public void onPostExecute(Object result) {
		showResult((Object[])result);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(activity);

		progressDialog.setMessage("데이터 처리 중입니다.");

		progressDialog.setCancelable(false);

		// show() can throw when the activity's window is gone or not yet attached; the task then
		// runs on with no visible dialog, and updateProgress skips posting because isShowing() is
		// false.
		try {
			progressDialog.show();
		}
		catch (WindowManager.BadTokenException e) {
			LogUtil.log(e.getMessage());
		}
		catch (IllegalArgumentException e) {
			LogUtil.log(e.getMessage());
		}
	}

	@Override

	public void onProgressUpdate(Object... progress) {
		updateProgress((Integer[])progress);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	/**
	 * A value above 100, such as 101, closes the dialog; a value such as 40 is posted only while
	 * the dialog is showing.
	 */
	public void updateProgress(Integer... progress) {
		if (progress[0] > 100 && progressDialog != null) {
			progressDialog.dismiss();
		}
		else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.postProgress(progress[0]);
			}
		}
	}

	public final void onSaveFinished(String title) {

	}

	public void showResult(Object... params) {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			}
			catch (WindowManager.BadTokenException e) {
				LogUtil.log(e.getMessage());
			}
			catch (IllegalArgumentException e) {
				LogUtil.log(e.getMessage());
			}
		}

		// 다운로드 중 예외가 나면 결과가 없음
		if (params == null) {
			AppUtil.showAlert(activity, "알림", "다운로드 되지 않았습니다.", "확인");
			return;
		}

		boolean isSaveFinished = (Boolean)params[0];
		BookInfo bookInfo = (BookInfo)params[1];
		String folderName = (String)params[2];
		String license = (String)params[3];

		if ( isSaveFinished ) {

			if (folderName != null) {

				// The helper is opened before the save and closed only after the database row is
				// written, so both writes happen inside one open period on the UI thread.
				bookWriter.open();

                bookWriter.saveBook(folderName, bookInfo.getAuthor(), bookInfo.getPublisher(), bookInfo.getContentId(), bookInfo.getCoverUrl(), bookInfo.getCategory(), 1, "", license, bookInfo.getBookId(), bookInfo.getDescription(), bookInfo.getFileType());

                // The stored path names the folder twice, as the book lies unpacked in
                // <folder>/<folder> under the resource-named folder.
                databaseHelper.insertOrUpdateBook( bookInfo.getBookId(), AppUtil.getStoragePath(activity) + "/" + activity.getResources().getString(StringResIds.bookDirName) + "/" + folderName + "/" + folderName, null);

				bookWriter.close();

				showAlert("알림", "정상적으로 다운로드 되었습니다.\n책보기를 눌러주세요.", "확인");
			}
			else {
				AppUtil.showAlert(activity, "알림", "다운로드 되지 않았습니다.", "확인");
			}
		}
		else {
			if ( folderName != null ) {
                File file = null;
                // PDFs are looked up under the app-specific external files directory and other
                // types under the resource-named folder at the external storage root; the folder
                // is removed recursively only if it exists.
                if(bookInfo.getFileType() != null && bookInfo.getFileType().equalsIgnoreCase("pdf")) {

                    file = new File(activity.getExternalFilesDir(null).getAbsolutePath(), folderName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getResources().getString(StringResIds.bookDirName), folderName);
                }

				if ( file.exists() ) {
					//지워주는 부분
					BookFileUtils.deleteRecursive(file);
				}
			}
			AppUtil.showAlert(activity, "알림", "다운로드 되지 않았습니다.", "확인");
		}
	}

	public final void showAlert(String title, String message, String positive) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message);
			// The dismiss and the refresh broadcast run only when the user taps the button, not
			// when the alert first appears.
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// 새로고침 브로드캐스트 전송
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("co.kr.eco.app.brarefen.refresh");
					getActivity().sendBroadcast(refreshIntent);
				}
			});
			builder.create().show();
		}
		catch (WindowManager.BadTokenException e) {
			LogUtil.log(e.getMessage());
		}
	}
}
