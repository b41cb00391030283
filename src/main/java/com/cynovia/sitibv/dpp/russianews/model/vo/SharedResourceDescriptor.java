/*
 * Entity descriptor whose Java serialization carries only selfHref.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedResourceDescriptor extends EntityDescriptor implements
        Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * EntityDescriptor is not Serializable, so its fields are not written by default; this writes
     * a version long and then selfHref. On reading, EntityDescriptor's constructor runs, leaving
     * every other inherited field at its initial value.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeLong(serialVersionUID);
        stream.writeObject(selfHref);
    }

    private void readObject(ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        @SuppressWarnings("unused")
        long versionID = stream.readLong();

        selfHref = (String) stream.readObject();
    }
}
