/*
 * Identifies a photo request by source, photo id and size. toString joins them as
 * "source,photoId,size", and that string is both the cache key and the basis of equals.
 */
package com.oblezo.android.infra.photo;

public final class PhotoKey {
  public String source;

  private String photoId = "-1";

  public int size = DEFAULT_SIZE;

  public final static int DEFAULT_SIZE = -1;

  public PhotoKey(final Long photoID, final String source) {
    setPhotoId(photoID);
    this.source = source;
  }

  /**
   * Only a string of exactly three apostrophe-separated parts sets the fields. Otherwise source
   * stays null and the id stays "-1".
   */
  public PhotoKey(String strKey) {
    String[] parts = strKey.split("'");
    if (parts.length == 3) {
      this.source = parts[0];
      this.photoId = parts[1];
      this.size = Integer.valueOf(parts[2]);
    }
  }
  
  public PhotoKey(String pid, String source) {
    this.photoId = pid;
    this.source = source;
  }

  /**
   * Any id text that isn't a number reads back as -1.
   */
  public final Long parsePhotoId() {
    long result = -1;
    try {
      result = Long.parseLong(photoId);
    } catch (Throwable e) {
    }
    return result;
  }

  public final void setPhotoId(Long pid) {
    try {
      photoId =  String.valueOf(pid);
    } catch (Throwable e) {
    }
  }

  public final boolean isEmptySource() {
    return source.equals("");
  }

  public final String getPhotoId() {
    return photoId;
  }

  @Override
  public final boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof PhotoKey) {
      PhotoKey other = (PhotoKey) obj;
      result = other.toString().equals(this.toString());
    }
    return result;
  }

  @Override
  public final String toString() {
    return source + "," + photoId + "," + size;
  }
}
