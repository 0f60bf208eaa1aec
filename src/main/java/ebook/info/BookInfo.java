/*
 * A mutable holder whose public fields all start null. Callers fill it through setters and read it
 * through getters, and some getters return another field rather than one of their own.
 */
package ebook.info;

/**
 * One e-book as the channel describes it (ebookInfo), with the licence read for it. The channel
 * sends one id: it is the book id and the content id.
 */
public class BookInfo {
    /**
     * This field has a setter but no getter, as do lendingDate, lendingExpiredDate, returnLink,
     * libName, ebookLibName, useStartTime, useEndTime, isbn and firstLicense.
     */
    public String uuid;
    public String downloadLink;
    public String lendingDate;
    public String lentKey;
    public String publisher;
    public String fileType;
    public String id;
    public String lendingExpiredDate;
    public String author;
    public String returnLink;
    public String title;
    public String drmKey;
    /**
     * There is no getThumbnail; getCoverUrl reads this field.
     */
    public String thumbnail;
    public String libName;
    public String libCode;
    public String ebookLibName;
    public String drmUrlInfo;
    public String useStartTime;
    public String useEndTime;
    public String isbn;
    public String firstLicense;
    public String comcode;
    public String drmLicense;
    /**
     * category and description have getters but no setters, so they stay null unless the public
     * field is assigned directly.
     */
    public String category;
    public String description;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setLendingDate(String lendingDate) {
        this.lendingDate = lendingDate;
    }

    public void setLentKey(String lentKey) {
        this.lentKey = lentKey;
    }

    public String getLentKey() {
        return lentKey;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLendingExpiredDate(String lendingExpiredDate) {
        this.lendingExpiredDate = lendingExpiredDate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setReturnLink(String returnLink) {
        this.returnLink = returnLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDrmKey(String drmKey) {
        this.drmKey = drmKey;
    }

    public String getDrmKey() {
        return drmKey;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public void setLibCode(String libCode) {
        this.libCode = libCode;
    }

    public String getLibCode() {
        return libCode;
    }

    public void setEbookLibName(String ebookLibName) {
        this.ebookLibName = ebookLibName;
    }

    public void setDrmUrlInfo(String drmUrlInfo) {
        this.drmUrlInfo = drmUrlInfo;
    }

    public String getDrmUrlInfo() {
        return drmUrlInfo;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
    }

    public void setUseEndTime(String useEndTime) {
        this.useEndTime = useEndTime;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setFirstLicense(String firstLicense) {
        this.firstLicense = firstLicense;
    }

    public void setComcode(String comcode) {
        this.comcode = comcode;
    }

    public String getComcode() {
        return comcode;
    }

    public void setDrmLicense(String drmLicense) {
        this.drmLicense = drmLicense;
    }

    public String getDrmLicense() {
        return drmLicense;
    }

    /**
     * Content id and book id both read the single id field, so setId changes both: setId("42")
     * makes getContentId and getBookId each return "42".
     */
    public String getContentId() {
        return id;
    }

    public String getBookId() {
        return id;
    }

    public String getCoverUrl() {
        return thumbnail;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }
}
