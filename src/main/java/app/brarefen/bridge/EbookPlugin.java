/*
 * Bridges the "ebook_channel" Flutter method channel to native ebook handling. attachToActivity
 * registers onMethodCall, which passes "handleDRM" arguments to handleEbookCall. That method
 * validates the map, builds a BookInfo from the nested "ebookInfo" strings, and acts on "type".
 * For "download" it starts a BookDownloadTask. For "read" it loads license.xml from app storage,
 * makes sure the stored Book row has encoded viewer data, and starts a ReadTask. The activity
 * stored at attach time is used for storage paths, the database, dialogs and task construction, so
 * attachToActivity must run before any call arrives.
 */
package app.brarefen.bridge;

import app.helper.ActivityHelper;
import ebook.info.BookInfo;
import book.ReadTask;
import channel.MethodCallInfo;
import channel.MethodChannelWrapper;
import ebook.download.BookDownloadTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.co.smartandwise.eco_epub3_module.Model.Book;
import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;
import kr.co.smartandwise.eco_epub3_module.Util.EpubViewerParamUtil;

public class EbookPlugin {
    /**
     * Set only by attachToActivity; until then it is null, and every file, database and dialog
     * step below depends on it.
     */
    public Activity activity;
    /**
     * Holds the license text from the latest "read" request and is overwritten on each one, with
     * "" when the file is missing or unreadable.
     */
    public String licenseKey = null;
    public ActivityHelper activityHelper = null;

    public void attachToActivity(FlutterEngine binding, Activity activity) {
        this.activity = activity;
        this.activityHelper = new ActivityHelper(activity);

        // ✅ Flutter MethodChannel 등록
        MethodChannelWrapper channel = new MethodChannelWrapper(binding.getDartExecutor().getBinaryMessenger(), "ebook_channel");
        // The lambda hands call and result straight on; each branch of onMethodCall then answers
        // the result once.
        channel.setMethodCallHandler((call, result) -> onMethodCall(call, result));
    }

    /**
     * Only "handleDRM" is acted on, and answered with null once its work has started. Any other
     * method name is logged and answered notImplemented.
     */
    public final void onMethodCall(MethodCallInfo call, MethodChannelWrapper.MethodResult result) {
        if (call.method.equals("handleDRM")) {
            // The arguments are expected to be a map; handleEbookCall is the one that checks them
            // for null.
            Map<String, Object> args = (Map<String, Object>) call.arguments();
            Log.d("EbookManage", "args: " + args);
            handleEbookCall(args);
            // The early returns in handleEbookCall for missing arguments, and its alert paths,
            // still end in this null success, so the Dart side cannot tell them apart from a
            // started task.
            result.success(null);
        } else {
            Log.d("EbookManage", "call.method: " + call.method);
            result.notImplemented();
        }
    }

