/*
 * Stand-in for the libiconv that ships beside ZBar's native library: the scan screens load it with
 * System.loadLibrary("iconv") before they use ZBar. The Java replacement of ZBar in stubs/ needs
 * nothing from it, so this library is empty and only lets that load succeed on the JVM.
 */
