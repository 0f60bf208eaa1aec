/* Stand-in for the native library cytavio-keygen that BookFileUtils loads: an empty shared object,
 * so that System.loadLibrary succeeds. No native method of it is called. */
