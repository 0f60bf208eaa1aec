package kr.co.smartandwise.eco_epub3_module.Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;

/**
 * Stand-in for eco_epub3_module's viewer-parameter helper: the book data that the viewer reads is
 * the parameters as JSON, in Base64.
 */
public class EpubViewerParamUtil {
    public static EpubViewerParam createNewObject(String contentId, String rootPath) {
        return new EpubViewerParam(contentId, rootPath);
    }

    public static String createNewBase64FromObject(EpubViewerParam param) throws Exception {
        JSONObject json = new JSONObject();
        json.put("contentId", param.contentId);
        json.put("rootPath", param.rootPath);
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
