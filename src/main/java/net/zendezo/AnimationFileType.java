/*
 * Lists the two animation file kinds by extension; getTempName prefixes ".temp", giving for
 * example ".temp.json", and toString yields the bare extension.
 */
package net.zendezo;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum AnimationFileType {
    JSON(".json"),
    ZIP(".zip");

    public final String extension;

    AnimationFileType(String extension) {
        this.extension = extension;
    }

    public String getTempName() {
        return ".temp" + extension;
    }

    @Override
    public String toString() {
        return extension;
    }

}
