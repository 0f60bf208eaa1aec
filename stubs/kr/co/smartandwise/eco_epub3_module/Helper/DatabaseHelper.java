package kr.co.smartandwise.eco_epub3_module.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.smartandwise.eco_epub3_module.Model.Book;

/**
 * Stand-in for eco_epub3_module's book database (the module can't be had here): one SQLite table
 * of the books its viewer opens, one row per book id, with the book's root path and viewer data.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "eco_epub3_module.db";
    public static final String TABLE_BOOK = "book";

    private static DatabaseHelper instance;

    private final Context context;

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BOOK
                + " (content_id TEXT PRIMARY KEY, root_path TEXT, book_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Book getBookById(String contentId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_BOOK,
                new String[] {"content_id", "root_path", "book_data"},
                "content_id = ?", new String[] {contentId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Book(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }
    }

    public void updateBookById(String contentId, String bookData) {
        ContentValues values = new ContentValues();
        values.put("book_data", bookData);
        getWritableDatabase().update(TABLE_BOOK, values, "content_id = ?", new String[] {contentId});
    }

    public void insertOrUpdateBook(String bookId, String rootPath, String bookData) {
        ContentValues values = new ContentValues();
        values.put("content_id", bookId);
        values.put("root_path", rootPath);
        values.put("book_data", bookData);
        getWritableDatabase().insertWithOnConflict(TABLE_BOOK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
