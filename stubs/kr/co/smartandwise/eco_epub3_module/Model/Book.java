package kr.co.smartandwise.eco_epub3_module.Model;

/**
 * Stand-in for eco_epub3_module's book record: a row of its DatabaseHelper.
 */
public class Book {
    private final String contentId;
    private final String rootPath;
    private String bookData;
    private String bookName;

    public Book(String contentId, String rootPath, String bookData) {
        this.contentId = contentId;
        this.rootPath = rootPath;
        this.bookData = bookData;
    }

    public String getContentId() {
        return contentId;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getBookData() {
        return bookData;
    }

    public void setBookData(String bookData) {
        this.bookData = bookData;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
