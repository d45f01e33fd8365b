/*
 * Holds one MediaStore image row as the gallery screens use it: its id, path, content Uri and
 * bucket name, plus an optional bitmap and display flags. Each constructor fills a different set
 * of fields and leaves the rest null or at their defaults. Equality is by id, and getImage returns
 * the cached bitmap only while it can still be drawn.
 */
package br.com.jalsavex.photo.text.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

public class GalleryEntity implements Serializable {

    private static final long serialVersionUID = 5166731418787807145L;
    public Long id; // file id

    public String fileName;

    public String filePath;

    public Uri uri;

    public String bucket;

    /**
     * MediaStore BUCKET_ID of the folder holding the image, used by the older gallery screens.
     */
    public Long bucketId;

    /**
     * Transient, so it is not serialized; a deserialized entity has img null and getImage returns
     * null.
     */
    public transient Bitmap img;

    public boolean failed = false, firstView = true, loading = false;

    public int orientation = -1;

    public int asyncTaskIndex;

    /**
     * GlideActivityFolder.listFolder uses this form, with asyncTaskIndex equal to the entity's
     * position in the returned list.
     */
    public GalleryEntity(int asyncTaskIndex, String filePath, Long id, Uri uri) {
        super();
        this.asyncTaskIndex = asyncTaskIndex;
        this.filePath = filePath;
        this.id = id;
        this.uri = uri;
    }

    /**
     * GlideActivityGallery.allFolders uses this form; fileName stays null for these folder
     * entries.
     */
    public GalleryEntity(String bucket, String filePath, Long id, Uri uri) {
        super();
        this.filePath = filePath;
        this.id = id;
        this.uri = uri;
        this.bucket = bucket;
    }

    /**
     * Used by the older folder overview: fileName holds the bucket display name shown on the cell.
     */
    public GalleryEntity(String fileName, String filePath, Long id, Long bucketId, int orientation) {
        super();
        this.fileName = fileName;
        this.filePath = filePath;
        this.id = id;
        this.bucketId = bucketId;
        this.orientation = orientation;
    }

    /**
     * Used by the older folder listing, with the row position as asyncTaskIndex.
     */
    public GalleryEntity(int asyncTaskIndex, String fileName, String filePath, Long id, Long bucketId, int orientation) {
        this(fileName, filePath, id, bucketId, orientation);
        this.asyncTaskIndex = asyncTaskIndex;
    }

    @Override
    public boolean equals(Object o) {
        // Entities are equal when their ids match under Objects.equals, so two entities whose ids
        // are both null also count as equal; otherwise identity decides.
        if (o != null && o instanceof GalleryEntity) {
            GalleryEntity entity = (GalleryEntity) o;
            if (Objects.equals(entity.id, this.id)) {
                return true;
            }
        }
        return super.equals(o);
    }

    public Bitmap getImage() {
        // A recycled bitmap is treated the same as no bitmap.
        if (img != null && !img.isRecycled()) {
            return img;
        }
        return null;
    }

    /* toString for debugging */
    @Override
    public String toString() {
        return "GalleryEntity{" + "id=" + id + ", fileName='" + fileName + '\'' + ", filePath='" + filePath + '\''
                + ", uri=" + uri + ", bucket='" + bucket + '\'' + '}';
    }
}
