package com.cytaza.android2.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Instances of this class are immutable.
 */
public class Version
implements Serializable, Comparable<Version> {
    /**
     * writeObject writes this value as a long before the three ints. readObject reads the long and
     * discards it.
     */
    private static final long serialVersionUID = 1l;
    
    private static final Pattern _versionParsePattern = Pattern.compile("\\.");
    
    /**
     * Not final only so fromString and readObject can assign them. Nothing changes them after
     * construction or parsing.
     */
    private int _major;
    private int _minor;
    private int _revision;
    
    public Version() {
        this(0, 0, 0);
    }
    
    public Version(int major, int minor) {
        this(major, minor, 0);
    }
    
    public Version(int major, int minor, int revision) {
        _major = major;
        _minor = minor;
        _revision = revision;
    }
    
    @Override
    public boolean equals(final Object o) {
        boolean retval = false;
        if(o instanceof Version) {
            Version lhs = (Version)o;
            retval = lhs == this ||
                    _major == lhs._major &&
                    _minor == lhs._minor &&
                    _revision == lhs._revision;
        }
        return retval;
    }
    
    @Override
    public int hashCode() {
        // hash = (major * 37 + minor) * 37 + revision. For 1.2.3: (37 + 2) * 37 + 3 = 1446.
        int hash = _major;
        hash *= 37;
        hash += _minor;
        hash *= 37;
        hash += _revision;
        return hash;
    }
    
    /**
     * Generates a version string in the form: major.minor.revision
     */
    @Override
    @SuppressLint(value = {"DefaultLocale"} )
	public String toString() {
        return String.format("%d.%d.%d", _major, _minor, _revision);
    }
    
    /**
     * Parses the parameter <code>version</code> into a {@link Version} object. This method will
     * parse up to three numbers and does not validate the result. If a number cannot be parsed, it and
     * the numbers after it default to 0.
     * 
     * @param version A dot-separated list of integers
     * @return The parsed {@link Version} object
     */
    public static Version fromString(final String version) {
        Version result = new Version();
        String[] numbers = _versionParsePattern.split(version);
        try {
            if(numbers.length > 0) {
                result._major = Integer.parseInt(numbers[0]);
                if(numbers.length > 1) { 
                    result._minor = Integer.parseInt(numbers[1]);
                    if(numbers.length > 2) {
                        result._revision = Integer.parseInt(numbers[2]);
                    }
                }
            }
        } catch(NumberFormatException ex) {

        }
        return result;
    }
    
    /**
     * Performs natural-ordered comparison on major, minor, and revision. The major value will be
     * compared first, followed by the minor value if the major values match, and the revision value
     * if both the major and minor values match.
     * 
     * @param rhs The version to compare with this version
     * @return An int less than 0 if this version is less than <code>rhs</code>, 0 if they're equal, or a positive int if
     * this version is greater than <code>rhs</code>
     */
    @Override
    public int compareTo(final Version rhs) {
        // Returns the difference of the first unequal part. For example, 1.4.0 against 1.2.9 gives
        // 2.
        int retval = _major == rhs._major ? _minor == rhs._minor
                ? _revision - rhs._revision
                : _minor - rhs._minor
                : _major - rhs._major;
        return retval;
    }
    
    /**
     * The stream form is one long followed by major, minor and revision. readObject must read in
     * the same order, or existing serialized data breaks.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID);
        out.writeInt(_major);
        out.writeInt(_minor);
        out.writeInt(_revision);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.readLong(); // serialVersionUID.. nothing to verify, really.
        _major = in.readInt();
        _minor = in.readInt();
        _revision = in.readInt();
    }
}
