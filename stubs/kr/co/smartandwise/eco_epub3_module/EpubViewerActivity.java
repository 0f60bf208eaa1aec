package kr.co.smartandwise.eco_epub3_module;

import android.app.Activity;

/**
 * Stand-in for eco_epub3_module's EPUB viewer, a renderer that isn't rebuilt here: ReadTask starts
 * it with the book's data as intent extras, and it shows nothing.
 */
public class EpubViewerActivity extends Activity {
}
