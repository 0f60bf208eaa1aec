package kr.co.smartandwise.eco_epub3_module.Model;

/**
 * Stand-in for eco_epub3_module's viewer parameters: which book to open and where it lies.
 */
public class EpubViewerParam {
    public final String contentId;
    public final String rootPath;

    public EpubViewerParam(String contentId, String rootPath) {
        this.contentId = contentId;
        this.rootPath = rootPath;
    }
}
