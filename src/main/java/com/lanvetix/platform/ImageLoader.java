package com.lanvetix.platform;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads and decodes .qimg files, which have the following format:
 * <ul>
 * <li>width LSB-first unsigned 16-bit integer
 * <li>height LSB-first unsigned 16-bit integer
 * <li>ABGR pixel data, 4 bytes for each of the <code>width*height</code> pixels
 * </ul>
 */
public class ImageLoader {
	/**
	 * Retrieves an image of the specified name.
	 */
	public static Image getImage(String name) {
		try {
			// A name without a dot gets ".gif" before ".qimg" is added, so "logo" loads
			// "images/logo.gif.qimg" and "logo.png" loads "images/logo.png.qimg".
			if (name.indexOf(".") < 0)
				name += ".gif";
			try (InputStream is = ClassLoader.getSystemResourceAsStream("images/" + name + ".qimg")) {
				// Low byte first: bytes 0x20 then 0x01 give 32 + 256 = 288.
				int width = is.read() + (is.read() << 8);
				int height = is.read() + (is.read() << 8);
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
				byte[] data = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
				int dataLen = 4 * width * height;
				// read() may return fewer bytes than requested, so keep reading until the buffer is full
				for (int i = 0; i < dataLen; i += is.read(data, i, dataLen - i))
					;
			    return image;
			}
		}
		catch (Exception ex) {
			// A missing resource gives a null stream, so that case also lands here and returns
			// null.
			return null;
		}
	}

	/**
	 * Retrieves an image off the web of the specified name.
	 */
	static Image getWebImage(String name) {
		try {
			return ImageIO.read(new URL("http://www.slides.example/" + name));
		}
		catch (Exception ex) {
			return null;
		}
	}
}
