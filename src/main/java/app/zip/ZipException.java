/*
 * An IOException subclass that carries only a message string.
 */
package app.zip;

import java.io.IOException;

public class ZipException extends IOException {
	public ZipException(String name) {
		super(name);
	}
}
