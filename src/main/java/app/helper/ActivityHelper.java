package app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own list of downloaded books, in SQLite: one row per book id. open must come before
 * saveBook, and close after it.
 */
public class ActivityHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "brarefen_books.db";
    public static final String TABLE_BOOK = "book";

    public SQLiteDatabase database = null;

    public ActivityHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BOOK + " (book_id TEXT PRIMARY KEY, title TEXT, author TEXT,"
                + " publisher TEXT, content_id TEXT, cover_url TEXT, category TEXT, download_state INTEGER,"
                + " read_position TEXT, file_name TEXT, description TEXT, file_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Saving a book id again replaces its row.
     *
     * @param downloadState 1 once the book is downloaded
     * @param readPosition  where reading stopped; empty for a new book
     */
    public void saveBook(String title, String author, String publisher, String contentId, String coverUrl,
            String category, int downloadState, String readPosition, String fileName, String bookId,
            String description, String fileType) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("title", title);
        values.put("author", author);
        values.put("publisher", publisher);
        values.put("content_id", contentId);
        values.put("cover_url", coverUrl);
        values.put("category", category);
        values.put("download_state", downloadState);
        values.put("read_position", readPosition);
        values.put("file_name", fileName);
        values.put("description", description);
        values.put("file_type", fileType);
        database.insertWithOnConflict(TABLE_BOOK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