    /**
     * Checks run in order: args, then "ebookInfo", then "type", all before buildBookInfo, which
     * reads from ebookInfo. "uuid" is not checked and may be null, yet it names the storage folder
     * for "read". Any "type" other than download, read or return only produces the log line.
     */
    public final void handleEbookCall(Map<String, Object> args) {
        if (args == null) {
            Log.e("EbookManage", "args is null");
            return;
        }

        // ebookInfo must map string keys to string values; buildBookInfo reads twenty-one fixed
        // keys from it and passes null to the setter for any absent key.
        Map<String, String> ebookInfo = (Map<String, String>) args.get("ebookInfo");
        if (ebookInfo == null) {
            Log.e("EbookManage", "ebookInfo is null");
            return;
        }

        Object typeObj = args.get("type");
        if (typeObj == null) {
            Log.e("EbookManage", "type is null");
            return;
        }

        // type may arrive as any object; only its toString text is matched below.
        String type = typeObj.toString();
        Log.d("EbookManage", "converted type: " + type);

        BookInfo bookInfo = buildBookInfo(args, ebookInfo);
        String uuid = (String) args.get("uuid");

        if (type.equals("download")) {
            // The task gets the DRM URL info and the uuid. Its execute arguments are, in order,
            // the download link, lent key, comcode and library code from the same BookInfo.
            new BookDownloadTask(
                activity,
                bookInfo,
                bookInfo.getDrmUrlInfo(),
                null,
                uuid
            ).execute(new String[] {bookInfo.getDownloadLink(), bookInfo.getLentKey(), bookInfo.getComcode(), bookInfo.getLibCode()});
        } else if (type.equals("read")) {
            // ✅ license.xml 읽기
            licenseKey = readLicenseFile(uuid);
            bookInfo.setDrmLicense(licenseKey);

            // readLicenseFile returns "" for both a missing and an unreadable file, so this check
            // stops both cases before the database is touched.
            if (licenseKey == null || licenseKey.isEmpty()) {
                showAlert("라이센스를 읽을수 없습니다.\n전자책 재설치 후 다시 이용해주세요.");
                return;
            }else{
                bookInfo.setDrmLicense(licenseKey);
            }

            // ✅ DB에서 책 조회 및 업데이트
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
            // The row is looked up by the "id" value from ebookInfo; null means no book is stored
            // for that id.
            Book book = dbHelper.getBookById(bookInfo.getId());
            if (book != null) {
                book.setBookName(bookInfo.getTitle());
                // Blank or missing book data is rebuilt from the row's content id and root path,
                // encoded by createNewBase64FromObject and written back, so later reads reuse the
                // stored value.
                if (book.getBookData() == null || book.getBookData().trim().length() == 0) {
                    EpubViewerParam epubViewerParam =
                        EpubViewerParamUtil.createNewObject(
                            String.valueOf(book.getContentId()),
                            book.getRootPath()
                        );
                    try {
                        book.setBookData(EpubViewerParamUtil.createNewBase64FromObject(epubViewerParam));
                        // The update is keyed by the content id as a string. If encoding or the
                        // update throws, the stack trace is printed and the read goes on with
                        // whatever data the book object holds.
                        DatabaseHelper.getInstance(activity).updateBookById(
                            String.valueOf(book.getContentId()),
                            book.getBookData()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("getBookData - ", book.getBookData());
            } else {
                // Without the book's row there is no book data to open; a new download stores it.
                showAlert("전자책 재설치 후 다시 이용해주세요.");
                return;
            }

            // ✅ ReadTask 실행 (license.xml 데이터 사용)
            new ReadTask(
                activity,
                bookInfo.getDrmKey(),
                bookInfo.getComcode(),
                book.getBookData(),
                null,
                bookInfo.getDrmLicense()
            ).execute("ecotest2", bookInfo.getDrmUrlInfo());
        } else if (type.equals("return")) {

        }
    }

    // ✅ license.xml 읽기 함수
    public final String readLicenseFile(String uuid) {
        // Reads files/brarefen/<uuid>/<uuid>/META-INF/license.xml, with the uuid appearing twice.
        // For example, uuid "abc" gives files/brarefen/abc/abc/META-INF/license.xml. A missing
        // file or an IO error returns "", never null.
        try {
            File licenseDir = new File(
                activity.getFilesDir().getAbsolutePath() + "/brarefen/" + uuid + "/" + uuid + "/META-INF"
            );
            File licenseFile = new File(licenseDir, "license.xml");

            if (!licenseFile.exists()) {
                Log.e("EbookManage", "License file not found at: " + licenseFile.getAbsolutePath());
                return "";
            }

            StringBuilder licenseData = new StringBuilder();
            // Lines are appended with no separator, so line breaks are dropped: "<a>" and "</a>"
            // on two lines come back as "<a></a>".
            BufferedReader reader = new BufferedReader(new FileReader(licenseFile));
            String line;
            while ((line = reader.readLine()) != null) {
                licenseData.append(line);
            }
            reader.close();

            String result = licenseData.toString();
            Log.d("EbookManage", "License read from: " + licenseFile.getAbsolutePath());
            return result;
        } catch (IOException e) {
            Log.e("EbookManage", "Failed to read license file", e);
            return "";
        }
    }

    /**
     * Copies fields one to one. Only uuid comes from the outer args map; every other field comes
     * from ebookInfo, where the keys "ISBN" and "FirstLicense" must match case exactly as written.
     */
    public final BookInfo buildBookInfo(Map<String, Object> args, Map<String, String> ebookInfo) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.setUuid((String) args.get("uuid"));
        bookInfo.setDownloadLink(ebookInfo.get("download_link"));
        bookInfo.setLendingDate(ebookInfo.get("lending_date"));
        bookInfo.setLentKey(ebookInfo.get("lent_key"));
        bookInfo.setPublisher(ebookInfo.get("publisher"));
        bookInfo.setFileType(ebookInfo.get("file_type"));
        bookInfo.setId(ebookInfo.get("id"));
        bookInfo.setLendingExpiredDate(ebookInfo.get("lending_expired_date"));
        bookInfo.setAuthor(ebookInfo.get("author"));
        bookInfo.setReturnLink(ebookInfo.get("return_link"));
        bookInfo.setTitle(ebookInfo.get("title"));
        bookInfo.setDrmKey(ebookInfo.get("drm_key"));
        bookInfo.setThumbnail(ebookInfo.get("thumbnail"));
        bookInfo.setLibName(ebookInfo.get("lib_name"));
        bookInfo.setLibCode(ebookInfo.get("lib_code"));
        bookInfo.setEbookLibName(ebookInfo.get("ebook_lib_name"));
        bookInfo.setDrmUrlInfo(ebookInfo.get("drm_url_info"));
        bookInfo.setUseStartTime(ebookInfo.get("use_start_time"));
        bookInfo.setUseEndTime(ebookInfo.get("use_end_time"));
        bookInfo.setIsbn(ebookInfo.get("ISBN"));
        bookInfo.setFirstLicense(ebookInfo.get("FirstLicense"));
        bookInfo.setComcode(ebookInfo.get("comcode"));

        return bookInfo;
    }

    /**
     * Non-cancelable, so the dialog closes only through its single button, whose handler dismisses
     * it.
     */
    public final void showAlert(String message) {
        new AlertDialog.Builder(activity)
            .setTitle("알림")
            .setMessage(message)
            .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setCancelable(false)
            .show();
    }
}
