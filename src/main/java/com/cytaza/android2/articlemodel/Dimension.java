/*
 * Integer width-height pair with value equality, a matching hash, a "WxH" string form and its own
 * serialized layout. NULL is a shared 0x0 instance. isNull tests for both sides being zero, and
 * isValid tests for both sides being strictly positive.
 */
package com.cytaza.android2.articlemodel;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Dimension implements Serializable {
    public static final Dimension NULL = new Dimension();

    public int width;
    public int height;

    public Dimension() {
        this(0, 0);
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isNull() {
        return width == 0 && height == 0;
    }

    /**
     * A 0x5 size is neither null nor valid, and any negative side also fails this test.
     */
    public boolean isValid() {
        return width > 0 && height > 0;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = true;
        if (obj instanceof Dimension) {
            Dimension rhs = (Dimension)obj;
            // The same instance always counts as equal. Otherwise both width and height must
            // match.
            if (rhs != this &&
                (width != rhs.width || height != rhs.height)) {
                res = false;
            }
        }
        else {
            res = false;
        }
        return res;
    }

    @Override
    public int hashCode() {
        int result = width;
        // Example: 3x4 hashes to 3*37+4 = 115, and equal sizes always give equal hashes.
        result = result * 37 + height;
        return result;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("%dx%d", width, height);
    }

    private static final long serialVersionUID = 1L;
    /**
     * Writes a long version marker, then width, then height. readObject must read the same three
     * values in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(1); //version
        out.writeInt(width);
        out.writeInt(height);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The version value is read and discarded, so any stored value is accepted.
        in.readLong(); //version
        width = in.readInt();
        height = in.readInt();
    }
}
