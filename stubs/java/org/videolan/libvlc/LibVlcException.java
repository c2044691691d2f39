// Stand-in for libVLC's start-up failure: the plain player below never fails to start, so nothing throws it.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
