/*
 * Serializes an entity that stands for a shared resource, and writes only its selfHref. The stream
 * is a version long followed by the selfHref string. All other inherited fields keep their initial
 * values after deserialization.
 */
package com.cytaza.android2.model.vo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedResourceDescriptor extends EntityDescriptor implements Serializable {
    private static final long serialVersionUID          = 1L;

    /**
     * Writes the version long and then selfHref as an object; readObject must read both in this
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID);
        out.writeObject(this.selfHref);
    }

    /**
     * Reads and discards the leading long, then restores selfHref with a cast; a null selfHref
     * round-trips as null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.readLong();
        this.selfHref = (String)in.readObject();
    }
}
