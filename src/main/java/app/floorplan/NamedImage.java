/*
 * Wraps an Android Bitmap with an optional name and a compression format that defaults to PNG.
 * equals and hashCode use the name alone, so two images with the same name but different pixels
 * are equal and share a hash.
 */
package app.floorplan;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

public class NamedImage implements Cloneable {
	private String name = null;
	private Bitmap bitmap = null;
	private CompressFormat format = CompressFormat.PNG;

	public NamedImage() {
	}

	public NamedImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public NamedImage(Bitmap bitmap, CompressFormat format) {
		this.bitmap = bitmap;
		this.format = format;
	}

	public NamedImage(String name, Bitmap bitmap) {
		this.name = name;
		this.bitmap = bitmap;
	}

	@Override
	public NamedImage clone() {
		// Copies the pixels into a new mutable bitmap with the same config, so recycling the copy
		// leaves the original intact.
		final Bitmap b = bitmap == null ? null : bitmap.copy(
				bitmap.getConfig(), true);
		final NamedImage copy = new NamedImage(name, b);
		copy.format = format;
		return copy;
	}
	
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			// Clearing the reference makes later getBitmap and toBytes calls return null instead
			// of using the recycled bitmap.
			bitmap = null;
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public byte[] toBytes() {
		if (bitmap == null) {
			return null;
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is the fallback when the two-argument constructor was given a null format.
		CompressFormat cf = CompressFormat.PNG;
		if (format != null) {
			cf = format;
		}
		bitmap.compress(cf, 100, os);
		final byte[] bytes = os.toByteArray();
		return bytes;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final NamedImage other = (NamedImage) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
}
